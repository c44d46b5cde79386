/*
 * Keeps the player model in step with stored player settings and starts playback with the chosen
 * player. init() loads stored players for the current platform's player types, then fills missing
 * paths by probing each type's known install locations; it must run after injection. Event
 * listeners save settings from the dialog, switch to the embedded player, or toggle the selection
 * dialog, updating the database and the shared PlayerModel. Subclasses implement onPlay and call
 * starPlayer to launch.
 */
package tv.tz.client.player;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

import tv.tz.catalog.client.ClientTimer;
import tv.tz.client.PlatformProvider;
import tv.tz.client.event.AbstractEventDispatcher;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventListener;
import tv.tz.client.event.EnablePlayerDialogEvent;
import tv.tz.client.event.PlayerSaveSettingsEvent;
import tv.tz.client.event.SetEmbeddedPlayerAndStartPlayEvent;
import tv.tz.client.event.subscription.UpdateCurrentSettingsButtonEvent;
import tv.tz.client.model.ClientPropertyEnum;
import tv.tz.client.modelstorage.ClientPropertiesStorage;
import tv.tz.client.persistance.players.PlayerEntity;
import tv.tz.client.persistance.players.PlayersDaoImpl;
import tv.tz.client.resources.ResourceManager;

public abstract class AbstractPlayerController {

	protected static final Logger log = LoggerFactory.getLogger(AbstractPlayerController.class);

	@Inject
	private PlayersDaoImpl playerDao;

	@Inject
	protected PlayerModel playerModel;

	@Inject
	protected AbstractEventDispatcher eventDispatcher;

	@Inject
	protected ClientPropertiesStorage propertiesStorage;

	@Inject
	protected ClientTimer clientTimer;

	/**
	 * Taken from the current platform when the object is built, not injected.
	 */
	protected ResourceManager resourceManager = PlatformProvider.getCurrentPlatform().getResourceManager();

	/**
	 * Call once after injection; a second call registers every listener again.
	 */
	public void init() {
		registerLiseners();
		initProperties();
	}

	public abstract void onPlay(final String url) throws  IOException;

	private void initProperties() {
		List<PlayerTypeEnum> playersTypes = PlatformProvider.getCurrentPlatform().getPlayersTypes();

		List<PlayerEntity> all = playerDao.findAll();
		for (PlayerEntity playerEntity : all) {

			// The stored type is the enum ordinal, so 2 maps to VLC; an ordinal beyond the enum
			// throws ArrayIndexOutOfBoundsException.
			PlayerTypeEnum type = PlayerTypeEnum.values()[playerEntity.getType().intValue()];
			if (!playersTypes.contains(type))
				continue;

			// A null isDefault counts as not default; if several rows are flagged, the last in
			// findAll order wins.
			if (playerEntity.isDefault() != null && playerEntity.isDefault()) {
				playerModel.setDefaultPlayer(type);
			}

			playerModel.addPlayer(type, playerEntity.getPath());

		}

		//автопоиск плееров
		Map<PlayerTypeEnum, String> playersMap = playerModel.getPlayers();
		// Writes into the map that getPlayers returns, the model's own synchronized map, so found
		// paths take effect without addPlayer.
		for (PlayerTypeEnum type : playersTypes) {

			if (playersMap.get(type) != null) {
				continue;
			}

			// EMBEDDED and OTHER have no candidate paths and are skipped.
			if (type.getPathes() == null)
				continue;

			// The first existing candidate wins; for VLC the x86 location is checked before
			// Program Files.
			for (String path : type.getPathes()) {
				File file = new File(path);
				if (file.exists()) {
					playersMap.put(type, path);
					break;
				}
			}
		}

	}

