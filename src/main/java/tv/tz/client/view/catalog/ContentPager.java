/*
 * Builds a strip holding one button that asks for the next page of catalog content, or an empty
 * zero-size panel when the model's pager has no total (-1) or nothing more to show. Pressing the
 * button fires a RequestContentEvent through the dispatcher with the offset just past the current
 * page.
 */
package tv.tz.client.view.catalog;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.content.model.Pager;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.catalog.RequestContentEvent;
import tv.tz.client.model.catalog.CatalogModel;
import tv.tz.client.view.PTSansFont;

public class ContentPager extends JPanel {

	private static final Logger log = LoggerFactory.getLogger(ContentPager.class);

	private EventDispatcher eventDispatcher;
	private Pager pager;
	private CatalogModel catalogModel;
	private Font font;

	public ContentPager(EventDispatcher eventDispatcher,
						CatalogModel catalogModel) {
		this.eventDispatcher = eventDispatcher;
		this.catalogModel = catalogModel;
		// The pager is read once here, so both the visibility choice and the button's offset
		// reflect the filter at construction; a new page state needs a new ContentPager.
		this.pager = catalogModel.getContentFilter();
		this.font = PTSansFont.REGULAR.getFont(13);


		if (pager.getTotal() != -1 && pager.haveMore()) {
			Dimension dimensionPanel = new Dimension(120, 35);
			setPreferredSize(dimensionPanel);
			setSize(dimensionPanel);
			setLayout(new GridBagLayout());
			 createPanel();
		} else {
			// Zero size leaves no gap in the surrounding layout when there is no next page.
			Dimension dimensionPanel = new Dimension(0, 0);
			setPreferredSize(dimensionPanel);
			setSize(dimensionPanel);
		}
	}

	private void fireEvent(int offset) {
		RequestContentEvent event = new RequestContentEvent(this, catalogModel, offset);
		this.eventDispatcher.fireEvent(event);
	}

	private void createPanel() {
		JPanel panelLeft = new JPanel();
		panelLeft.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 2));
		// The next page starts after the current one: offset 40 and limit 20 give 60.
		addPageButton(panelLeft, "Показать еще", pager.getOffset() + pager.getLimit());
		add(panelLeft, new GridBagConstraints(0, 0, 1, 1, 0.5d, 1d,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0,
				0));
	}

	private void addLabel(JPanel panelRight, String text) {
		JLabel label = new JLabel(text);
		label.setFont(font);
		panelRight.add(label);
	}

	private void addPageButton(JPanel panelLeft, String text, final int offset) {
		final JButton buttonLeft = new JButton(text);
		buttonLeft.setName("Button.Black");
		buttonLeft.setFont(font);

		buttonLeft.addMouseListener(new MouseAdapter() {
			// The request fires on press, not click, so it is sent even if the pointer leaves the
			// button before release.
			@Override
			public void mousePressed(MouseEvent e) {
				fireEvent(offset);
			}
		});
		panelLeft.add(buttonLeft);
	}
}
