/*
 * Routes incoming messages for the "tracker" controller to the announce they belong to. Announces
 * register and unregister themselves by hex info hash. Start and update messages that carry a peer
 * list are turned into Peer objects by the factory and passed to the matching announce. Stop and
 * complete messages are only checked for an OK flag, with a warning logged otherwise. No handler
 * sends a response back.
 */
package tv.tzf.client.torrent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.server.ServerException;
import tv.tz.catalog.server.message.IAbstractCommandFactory;
import tv.tz.catalog.server.message.Message;
import tv.tz.catalog.server.message.MessageProcessingContext;
import tv.tz.catalog.server.message.controller.AbstractMsgObjectController;
import tv.tz.catalog.server.message.controller.CommandController;
import tv.tz.torrent.client.announce.AbstractAnnounce;
import tv.tz.torrent.client.announce.ITrackerController;
import tv.tz.torrent.common.Peer;
import tv.tzf.common.tracker.dto.PeerListDTO;
import tv.tzf.torrent.TrackerObjectFactory;

@Named
@Singleton
public class TrackerController extends AbstractMsgObjectController implements ITrackerController {

	private static final Logger log = LoggerFactory.getLogger(TrackerController.class);
	@Inject
	private TrackerObjectFactory objectFactory;
	/**
	 * Keyed by hex info hash, the same key processPeerList reads from the DTO; a later
	 * registration for the same hash replaces the earlier announce.
	 */
	private Map<String, AbstractAnnounce> announceMap = new HashMap<String, AbstractAnnounce>();

	/**
	 * The base class gets the controller name and four handlers, each identified by the value its
	 * getName returns.
	 */
	public TrackerController() {
		super("tracker");
		addCommand(new StartCommand());
		addCommand(new StopCommand());
		addCommand(new UpdateCommand());
		addCommand(new CompleteCommand());
	}

	private void processPeerList(Message message) {
		PeerListDTO peerListDTO = (PeerListDTO) message.getCommandValue();
		AbstractAnnounce tcpAnnounce = announceMap.get(peerListDTO.getInfoHash());
		// A peer list for a hash with no registered announce, such as one already unregistered, is
		// dropped without logging.
		if (tcpAnnounce != null) {
			List<Peer> peerList = objectFactory.createModel(peerListDTO);
			tcpAnnounce.fireAnnounceResponse(peerList);
		}
	}

	public class StartCommand implements CommandController {
		@Override
		public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
			Message message = userSessionContext.getIncomingMessage();
			// Any other value, including null, only logs a warning.
			if (message.getCommandValue() instanceof PeerListDTO) {
				processPeerList(message);
			} else
				log.warn("Start Announce error !");
			return RESPONSE_WONT_SEND;
		}

		@Override
		public String getName() {
			return "start";
		}
	}

	public class StopCommand implements CommandController {
		@Override
		public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
			Message message = userSessionContext.getIncomingMessage();
			Object commandValue = message.getCommandValue();
			// Success needs a Boolean equal to RESPONCE_OK; any non-Boolean or other value logs a
			// warning.
			if (!((commandValue instanceof Boolean) && commandValue.equals(IAbstractCommandFactory.RESPONCE_OK)))
				log.warn("Stop Announce error !");
			return RESPONSE_WONT_SEND;
		}

		@Override
		public String getName() {
			return "stop";
		}
	}

	public class CompleteCommand implements CommandController {
		@Override
		public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
			Message message = userSessionContext.getIncomingMessage();
			Object commandValue = message.getCommandValue();
			if (!((commandValue instanceof Boolean) && commandValue.equals(IAbstractCommandFactory.RESPONCE_OK)))
				log.warn("Complete Announce error !");
			return RESPONSE_WONT_SEND;
		}

		@Override
		public String getName() {
			return "complete";
		}
	}

	/**
	 * Update messages are handled exactly like start messages.
	 */
	public class UpdateCommand implements CommandController {
		@Override
		public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
			Message message = userSessionContext.getIncomingMessage();
			if (message.getCommandValue() instanceof PeerListDTO) {
				processPeerList(message);
			} else
				log.warn("Update Announce error !");
			return RESPONSE_WONT_SEND;
		}

		@Override
		public String getName() {
			return "update";
		}
	}

	@Override
	public void registerTcpAnnounce(String hexInfoHash, AbstractAnnounce tcpAnnounce) {
		announceMap.put(hexInfoHash, tcpAnnounce);
	}

	@Override
	public void unregisterTcpAnnounce(String hexInfoHash) {
		// Removing a hash that is not registered has no effect.
		announceMap.remove(hexInfoHash);
	}
}