	private void registerLiseners() {

		eventDispatcher.addListener(PlayerSaveSettingsEvent.class, new AppEventListener() {

			@Override
			public void handleAppEvent(AppEvent appEvent) {
				PlayerSaveSettingsEvent event = (PlayerSaveSettingsEvent) appEvent;

				propertiesStorage.setProperty(ClientPropertyEnum.PLAYER_SELECT_DIALOG,
						Boolean.valueOf(event.isEnableSelectDialog()));

				PlayerTypeEnum defaultPlayer = event.getDefaultPlayer();
				Map<PlayerTypeEnum, String> players = event.getPlaers();

				// Persists first, then mirrors the same values in the in-memory model.
				onSave(defaultPlayer, players);

				playerModel.setDefaultPlayer(event.getDefaultPlayer());
				playerModel.setShowDialog(event.isEnableSelectDialog());
				for (PlayerTypeEnum type : players.keySet()) {
					String path = players.get(type);
					playerModel.addPlayer(type, path);
				}

				// When the event carries a url, playback starts at once with the default just set;
				// an IOException is only logged.
				if (event.getUrl() != null) {
					try {
						starPlayer(event.getUrl());
					} catch (IOException e) {
						log.debug("Exception paly content", e);
					}
				}
			}
		});

		eventDispatcher.addListener(SetEmbeddedPlayerAndStartPlayEvent.class, new AppEventListener() {

			@Override
			public void handleAppEvent(AppEvent appEvent) {

				try {

					// The default is stored by ordinal before the model changes, so the choice
					// outlives a restart.
					playerDao.setDefaultPlayer(PlayerTypeEnum.EMBEDDED.ordinal());

					playerModel.setDefaultPlayer(PlayerTypeEnum.EMBEDDED);

					SetEmbeddedPlayerAndStartPlayEvent e = (SetEmbeddedPlayerAndStartPlayEvent) appEvent;
					starPlayer(e.getUrl());

				} catch (IOException e) {
					log.debug("Exception paly content", e);
				}
			}
		});

		eventDispatcher.addListener(EnablePlayerDialogEvent.class, new AppEventListener() {

			@Override

			public void handleAppEvent(AppEvent appEvent) {

				EnablePlayerDialogEvent e = (EnablePlayerDialogEvent) appEvent;
				playerModel.setShowDialog(e.isEnabled());
				// Tells the UI to refresh the settings button after the flag changes.
				eventDispatcher.fireEvent(new UpdateCurrentSettingsButtonEvent(this));
			}
		});

	}

	/**
	 * A null url returns without launching. With no default the embedded player is used, whose
	 * path may be null because EMBEDDED has no candidates; the platform gets the path as it is.
	 */
	protected void starPlayer(String url) throws IOException {

		if (url == null) {
			log.debug("Exception play content. url is null");
			return;

		}

		PlayerTypeEnum defaultPlayer = playerModel.getDefaultPlayer();

		if (defaultPlayer == null) {
			defaultPlayer = PlayerTypeEnum.EMBEDDED;
		}
		String playerPath = playerModel.getPlayers().get(defaultPlayer);

		PlatformProvider.getCurrentPlatform().startPlayer(playerPath, url);
	}

	/**
	 * For each type in the map: loads its row by ordinal or creates one, updates the path, saves,
	 * and marks the row default when the type matches. Types not in the map keep their stored
	 * rows.
	 */
	@Transactional
	private void onSave(PlayerTypeEnum defaultPlayer, Map<PlayerTypeEnum, String> players) {

		for (PlayerTypeEnum typeEnum : players.keySet()) {
			String path = players.get(typeEnum);

			PlayerEntity entity = playerDao.searchByType(typeEnum.ordinal());

			if (entity == null) {
				entity = new PlayerEntity();
				entity.setType(typeEnum.ordinal());

			}

			// auto-detected paths are not stored
			if (path != null && typeEnum.getPathes() != null && typeEnum.getPathes().contains(path)) {
			} else {
				// A null path is stored as null; a known install path leaves the stored path as it
				// was, so a new row keeps no path.
				entity.setPath(path);
			}
			playerDao.update(entity);

			if (typeEnum == defaultPlayer) {
				playerDao.setDefaultPlayer(typeEnum.ordinal());

			}
		}

	}
}
