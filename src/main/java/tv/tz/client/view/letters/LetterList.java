/*
 * Shows a scrolling window onto the letters in LettersModel by reusing a small set of
 * LetterElement rows in a null-layout panel, rather than one component per letter. The scroll bar
 * value is a pixel offset: adjustmentValueChanged shifts the rows by the remainder of that offset
 * modulo 72 (a row of 71 plus a gap of 1) and refills them from the model, using the quotient as
 * the first letter index. Resizing rebuilds the rows to fit the height. After init(), each
 * LettersModelChanged event runs update(), which recomputes the scroll range and shows or hides
 * the wait panel.
 */
package tv.tz.client.view.letters;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

import javax.inject.Inject;
import javax.inject.Named;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.springframework.context.annotation.Scope;

import tv.tz.catalog.client.ClientTimer;
import tv.tz.catalog.client.ClientTimerTask;
import tv.tz.catalog.model.user.messages.MessageModel;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventViewListener;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.letters.LettersModelChanged;
import tv.tz.client.model.catalog.LettersModel;
import tv.tz.client.view.PTSansFont;
import tv.tz.client.view.WaitComponentWrapper;

@Named
@Scope("prototype")
public class LetterList extends JPanel implements AdjustmentListener
{

	private static final String LOADING_STRING = "<html><body><font color='black'>Загрузка...</font></body></html>";

	private static final long serialVersionUID = -3844734166342900773L;

	private static final int SCROLL_BUTTON_INCREMENT = 16;

	private static final int MOUSE_WHEEL_INREMENT = 20;

	/**
	 * Used as the gap between rows, and also as the one extra, partly visible row that is left out
	 * when counting full rows.
	 */
	private static final int LETTER_ELEMENT_INSTANCE = 1;

	/**
	 * Passed to getLettersInfo as its second argument; when more than this many letters exist, it
	 * is also the list index the first row reads from.
	 */
	private static final int VISIBLE_CONTENT_MIDDLE = 10;

	/**
	 * Idle time in milliseconds compared against lastScrollTime, and also the delay passed to the
	 * timer for each poll.
	 */
	private static final long GET_SCROLLED_DELAY = 500;

	private LinkedList<LetterElement> letterElementsList;

	private final JPanel contentPanel;

	private JScrollBar scrollBar;

	@Inject
	private EventDispatcher eventDispatcher;

	@Inject
	private LettersModel letterModel;

	private WaitComponentWrapper waitComponentWrapper;

	private ScheduledFuture<?> getScrooledContentTask;

	@Inject
	private ClientTimer timer;

	/**
	 * -1 means the poller has nothing pending; any other value is compared with the current time
	 * in milliseconds.
	 */
	private long lastScrollTime = -1;


	public LetterList()
	{
		this.setName("Panel.MyPanel");

		final JPanel rootPanel = new JPanel();

		this.setLayout(new GridBagLayout());

		waitComponentWrapper = new WaitComponentWrapper();
		// rootPanel goes inside the wrapper, whose wait panel update() shows and hides.
		waitComponentWrapper.warpComponent(rootPanel);

		this.add(waitComponentWrapper, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
				GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));


		rootPanel.setLayout(new BorderLayout());

		contentPanel = new JPanel();
		rootPanel.add(getContentPanel(), BorderLayout.CENTER);
		// Null layout: setComponentLocation places the rows by hand.
		getContentPanel().setLayout(null);

		// The field is still null here, so getScrollBar() builds a new vertical bar with an empty
		// range; it must be assigned before addContentElements, which reads the field directly.
		scrollBar = getScrollBar();
		scrollBar.setName("ScrollBar.WhiteMinHeight");
		scrollBar.addMouseListener(new MouseAdapter()
		{
		});
		rootPanel.add(scrollBar, BorderLayout.EAST);
		scrollBar.addAdjustmentListener(this);
		scrollBar.setUnitIncrement(SCROLL_BUTTON_INCREMENT);

		letterElementsList = new LinkedList<LetterElement>();

		// The panel has no size yet, so this is normally zero and the rows are first built by the
		// resize listener.
		int componentCount = (int) Math.round(getContentPanel().getHeight() / 71.0);

		addContentElements(componentCount);

