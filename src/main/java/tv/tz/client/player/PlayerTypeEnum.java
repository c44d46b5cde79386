/*
 * Lists the selectable players with a display name and candidate install paths; EMBEDDED and OTHER
 * have none.
 */
package tv.tz.client.player;

import java.util.List;

public enum PlayerTypeEnum implements PlayerPathConstants {
	/**
	 * Ordinals are saved as player type ids, so constants must keep their order and new ones go at
	 * the end.
	 */
	EMBEDDED("Встроенный плеер (VLC)", null), WMP("Windows Media Player", WMP_PATHES), VLC("VLC", VLC_PATHES), MPC("Media Player Classic - Home Cinema", MPC_PATHES), KM_PLAYER("KMPlayer", KM_PLAYER_PATHES), OTHER("Другой плеер", null);

	private final String name;

	private final List<String> pathes;

	private PlayerTypeEnum(String name, List<String> pathes) {
		this.name = name;
		this.pathes = pathes;

	}

	public String getName() {
		return name;
	}

	public List<String> getPathes() {
		return pathes;
	}

}
