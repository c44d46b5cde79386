/*
 * Immutable event carrying a player settings snapshot: the default player type, whether a
 * selection dialog is enabled, a map from player type to a string, and a URL string.
 */
package tv.tz.client.event;

import java.util.Map;

import tv.tz.client.player.PlayerTypeEnum;

public class PlayerSaveSettingsEvent extends AppEvent {

	private static final long serialVersionUID = 2639348974385201973L;

	private final PlayerTypeEnum defaultPlayer;

	private final boolean enableSelectDialog;

	/**
	 * Holds the caller's map itself, so later changes to that map are visible through getPlaers.
	 */
	private final Map<PlayerTypeEnum, String> plaers;

	private final String url;

	public PlayerSaveSettingsEvent(Object source, PlayerTypeEnum defaultPlayer, boolean enableSelectDialog,
			Map<PlayerTypeEnum, String> plaers, String url) {
		super(source);
		this.defaultPlayer = defaultPlayer;
		this.enableSelectDialog = enableSelectDialog;
		this.plaers = plaers;
		this.url = url;
	}

	public PlayerTypeEnum getDefaultPlayer() {
		return defaultPlayer;
	}

	public boolean isEnableSelectDialog() {
		return enableSelectDialog;
	}

	public Map<PlayerTypeEnum, String> getPlaers() {
		return plaers;
	}

	public String getUrl() {
		return url;
	}

}
