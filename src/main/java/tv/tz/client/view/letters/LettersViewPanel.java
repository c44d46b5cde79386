/*
 * Base class for letter views that combines redraw requests. RepaintAfterFileChooser and
 * LettersModelChanged events both call doUpdate, which schedules a single timer task after a delay
 * of 200. The task moves to the Swing event thread and, while holding the lettersModel lock,
 * clears the pending handle and calls update(). init() runs the parent's setup before registering
 * the two listeners.
 */
package tv.tz.client.view.letters;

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
import tv.tz.client.event.letters.LettersModelChanged;
import tv.tz.client.model.catalog.LettersModel;
import tv.tz.client.view.AbstractViewPanel;

public class LettersViewPanel extends AbstractViewPanel
{
	private static final Logger log = LoggerFactory.getLogger(LettersViewPanel.class);

	private static final long serialVersionUID = 7284719747785224457L;

	@Inject
	protected LettersModel lettersModel;

	@Inject
	private ClientTimer clientTimer;

	private ScheduledFuture<?> future;

	public LettersViewPanel()
	{
	}

	@Override
	protected void registerListeners()
	{
		eventDispatcher.addListener(RepaintAfterFileChooser.class, new AppEventViewListener()
		{
			@Override
			public void handleAppEvent(final AppEvent appEvent)
			{
				doUpdate();
			}
		});
		eventDispatcher.addListener(LettersModelChanged.class, new AppEventViewListener()
		{
			@Override
			public void handleAppEvent(final AppEvent appEvent)
			{
				doUpdate();
			}
		});
	}

	@Override
	protected void doUpdate()
	{
		// Events that arrive while a task is pending add nothing, because that pending update
		// reads the model anyway.
		if (future == null)
		{
			future = clientTimer.schedule(new ClientTimerTask()
			{
				@Override
				protected void execute()
				{
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            synchronized (lettersModel)
                            {
                                // The handle is cleared before update(), so an event that arrives
                                // during the update schedules a fresh pass.
                                future = null;
                                update();
                            }
                        }
                    });
				}
			}, 200);
		}
	}

	@Override
	public void init()
	{
		super.init();
		registerListeners();
	}

}
