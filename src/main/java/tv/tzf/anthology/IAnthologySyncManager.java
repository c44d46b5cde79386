/*
 * Contract for accepting a command pack and carrying out its commands.
 */
package tv.tzf.anthology;

import tv.tzf.anthology.common.AnthologyCommandPack;

public interface IAnthologySyncManager {
    void processCommandPack(AnthologyCommandPack commandPack);

}
