/*
 * Event pairing a share id with the name of a file to play; both are set only in the constructor
 * and exposed through getters.
 */
package tv.tz.client.event;

public class PlayChosenContentEvent extends AppEvent {

	private static final long serialVersionUID = -1214173381316396870L;

	private Long shareId;

	private String fileToPlay;

	public PlayChosenContentEvent(Object source, Long shareId, String fileToPlay) {
		super(source);
		this.shareId = shareId;
		this.fileToPlay = fileToPlay;
	}

	public String getFileToPlay() {
		return fileToPlay;
	}

	public Long getShareId() {
		return shareId;
	}

}
