/*
 * Base panel for catalog views that holds the catalog model and redraws when it changes.
 * Catalog-change and repaint-after-file-chooser events both go through doUpdate(). doUpdate()
 * schedules a single delayed task, and that task runs update() on the Swing event thread while
 * holding the catalogModel lock.
 */
package tv.tz.client.view.catalog;

import java.util.concurrent.ScheduledFuture;

import javax.inject.Inject;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.client.ClientTimer;
import tv.tz.catalog.client.ClientTimerTask;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventViewListener;
import tv.tz.client.event.RepaintAfterFileChooser;
import tv.tz.client.event.catalog.CatalogChangedEvent;
import tv.tz.client.event.catalog.CatalogEvent;
import tv.tz.client.event.catalog.CatalogEventViewListener;
import tv.tz.client.model.catalog.CatalogModel;
import tv.tz.client.view.AbstractViewPanel;

public class CatalogViewPanel extends AbstractViewPanel {

    private final static Logger log = LoggerFactory.getLogger(CatalogViewPanel.class);

	private static final long serialVersionUID = 7284719747785224457L;

	protected CatalogModel catalogModel;

	@Inject
	private ClientTimer timer;

	private ScheduledFuture<?> future;

	public CatalogViewPanel() {
	}

    /**
	 * Регистрация событийных обработчиков.
	 */
	protected void registerCatalogListeners(CatalogModel catalogModel) {
		eventDispatcher.addListener(CatalogChangedEvent.class, new CatalogEventViewListener(catalogModel) {

			@Override
			protected void handleCatalogEvent(CatalogEvent catalogEvent) {
				doUpdate();
			}
		});

		eventDispatcher.addListener(RepaintAfterFileChooser.class, new AppEventViewListener() {
			@Override
			public void handleAppEvent(AppEvent appEvent) {
				doUpdate();
			}
		});
	}

	/**
	 * Отложенное обновление после публикации события изменения каталога.
	 */
	@Override
	protected void doUpdate() {
		// While a task is pending, further requests are dropped, because the pending update will
		// cover them. A burst of events inside the 200 delay therefore causes one update.
		if (future == null) {
			future = timer.schedule(new ClientTimerTask() {

				@Override
				protected void execute() {
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						// При обновлении лочим объект catalogModel
						public void run() {
							synchronized (catalogModel) {
								// future is cleared before update() runs, so an event raised
								// during the update schedules a fresh one.
								future = null;
								update();
							}
						}
					});
				}
			}, 200);

		}
	}

	/**
	 * The model is stored before the catalog listeners are registered.
	 */
	public void init(CatalogModel catalogModel) {
		super.init();
		this.catalogModel = catalogModel;
		registerCatalogListeners(catalogModel);
	}
}
