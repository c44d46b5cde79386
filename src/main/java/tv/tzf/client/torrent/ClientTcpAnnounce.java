/*
 * Tracker announce that sends its messages over the client model's catalog session, and drops a
 * message without notice when the catalog is not online.
 */
package tv.tzf.client.torrent;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.context.annotation.Scope;

import tv.tz.catalog.server.message.Message;
import tv.tz.client.model.Model;
import tv.tz.torrent.client.announce.TcpAnnounce;

@Named("announce")
@Scope("prototype")
public class ClientTcpAnnounce extends TcpAnnounce {

	@Inject
	private Model model;
	
	
	@Override
	protected void sendMessage(Message message) {
		if (model.isCatalogOnline()) {
			model.getCatalogSession().writeMessage(message);
		}
	}

}
