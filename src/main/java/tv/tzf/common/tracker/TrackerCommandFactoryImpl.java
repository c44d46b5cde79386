/*
 * Builds tracker messages by attaching a payload object to a message created for a command name.
 * Every typed builder delegates to createTrackerCommand and chooses the command constant itself.
 * Stop and complete receive only an info hash, which they wrap in a plain TrackerDTO. The class is
 * exposed as one injectable singleton.
 */
package tv.tzf.common.tracker;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.server.message.AbstractCommandFactory;
import tv.tz.catalog.server.message.Message;
import tv.tzf.common.tracker.dto.PeerListDTO;
import tv.tzf.common.tracker.dto.StartDTO;
import tv.tzf.common.tracker.dto.TrackerDTO;
import tv.tzf.common.tracker.dto.UpdateDTO;

@Named
@Singleton
public class TrackerCommandFactoryImpl extends AbstractCommandFactory implements TrackerCommandFactory {


	@Override
	public String getObjectName() {
		return OBJECT_NAME;
	}

	@Override
	public Message createTrackerCommand(String command, TrackerDTO dto) {
		// The command name selects the message, and the payload rides along as its command value;
		// the payload may be a subclass such as PeerListDTO.
		Message message = createMessage(command);
		message.setCommandValue(dto);
		return message;
	}

	@Override
	public Message createStartMessage(StartDTO startDTO) {
		return createTrackerCommand(START, startDTO);
	}

	@Override
	public Message createStopMessage(String infoHash) {
		// Stop and complete carry no peer data, so only the info hash is sent.
		return createTrackerCommand(STOP, new TrackerDTO(infoHash));
	}

	@Override
	public Message createCompleteMessage(String infoHash) {
		return createTrackerCommand(COMPLETE, new TrackerDTO(infoHash));
	}


	@Override
	public Message createUpdateMessage(UpdateDTO updateDTO) {
		return createTrackerCommand(UPDATE, updateDTO);
	}

	@Override
	public Message createUpdateMessage(PeerListDTO peerListDTO) {
		return createTrackerCommand(UPDATE, peerListDTO);
	}

	@Override
	public Message createStartMessage(PeerListDTO peerListDTO) {
		return createTrackerCommand(START, peerListDTO);
	}

}
