/*
 * Shows every poll from the Model, one below another, in a vertically scrolling view inside a
 * singleton panel. On each VotingsListChangedEvent it either keeps or resets the scroll position,
 * then rebuilds the list: a heading panel, one VotingElement per poll and a closing panel, or a
 * single label when there are no polls. countSize recomputes the list's preferred size from the
 * main view's width after every rebuild and whenever the scroll pane is resized. The saved scroll
 * position is then restored on a later pass of the event queue.
 */
package tv.tz.client.view.newspage;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import tv.tz.client.MainView;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventViewListener;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.VotingsListChangedEvent;
import tv.tz.client.model.Model;
import tv.tz.client.model.VotingModel;
import tv.tz.client.view.PTSansFont;

@Named
@Singleton
public class VotingsPanel extends PanelForNewsContent {

	private static final long serialVersionUID = 2514690216796575933L;

	@Inject
	private EventDispatcher eventDispatcher;
	@Inject
	private MainView mainView;

	@Inject
	private Model model;

	private JPanel panel;
	private JScrollPane scrollPane;
	/**
	 * This is the vertical scroll value to restore after a rebuild; the event listener sets it
	 * before calling update.
	 */
	private int scrollPosition = 0;
	private JLabel emptyLabel;

	private JPanel mainPanel;

	private JTextPane firstLabel;
	private JTextPane lastLabel;

	private JPanel firstPanel;
	private JPanel lastPanel;

	public VotingsPanel() {
		Dimension dimension = new Dimension(888, 350);
		setPreferredSize(dimension);
		setLayout(new GridBagLayout());
		setName("Panel.Grey");
		mainPanel = new JPanel();
		mainPanel.setLayout(new GridBagLayout());
		scrollPane = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.getVerticalScrollBar().setName("ScrollBar.White");
		scrollPane.setViewportView(mainPanel);
		scrollPane.getVerticalScrollBar().setUnitIncrement(16);
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH,
				new Insets(2, 0, 1, 0), 0, 0));
		// Element heights depend on the available width, so every resize triggers a fresh size
		// calculation.
		scrollPane.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent arg0) {
				countSize();
			}
		});
		Font font = PTSansFont.BOLD.getFont(15);
		emptyLabel = new JLabel("Новых голосований нет");
		emptyLabel.setFont(PTSansFont.REGULAR.getFont(14));

		firstPanel = new JPanel();
		firstPanel.setLayout(new GridBagLayout());
		firstLabel = new JTextPane();
		firstLabel.setText("Уважаемые пользователи! Нам важно ваше мнение!");
		firstLabel.setFont(font);
		firstLabel.setMargin(new Insets(0, 0, 5, 0));
		firstPanel.add(firstLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		lastPanel = new JPanel();
		lastPanel.setLayout(new GridBagLayout());
		lastLabel = new JTextPane();
		lastLabel.setText("Благодарим за потраченное время! Мы сделаем Futuron лучше!");
		lastLabel.setFont(font);
		lastLabel.setMargin(new Insets(0, 0, 5, 0));
		lastPanel.add(lastLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
	}

	/**
	 * Registration runs after injection, because the injected dispatcher is not yet set while the
	 * constructor runs.
	 */
	@PostConstruct
	private void registerListener() {
		eventDispatcher.addListener(VotingsListChangedEvent.class, new AppEventViewListener() {
			@Override
			public void handleAppEvent(AppEvent appEvent) {
				VotingsListChangedEvent event = (VotingsListChangedEvent) appEvent;
				// The event decides whether the reader stays at the current place or returns to
				// the top.
				if (event.isSaveScrollPosition())
					scrollPosition = scrollPane.getVerticalScrollBar().getValue();
				else
					scrollPosition = 0;
				update();
			}
		});
	}

	public void update() {
		panel.removeAll();
		updateVotings();
	}

	public void updateVotings() {
		List<VotingModel> votingsList = model.getVotingsList();
		int size = votingsList.size();
		// Only one of emptyLabel and the list panel sits in mainPanel at a time; each branch takes
		// out the other before adding its own.
		if (size == 0) {
			try {
				mainPanel.remove(panel);
			} catch (Exception e) {
			}
			mainPanel.add(emptyLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
					GridBagConstraints.NONE, new Insets(0, 0, 45, 0), 0, 0));
			return;
		} else {
			try {
				mainPanel.remove(emptyLabel);
			} catch (Exception e) {
			}
			mainPanel.add(panel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.2, GridBagConstraints.NORTH,
					GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
		}
		panel.add(firstPanel);
		VotingElement votingElement;
		int index = 1;
		for (VotingModel votingModel : votingsList) {
			// Every poll except the last gets the line style, so a divider separates neighbouring
			// polls.
			votingElement = new VotingElement(votingModel, index != size, eventDispatcher);
			panel.add(votingElement);
			index++;
		}
		panel.add(lastPanel);
		countSize();

		// Setting the value is deferred so the scroll bar's range reflects the new content first.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				scrollPane.getVerticalScrollBar().setValue(scrollPosition);
			}
		});

	}

	/**
	 * There are two passes. The first sizes the list at the main view's width minus 40. The list
	 * is then laid out at a huge width to read its natural width, which is capped at the first
	 * width, and heights are computed again at that width. For example, a 928-pixel view gives
	 * 888; if the natural width is 700, the final heights are computed at 700.
	 */
	protected void countSize() {
		int width = mainView.getWidth() - 40;
		countHeight(width);

		int height = panel.getPreferredSize().height;
		panel.setPreferredSize(null);
		panel.setSize(new Dimension(32767, height));

		Dimension preferredSize = panel.getPreferredSize();
		int widthNew = new Double(preferredSize.getWidth()).intValue();
		if (widthNew > width)
			widthNew = width;
		countHeight(widthNew);
		repaint();
	}

	/**
	 * The height is 30 plus each child's height at the given width, and it is fixed as the list's
	 * preferred size so the scroll view sizes itself to it.
	 */
	protected void countHeight(int width) {
		int size = panel.getComponentCount();
		int height = 30;
		JComponent comp;

		if (size != 0) {
			int preferredSize;
			for (int i = 0; i < size; i++) {
				comp = (JComponent) panel.getComponent(i);
				preferredSize = getElementHeight(width, comp);

				height += preferredSize;
			}
		}
		panel.setPreferredSize(new Dimension(width, height));
	}

	/**
	 * A VotingElement uses its own estimate. Any other child reports its preferred height after
	 * being sized to this width, or 10 if that measurement throws.
	 */
	public int getElementHeight(int widthAnswer, JComponent comp) {
		comp.setPreferredSize(null);
		comp.setSize(new Dimension(widthAnswer, Short.MAX_VALUE));
		int heightAnswer;
		double heightElement;
		if (comp instanceof VotingElement) {
			VotingElement elem = (VotingElement) comp;
			return elem.getElementHeight(widthAnswer);
		} else {
			try {
				heightElement = comp.getPreferredSize().getHeight();
				heightAnswer = new Double(heightElement).intValue();
				return heightAnswer;
			} catch (Exception e) {
				return 10;
			}
		}
	}
}
