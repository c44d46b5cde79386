/*
 * Builds a TreeCheckBox that wants 1 to 2 checked genres and hangs three unchecked genre nodes,
 * each with its own data, under a root that has no box. It clicks rows by dispatching mouse
 * presses and collects the boolean that the tree reports after each change. It then checks both
 * the sequence of reports and the data of the nodes left checked.
 */
package tv.tz.client.view.catalog.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.tree.DefaultTreeModel;

import org.junit.jupiter.api.Test;

/**
 * The genre tree of the add-content dialog: clicking boxes reports whether the number of checked
 * genres is within min..max, and the checked nodes give their data back. Mouse handling of JTree
 * needs a display (xvfb-run).
 */
class TreeCheckBoxTest {

	/**
	 * Presses inside the row's bounds, 3 px from its left edge and halfway down. Only
	 * MOUSE_PRESSED is dispatched; the test counts on a press alone toggling the box.
	 */
	private static void click(TreeCheckBox tree, int row) {
		Rectangle bounds = tree.getRowBounds(row);
		tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				InputEvent.BUTTON1_DOWN_MASK, bounds.x + 3, bounds.y + bounds.height / 2, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	void reportsWhetherCheckedCountIsWithinMinMax() {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		List<Boolean> reports = new ArrayList<Boolean>();
		// Min 1 and max 2; each report is appended to the list, so the test sees every report in
		// order.
		TreeCheckBox tree = new TreeCheckBox(1, 2, reports::add);
		MainDefaultMutableTreeNode root = new MainDefaultMutableTreeNode("Жанры");
		for (String name : Arrays.asList("Драма", "Комедия", "Ужасы")) {
			MainDefaultMutableTreeNode node = new MainDefaultMutableTreeNode(new TreeNodeCheckBox(name, false));
			node.setData(name + "-item");
			root.add(node);
		}
		DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
		model.setRoot(root);
		// After setRoot the model is reloaded and the tree is given a size, so that getRowBounds
		// can locate the rows for click.
		model.reload(root);
		tree.setSize(300, 300);

		click(tree, 1); // 1 checked
		click(tree, 2); // 2 checked
		click(tree, 3); // 3 checked: above max
		click(tree, 3); // back to 2
		click(tree, 1); // 1
		click(tree, 2); // 0: below min
		click(tree, 0); // the root holds no box: nothing happens

		// Seven clicks give six reports, because the click on the root adds none. A count of 1 or
		// 2 reports true; counts of 3 and 0 report false.
		assertEquals(Arrays.asList(true, true, false, true, true, false), reports);
		click(tree, 3);
		click(tree, 1);
		// Row 3 is checked before row 1, yet the data come back in row order.
		assertEquals(Arrays.asList("Драма-item", "Ужасы-item"), tree.getSelectedValues());
	}
}
