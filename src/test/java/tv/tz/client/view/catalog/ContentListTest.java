/*
 * Starts the client context in a temporary home, shows the online catalog's list in a frame and
 * resizes the frame until the list's content panel is 663 px high. It then fills the catalog with
 * 35 anthology entries, scrolls the list to its end and checks that the row holding the last entry
 * ends exactly at the panel's bottom edge. Each Swing step runs through invokeAndWait, so every
 * step sees the layout the one before it left. user.home is read before the context starts and
 * written back at the end, whatever the context did to it.
 */
package tv.tz.client.view.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tv.tz.client.MainStartTest;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.model.Model;
import tv.tz.client.model.catalog.CatalogModel;
import tv.tz.client.model.catalog.CatalogModelType;
import tv.tz.util.AplicationContextHolder;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.common.AnthologyTypeModelLoader;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.model.TypeModel;

/**
 * Job 8: the online list, scrolled to its end, shows its last entry, at a list height whose
 * rows do not end on a row boundary. Needs a display (xvfb-run).
 */
class ContentListTest {
	/**
	 * Far more entries than the six and a bit rows the panel shows, so the list has to scroll; the
	 * same number is the filter's total and sets the last entry's index, 34.
	 */
	private static final int ENTRIES = 35;

	@TempDir
	Path home;

	@Test
	void theLastEntryShowsAtTheEndOfTheList() throws Exception {
		// Skipped rather than failed where there is no display, since the frame cannot be shown
		// headless.
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		String userHome = System.getProperty("user.home");
		MainStartTest.startContext(home);
		JFrame frame = new JFrame();
		try {
			// Controller.run loads the dictionaries before it inits the catalogs
			AplicationContextHolder.getBean(AnthologyTypeModelLoader.class).load(AplicationContextHolder.getBean(TypeModel.class));
			// The catalog model is initialised before the list, because the list's init takes that
			// model.
			CatalogModel catalogModel = AplicationContextHolder.getBean(Model.class).getOnlineCatalog();
			catalogModel.init(CatalogModelType.CATALOG);
			ContentList list = AplicationContextHolder.getBean(ContentList.class);
			list.init(catalogModel);
			SwingUtilities.invokeAndWait(() -> {
				frame.add(list);
				// 700 px is only a starting height; the next step measures the panel this height
				// produced.
				frame.setSize(600, 700);
				frame.setVisible(true);
			});
			// a 663 px panel: six rows and three pixels of a seventh
			SwingUtilities.invokeAndWait(() -> frame.setSize(600, 700 + 663 - list.getContentPanel().getHeight()));
			// Validating lays the frame out again at its new size, so the panel already has its
			// 663 px before any entries arrive.
			SwingUtilities.invokeAndWait(frame::validate);

			// held here: the model keeps only weak references
			List<MiniAnthologyModel> entries = new ArrayList<MiniAnthologyModel>();
			// Ids start at 1, so ids and names run from 1 to 35, and the entry at index 34 has id
			// 35.
			for (long id = 1; id <= ENTRIES; id++) {
				MiniAnthologyModel entry = AplicationContextHolder.getBean(MiniAnthologyModel.class);
				Item anthology = new Item(id);
				anthology.setTypeId(ItemTypeEnum.ANTHOLOGY.getId());
				anthology.addProperty(new ItemProperty(anthology, ItemPropertyTypeEnum.NAME.getId(), "Фильм " + id));
				anthology.addProperty(new ItemProperty(anthology, ItemPropertyTypeEnum.CONTENT_TYPE.getId(), "0"));
				// The entry holds its anthology item and carries the same id as its anthology id.
				entry.getItems().add(anthology);
				entry.setAnthologyId(id);
				entries.add(entry);
			}
			// as OnlineCatalogController.processContent stores a page
			catalogModel.getContentFilter().setTotal(ENTRIES);
			catalogModel.addContent(0, entries);
			catalogModel.fireChanged();
			// after the list's update and the bar's range, both run on the event thread
			SwingUtilities.invokeAndWait(() -> {
			});
			// The empty task before this one returns only after the events fireChanged queued have
			// run, so the bar's maximum read here already covers all 35 rows.
			SwingUtilities.invokeAndWait(() -> {
				// The bar is taken as child 1 of the panel's parent; if that child's order
				// changes, this cast fails. Setting the value to the maximum scrolls to the end,
				// because JScrollBar clamps the value to the maximum minus the visible extent.
				JScrollBar bar = (JScrollBar) list.getContentPanel().getParent().getComponent(1);
				bar.setValue(bar.getMaximum());
			});

			MiniAnthologyModel last = entries.get(ENTRIES - 1);
			Component row = null;
			// Every child of the panel is cast to ContentElement. The entry is matched by
			// identity, because the rows hold the same objects that the test keeps in entries.
			for (Component component : list.getContentPanel().getComponents()) {
				if (((ContentElement) component).getCurrentMiniAnthologyModel() == last) {
					row = component;
				}
			}
			assertNotNull(row, "no row holds the last entry");
			int height = list.getContentPanel().getHeight();
			// The panel is six 110 px rows and 3 px high, so a last row that is fully shown and
			// ends the list sits at y 553 (663 - 110).
			assertEquals(height, row.getY() + row.getHeight(), "the last entry's row at y " + row.getY() + " ends the " + height + " px list");
		} finally {
			// The frame is disposed on the event thread before the context it displays is closed.
			SwingUtilities.invokeAndWait(frame::dispose);
			MainStartTest.closeContext();
			System.setProperty("user.home", userHome);
		}
	}
}
