/*
 * Runs a background check that asks the user to fill in a profile until a stored profile exists
 * for the current client id or user id. init starts a single-thread scheduler that calls process
 * about once a minute through the managed bean, and registers a listener that postpones the
 * prompt. process first stops the schedule if a profile is already stored. Otherwise it shows the
 * dialog only when no postponement is active, the catalog is online and the main window has focus.
 * saveParams records a profile at most once per user id or client id, and shares the instance lock
 * with process.
 */
package tv.tz.client;

import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import tv.tz.catalog.model.registration.DtoProfile;
import tv.tz.catalog.model.registration.DtoUserProfile;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventListener;
import tv.tz.client.event.CancelUserProfileEvent;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.model.ClientPropertyEnum;
import tv.tz.client.model.Model;
import tv.tz.client.modelstorage.ClientPropertiesStorage;
import tv.tz.client.persistance.properties.UserProfileDao;
import tv.tz.client.persistance.properties.UserProfileEntity;
import tv.tz.util.AplicationContextHolder;

@Named
@Singleton
public class UserProfileController {
	protected static final Logger log=LoggerFactory.getLogger(UserProfileController.class);

	/**
	 * Postponement after a cancel: 1000 * 60 * 60 * 24 * 5 = 432,000,000 ms, which is five days.
	 */
	private static final long LATER_TIME = 1000L * 60 * 60 * 24 * 5;

	@Inject
	private UserProfileDao userProfileDao;

	@Inject
	private ClientPropertiesStorage propertiesStorage;

	@Inject
	private MainView mainView;

	@Inject
	private Model model;

	@Inject
	private EventDispatcher eventDispatcher;

	/**
	 * Set by init; process dereferences it, so init must run before any call to process.
	 */
	private ScheduledFuture<?> schedule;

	public void init() {
		ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
		Random rand = new Random();
		// nextInt(3) yields 0 to 2, so the first check runs 2 to 4 minutes after start; later runs
		// start one minute after the previous one ends.
		int initialDelay = 2 + rand.nextInt(3);

		schedule = executor.scheduleWithFixedDelay(new Runnable() {
			public void run() {
				try {
					// The bean is fetched from the context holder instead of calling
					// this.process(), so the call goes through the managed instance.
					UserProfileController bean = AplicationContextHolder.getBean(UserProfileController.class);
					bean.process();
				} catch (Exception e) {
					// Exceptions must not escape: an exception thrown out of a
					// scheduleWithFixedDelay task suppresses all later runs.
					log.debug("Exception on check user profile", e);
				}
			}
		}, initialDelay, 1, TimeUnit.MINUTES);

		registerListeners();
	}

	private void registerListeners() {
		eventDispatcher.addListener(CancelUserProfileEvent.class, new AppEventListener() {
			public void handleAppEvent(AppEvent appEvent) {
				// Stores an absolute deadline, now plus five days; process stays silent while the
				// current time is below it.
				propertiesStorage.setProperty(ClientPropertyEnum.USER_PROFILE_CANCEL_TIME, System.currentTimeMillis() + LATER_TIME);
			}
		});
	}

	public synchronized void saveParams(DtoProfile dto) {
		// Both lookups are skipped for null ids; a record for either id makes the call a no-op, so
		// a profile is never saved twice.
		if (dto.getUserId() != null && userProfileDao.findByUserId(dto.getUserId())) {
			return;
		}

		if (dto.getClientId() != null && userProfileDao.findByClientId(dto.getClientId())) {
			return;
		}

		UserProfileEntity entity = new UserProfileEntity();
		entity.setClientId(dto.getClientId());
		entity.setUserId(dto.getUserId());
		entity.setValue(dto.getCompleated());
		userProfileDao.create(entity);
	}

	@Transactional(propagation = Propagation.REQUIRED)
	public synchronized void process() {
		final Long clientId = propertiesStorage.getLongProperty(ClientPropertyEnum.CLIENT_ID);
		if (clientId != null && userProfileDao.findByClientId(clientId)) {
			// cancel(false) lets the running task finish but prevents further runs once a profile
			// exists.
			schedule.cancel(false);
			return;
		}

		final Long userId = model.getUserId();
		if (userId != null && userProfileDao.findByUserId(userId)) {
			schedule.cancel(false);
			return;
		}

		// Defaults to 0 when no cancel was ever stored, so the check never blocks in that case.
		long longProperty = propertiesStorage.getLongProperty(ClientPropertyEnum.USER_PROFILE_CANCEL_TIME, 0l);
		if (System.currentTimeMillis() < longProperty) {
			return;
		}

		if (!model.isCatalogOnline()) {
			return;
		}

		if (!mainView.isFocused()) {
			return;
		}

		mainView.showUserProfileDialog(null, null, null, null, new DtoUserProfile());
	}
}
