/*
 * Holds the in-memory player choice, a path per player type and the default type, while the
 * selection-dialog flag lives in client properties rather than a field.
 */
package tv.tz.client.player;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.client.model.ClientPropertyEnum;
import tv.tz.client.modelstorage.ClientPropertiesStorage;

@Named
@Singleton
public class PlayerModel {
	/**
	 * Written during init and by event handlers and read from executor tasks; getPlayers hands out
	 * this same map, so callers' puts land here.
	 */
	private Map<PlayerTypeEnum, String> playersByType = Collections.synchronizedMap(new HashMap<PlayerTypeEnum, String>());

	/**
	 * null until init or a settings event sets it.
	 */
	private PlayerTypeEnum defaultPlayer;

	@Inject
	private ClientPropertiesStorage propertiesStorage;

	public void addPlayer(PlayerTypeEnum type,  String path) {
		playersByType.put(type, path);
	}

	public Map<PlayerTypeEnum, String> getPlayers() {
		return playersByType;
	}

	public boolean isShowDialog() {
		// false when the property is missing.
		return propertiesStorage.getBooleanProperty(ClientPropertyEnum.PLAYER_SELECT_DIALOG, false);
	}
	public void setShowDialog(boolean showDialog) {
		propertiesStorage.setProperty(ClientPropertyEnum.PLAYER_SELECT_DIALOG, Boolean.valueOf(showDialog));
	}

	public PlayerTypeEnum getDefaultPlayer() {
		return defaultPlayer;
	}

	public void setDefaultPlayer(PlayerTypeEnum defaultPlayer) {
		this.defaultPlayer = defaultPlayer;
	}

}
