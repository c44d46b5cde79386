/*
 * Declares how tracker protocol messages are built: command names for start, update, complete and
 * stop, and builders that pair one of those commands with a tracker payload object.
 */
package tv.tzf.common.tracker;

import tv.tz.catalog.server.message.IAbstractCommandFactory;
import tv.tz.catalog.server.message.Message;
import tv.tzf.common.tracker.dto.PeerListDTO;
import tv.tzf.common.tracker.dto.StartDTO;
import tv.tzf.common.tracker.dto.TrackerDTO;
import tv.tzf.common.tracker.dto.UpdateDTO;

public interface TrackerCommandFactory extends IAbstractCommandFactory {

	/**
	 * Object name that the implementation returns from getObjectName.
	 */
	public static final String OBJECT_NAME = "tracker";

	public static final String START = "start";

	public static final String UPDATE = "update";

	public static final String COMPLETE = "complete";

	public static final String STOP = "stop";

	/**
	 * Generic builder; the command should be one of the constants above.
	 */
	public Message createTrackerCommand(String command, TrackerDTO dto);

	public Message createStopMessage(String infoHash);

	public Message createCompleteMessage(String infoHash);

	public Message createUpdateMessage(UpdateDTO updateDTO);

	public Message createUpdateMessage(PeerListDTO peerListDTO);

	public Message createStartMessage(StartDTO startDTO);

	public Message createStartMessage(PeerListDTO peerListDTO);
}
