/*
 * Abstract subclass of SessionCommandExecutor that declares no members of its own.
 */
package tv.tz.torrent;

import tv.tz.catalog.server.SessionCommandExecutor;

public abstract class TorrentSessionCommandExecutor extends SessionCommandExecutor {

}
