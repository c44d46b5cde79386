/*
 * Prototype-scoped sort control made of a "Сортировать" label button and a choice button that
 * shows the current sort name. Pressing the choice button opens a SelectorDialog of
 * SortContentEnum names, chosen by whether the content type counts as movie-like. Picking an entry
 * updates the button text and reports the name through FilterListener.chosenValue. init must run
 * before any selection, because the listener is only set there, and it also shows DATE as the
 * default. update later changes the content type and the displayed sort.
 */
package tv.tz.client.view.filter;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.springframework.context.annotation.Scope;

import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.model.SortContentEnum;
import tv.tz.client.MainView;
import tv.tz.client.view.HelvFont;
import tv.tz.client.view.MyButton;

@Named
@Scope(value = "prototype")
public class TagFilterSort extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Latest sort popup; it is hidden before a new one replaces it, so repeated presses do not
	 * stack dialogs.
	 */
	protected SelectorDialog<String> valueSelector;
	private ContentTypeEnum contentType;
	private FilterListener listener;

	@Inject
	private MainView mainView;

	protected MyButton filter;
	protected MyButton nameButton;
	protected Font font = HelvFont.NORMAL.getFont(12);
	protected FilterPanelListener filterPanelListener;

	public TagFilterSort() {
		super();
		this.nameButton = new MyButton("");
		this.nameButton.setName("Button.CloseFilter");
		this.nameButton.setFont(this.font);
		this.filter = new MyButton("");
		this.filter.setName("Button.Choice");
		this.filter.setFont(this.font);
		// The popup opens on mouse press at the pointer's screen position, not on a button action
		// event.
		this.filter.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent event) {
					openChoice(event.getXOnScreen(), event.getYOnScreen());
				}
			});
		// The label button has an empty action, so clicking it does nothing.
		this.nameButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {

				}
			});
		this.nameButton.setText("Сортировать");
		this.nameButton.setFont(this.font);
		this.nameButton.setPreferredSize(new Dimension(100, 21));
		this.filter.setPreferredSize(new Dimension(200, 21));
		this.filter.setHorizontalTextPosition(SwingConstants.LEFT);
		this.filter.setHorizontalAlignment(SwingConstants.LEFT);
		addButtons();
		setPreferredSize(new Dimension(300, 21));
		setMinimumSize(new Dimension(300, 21));
	}

	protected void addButtons() {
		// The constructor calls this protected hook, so a subclass can replace the layout and
		// button arrangement.
		this.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 2));
		this.add(this.nameButton);
		this.add(this.filter);
	}

	public void init(ContentTypeEnum contentType, FilterListener actionListener) {
		this.contentType = contentType;
		this.listener = actionListener;
		// Until update is called, the button shows the DATE sort name.
		this.filter.setText(SortContentEnum.DATE.getName());
	}

	public void update(ContentTypeEnum contentType, SortContentEnum sortEnum) {
		this.contentType = contentType;
		this.filter.setText(sortEnum.getName());
	}

	protected void openChoice(int x, int y) {
		if (this.valueSelector != null) {
			this.valueSelector.removeAll();
			this.valueSelector.setVisible(false);
		}
		ArrayList<Selectable<String>> values = new ArrayList<Selectable<String>>();
		List<String> tempValues = new LinkedList<String>();
		// MOVIES, SERIALS and MULTS list the sorts flagged isMovieEnabled. Every other content
		// type, including null, lists those flagged isOtherEnabled.
		boolean moviesEnabled = ContentTypeEnum.MOVIES == this.contentType || ContentTypeEnum.SERIALS == this.contentType || ContentTypeEnum.MULTS == this.contentType;
		if (moviesEnabled) {
			for (SortContentEnum sort : SortContentEnum.values()) {
				if (sort.isMovieEnabled()) {
					tempValues.add(sort.getName());
				}
			}
		} else {
			for (SortContentEnum sort : SortContentEnum.values()) {
				if (sort.isOtherEnabled()) {
					tempValues.add(sort.getName());
				}
			}
		}
		// Seven is the floor on the longest name length, used for width as in the other popups.
		int maxWidth = 7;
		for (final String value : tempValues) {
			int length = value.length();
			if (length > maxWidth) {
				maxWidth = length;
			}
			values.add(new Selectable<String>(value) {
					@Override
					public String getDisplayValue() {
						return value;
					}
				});
		}
		this.valueSelector = new SelectorDialog<String>(this.mainView, values) {
				@Override
				protected void onValueSelect(String value) {
					// The button text changes before the listener is told, so a listener that
					// reads the button sees the new sort.
					TagFilterSort.this.filter.setText(value);
					TagFilterSort.this.listener.chosenValue(value);
				}
			};
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		double widthScreen = screenSize.getWidth();
		double heightScreen = screenSize.getHeight() - 35;
		int xOnScreen = x;
		int yOnScreen = y;
		int width = maxWidth * 6 + 55;
		int maxOnScreen = 15;
		// Height is 16 pixels per row, capped at 15 rows, plus 45. For example, four sorts whose
		// longest name is 14 characters give width 14*6+55 = 139 and height 4*16+45 = 109.
		int height = Math.min(values.size(), maxOnScreen) * 16 + 45;
		if (xOnScreen + width > widthScreen) {
			// Both axes are clamped so the popup stays on screen, keeping 35 pixels free at the
			// bottom.
			xOnScreen = (int) (widthScreen - width - 1);
		}
		if (yOnScreen + height > heightScreen) {
			yOnScreen = (int) (heightScreen - height);
		}
		this.valueSelector.setBounds(xOnScreen, yOnScreen, width, height);
		this.valueSelector.setVisible(true);
	}
}