		getContentPanel().addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentResized(final ComponentEvent e)
			{

				final double contentPanelHeight = getContentPanel().getHeight();

				// One row more than fits, so the bottom stays filled while the top row is partly
				// scrolled off; a height of 400 gives round(5.63) + 1 = 7 rows.
				final int componentCount = (int) Math.round(contentPanelHeight / 71.0)
						+ 1;
				if (letterElementsList.size() == componentCount)
				{
					for (final LetterElement component : letterElementsList)
					{
						component.setSize(getContentPanel().getWidth(), 71);
					}
				}
				else
				{
					final int oldValue = getScrollBar().getValue();
					final int oldComponentCount = letterElementsList.size() - 1;
					letterElementsList.clear();
					getContentPanel().removeAll();
					addContentElements(componentCount);

					// Keeps the position in proportion to the number of full rows; going from 5
					// rows to 7 with value 288 gives 6 * 288 / 4 = 432.
					final int newValue = (letterElementsList.size() - 1) * oldValue / oldComponentCount;
					getScrollBar().setValue(newValue);
				}

				final Map<Long, MessageModel> messagesList = letterModel.getMessagesMapById();

				if (letterModel != null && messagesList != null)
				{
					final int value = getScrollBar().getValue();
					final int maxScrollbarValue = calculateMaxScrollBarValue(letterElementsList.size() - 1, messagesList.size());
					setScrollBarValues(value, maxScrollbarValue);
				}

				setContentList(getScrollBar().getValue());

				getContentPanel().revalidate();
				getContentPanel().repaint();

			}
		});

		this.addMouseWheelListener(new MouseWheelListener()
		{
			@Override
			public void mouseWheelMoved(final MouseWheelEvent e)
			{
				// Runs later on the event thread. Each wheel event moves 20 whatever its rotation
				// count, and only the lower bound is clamped here because JScrollBar keeps the
				// value at or below maximum minus extent.
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						final int notches = e.getWheelRotation();
						int increment = MOUSE_WHEEL_INREMENT;
						if (notches < 0)
						{
							increment = -MOUSE_WHEEL_INREMENT;
						}

						int value = getScrollBar().getValue() + increment;

						if (value < 0)
						{
							value = 0;
						}
						getScrollBar().setValue(value);
					}

				});
			}
		});
	}



	/**
	 * While the model is waiting for the list, the first call only reveals the wait panel and
	 * returns. Otherwise it sets the scroll range, which is all zero when there are fewer letters
	 * than full rows, clamps the current value into it, refills the rows, and hides the wait panel
	 * once the model stops waiting.
	 */
	public synchronized void update()
	{
		// показ компонент ожидания ListLetter
		if (!waitComponentWrapper.getWaitPanel().isVisible() && letterModel.isWaitLetterList())
		{
			waitComponentWrapper.getWaitPanel().setVisible(true);
			return;
		}

		if ((letterModel != null) && (letterModel.getMessagesMapById() != null))
		{

			int visibleComponentsCount = letterElementsList.size();
			if (visibleComponentsCount != 0)
			{
				visibleComponentsCount -= LETTER_ELEMENT_INSTANCE;
			}
			final int size = letterModel.getMessagesMapById().size();

			if (size < visibleComponentsCount)
			{
				setScrollBarValues(0, 0);
			}
			else
			{

				final int maxValue = calculateMaxScrollBarValue(visibleComponentsCount, size);

				final int value = getScrollBar().getValue();
				setScrollBarValues(value > maxValue ? maxValue : value, maxValue);
			}
			setContentList(getScrollBar().getValue());
		}

		if (waitComponentWrapper.getWaitPanel().isVisible() && !letterModel.isWaitLetterList())
		{
			waitComponentWrapper.getWaitPanel().setVisible(false);
		}

	}

	/**
	 * One row plus gap for each letter beyond the visible rows, plus any overflow of the row stack
	 * past this panel's height, floored at zero; 20 letters, 6 full rows, 7 rows of 71 and a
	 * height of 400 give 14 * 72 + (431 - 400) = 1039.
	 */
	private int calculateMaxScrollBarValue(final int visibleComponentsCount, final int size)
	{
		int delta = 0;
		final double allComponentHeight = getAllComponentHeight();
		if (allComponentHeight > this.getHeight())
		{
			delta = (int) (getAllComponentHeight() - this.getHeight());
		}
		int maxValue = (size - visibleComponentsCount) * 71
				+ (size - visibleComponentsCount) * LETTER_ELEMENT_INSTANCE + delta;

		if (maxValue < 0)
		{
			maxValue = 0;
		}
		return maxValue;
	}

	/**
	 * Applied later on the event thread, so a caller that reads the value right away still sees
	 * the old one. The extent is the visible share of all letters scaled to the height minus 32,
	 * or zero when everything fits. It is added to the maximum because the value can only reach
	 * maximum minus extent; a height of 400 with 50 letters gives 400 / 3601 * 368 = 40.
	 */
	public synchronized void setScrollBarValues(final int value, final int maxValue)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				final int heightContentList = getHeight();
				final float size = letterModel.getTotalLetters();
				float heightPanel = size * 71 + (size + 1) * LETTER_ELEMENT_INSTANCE;
				if (heightPanel == 0)
				{
					heightPanel = 1;
				}
				float thumbSize = heightContentList / heightPanel;
				if (thumbSize < 1.0f)
				{
					thumbSize*=heightContentList-32;
				}
				else
				{
					thumbSize = 0;
				}

				getScrollBar().setValues(value, (int) thumbSize, 0, (int) (maxValue + thumbSize));
				getScrollBar().repaint();
			}
		});
	}

	/**
	 * Adds a centred, top-aligned label to the first grid cell of this panel, the same cell the
	 * wrapper uses.
	 */
	private void addFoundNothing()
	{
		final JLabel text = new JLabel(
				"<html><body align=\"center\" color=\"black\">Сообщений нет</body></html>");
		text.setHorizontalAlignment(SwingConstants.CENTER);
		text.setVerticalAlignment(SwingConstants.TOP);
		final Dimension dimension = new Dimension(10, 40);
		text.setPreferredSize(dimension);
		text.setSize(dimension);
		text.setFont(PTSansFont.REGULAR.getFont(12));
		add(text, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.2, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				new Insets(16, 5, 0, 5), 0, 0));
	}

	/**
	 * offset is the first letter index (value / 72), and rows are filled from the list that
	 * getLettersInfo returns for it.
	 */
	private synchronized void setContentList(final int value)
	{
		int offset = getOffset(value);
		final List<MessageModel> letterList = letterModel.getLettersInfo(offset, VISIBLE_CONTENT_MIDDLE);
		final long size = letterModel.getTotalLetters();


		// With no list yet, the rows are cleared only when the first request flag is false;
		// otherwise they keep their contents.
		if(letterList==null)
		{
			if(!letterModel.getRequest().get(0))
			{
				clearContentElements();
			}
			return;
		}
		final int countComponents = letterElementsList.size() - 1;

		// A page step covers all full rows, for example 6 * 72 = 432 with seven rows.
		getScrollBar().setBlockIncrement((countComponents)
				* (71 + LETTER_ELEMENT_INSTANCE));
		if (letterList.isEmpty())
		{
			clearContentElements();
			return;
		}
		int i = 0;
		int startIndex;
		// With ten letters or fewer, rows read from index offset; otherwise they read from index
		// ten. The loop covers at most countComponents + 1 entries, and rows past the list end or
		// holding a null letter are cleared.
		if (size <= VISIBLE_CONTENT_MIDDLE)
		{
			startIndex = offset;
		}
		else
		{
			startIndex = VISIBLE_CONTENT_MIDDLE;
		}
		for (int j = startIndex; j < (VISIBLE_CONTENT_MIDDLE + countComponents + 1)
				&& i < letterElementsList.size(); j++)
		{
			LetterElement contentElement;

			contentElement = letterElementsList.get(i++);

			if (j >= letterList.size())
			{
				contentElement.clear();
				continue;
			}

			final MessageModel letterInfo = letterList.get(j);
			if (letterInfo == null)
			{
				contentElement.clear();
			}
			else
			{
				// A row that already shows this letter keeps it and only updates its read state.
				if (!contentElement.isContainsContent(letterInfo))
				{
					contentElement.clear();
					contentElement.setLetterInfo(letterInfo);
				}
				else
				{
					contentElement.setRead(letterInfo.isRead());
				}
				contentElement.setSelectedStyle();
			}
		}
	}

	public void clearContentElements()
	{
		for (final LetterElement component : letterElementsList)
		{
			component.clear();
		}
	}

	/**
	 * Counts all rows except the extra one, with gaps only between them: 7 rows of 71 give 6 * 71
	 * + 5 = 431.
	 */
	private double getAllComponentHeight()
	{
		if (letterElementsList.isEmpty())
		{
			return 0;
		}
		final LetterElement first = letterElementsList.getFirst();
		final Dimension componentSize = first.getSize();
		final int countComponents = letterElementsList.size() - 1;

		final double componentHeight = componentSize.getHeight();
		final double totalHeight = componentHeight * countComponents + (countComponents - 1) * LETTER_ELEMENT_INSTANCE;
		return totalHeight;
	}

	/**
	 * Every value change, from the wheel, the buttons, dragging or setValue, both shifts and
	 * refills the rows.
	 */
	@Override
	public void adjustmentValueChanged(final AdjustmentEvent e)
	{
		final int value = getScrollBar().getValue();
		setComponentLocation(value);
		setContentList(value);
	}

	/**
	 * Only the remainder moves rows. The first row goes up by value % 72 and each following row
	 * sits 72 below the one before, so value 300 puts rows at -12, 60, 132. The 300 / 72 = 4 whole
	 * rows are handled by refilling.
	 */
	private void setComponentLocation(final int value)
	{
		if (letterElementsList == null || letterElementsList.isEmpty())
		{
			return;
		}
		final LetterElement first = letterElementsList.getFirst();
		final int delta = value % (71 + LETTER_ELEMENT_INSTANCE);
		int y = 0;

		y = 0 - delta;
		first.setLocation(0, y);


		for (int i = 1; i < letterElementsList.size(); i++)
		{
			final LetterElement prevComponent = letterElementsList.get(i - 1);

			y = prevComponent.getY();
			final LetterElement currentComponent = letterElementsList.get(i);
			final int currentComponentY = y + currentComponent.getHeight() + LETTER_ELEMENT_INSTANCE;
			final int currentComponentX = 0;

			currentComponent.setLocation(currentComponentX, currentComponentY);
		}

	}

	/**
	 * Returns a new, detached bar while the field is unset, which is how the constructor gets it.
	 */
	private JScrollBar getScrollBar()
	{
		if (scrollBar == null)
		{
			return new JScrollBar(JScrollBar.VERTICAL, 0, 0, 0, 0);
		}
		return scrollBar;
	}

	/**
	 * Rows are stacked by preferred height first, then moved to match the current scroll value.
	 */
	private void addContentElements(final int componentCount)
	{
		for (int i = 0; i < componentCount; i++)
		{
			final LetterElement comp = new LetterElement(eventDispatcher, letterModel);
			final Dimension size = comp.getPreferredSize();
			comp.setBounds(0, 0 + (size.height * i + LETTER_ELEMENT_INSTANCE * i),
					contentPanel.getWidth(), 71);
			letterElementsList.add(comp);
			getContentPanel().add(comp);
		}
		final int value = scrollBar.getValue();
		setComponentLocation(value);
	}

	/**
	 * Needs injection to be done, since eventDispatcher is null in the constructor; it subscribes
	 * update() to LettersModelChanged.
	 */
	public void init()
	{
		getContentPanel().setPreferredSize(new Dimension(getWidth(), getHeight()));

		eventDispatcher.addListener(LettersModelChanged.class, new AppEventViewListener()
		{
			@Override
			public void handleAppEvent(final AppEvent appEvent)
			{
				update();
			}
		});
	}

	public JPanel getContentPanel()
	{
		return contentPanel;
	}

	private void setWaiting()
	{
		for (final LetterElement element : letterElementsList)
		{
			element.setDescriptionText(LOADING_STRING);
		}
	}

	public int getOffset(final int value)
	{
		return value / (71 + LETTER_ELEMENT_INSTANCE);
	}

	/**
	 * Only true has an effect: the rows are cleared and then given the loading text.
	 */
	public void showWaitDialog(final boolean show)
	{
		if (show)
		{
			clearContentElements();
			setWaiting();
		}
	}

	/**
	 * The null check keeps only one task pending. Each run clears the handle and schedules the
	 * next, so once started it keeps polling. A run refills the rows only when lastScrollTime is
	 * set and older than the delay, then resets it to -1.
	 */
	private void getContentOnScrollStop()
	{

		if (getScrooledContentTask != null)
		{
			return;
		}
		getScrooledContentTask = timer.schedule(new ClientTimerTask()
		{
			@Override
			protected void execute()
			{
				if (lastScrollTime != -1
						&& (System.currentTimeMillis() - lastScrollTime > GET_SCROLLED_DELAY))
				{
					fireScolledEvent();
					lastScrollTime = -1;
				}
				getScrooledContentTask = null;
				getContentOnScrollStop();
			}
		}, GET_SCROLLED_DELAY);
	}

	public void fireScolledEvent()
	{
		final int value = getScrollBar().getValue();
		setContentList(value);
	}
}
