/*
 * Starts with an empty root, and the caller fills the model. A press anywhere on a node's row
 * toggles that node's TreeNodeCheckBox, asks the model to repaint the node, counts every checked
 * box in the tree again, and reports to the listener whether the count is within range. The
 * renderer returns the stored TreeNodeCheckBox itself, so its selected state is exactly what is
 * painted. getSelectedValues walks the same checked nodes but returns only the data of
 * MainDefaultMutableTreeNode ones.
 */
package tv.tz.client.view.catalog.tree;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Tree whose nodes hold TreeNodeCheckBox objects. A click on a node toggles its box, and after
 * every change the listener is told whether the number of checked boxes is within min..max.
 */
public class TreeCheckBox extends JTree {

	private static final long serialVersionUID = -4563123358718707011L;

	/**
	 * Both bounds are inclusive. With min 1 and max 3, a count of 0 gives false, 2 gives true and
	 * 4 gives false.
	 */
	private final int min;
	private final int max;
	private final TreeChekBoxListener listener;

	public TreeCheckBox(int min, int max, TreeChekBoxListener listener) {
		super(new DefaultTreeModel(new DefaultMutableTreeNode()));
		this.min = min;
		this.max = max;
		this.listener = listener;
		setCellRenderer(new CheckBoxRenderer());
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				TreePath path = getPathForLocation(e.getX(), e.getY());
				if (path != null) {
					toggle((DefaultMutableTreeNode) path.getLastPathComponent());
				}
			}
		});
	}

	private void toggle(DefaultMutableTreeNode node) {
		// Nodes without a check box, such as the empty root, ignore presses.
		if (!(node.getUserObject() instanceof TreeNodeCheckBox)) {
			return;
		}
		TreeNodeCheckBox checkBox = (TreeNodeCheckBox) node.getUserObject();
		checkBox.setSelected(!checkBox.isSelected());
		((DefaultTreeModel) getModel()).nodeChanged(node);
		int count = getCheckedNodes().size();
		// The listener hears after every toggle, even when validity did not change, but not when
		// the model is filled.
		listener.fireEvent(count >= min && count <= max);
	}

	private List<DefaultMutableTreeNode> getCheckedNodes() {
		List<DefaultMutableTreeNode> res = new ArrayList<DefaultMutableTreeNode>();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
		// The walk covers the whole tree, root included, on every call.
		Enumeration<?> nodes = root.preorderEnumeration();
		while (nodes.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
			if (node.getUserObject() instanceof TreeNodeCheckBox
					&& ((TreeNodeCheckBox) node.getUserObject()).isSelected()) {
				res.add(node);
			}
		}
		return res;
	}

	/**
	 * The data of the checked nodes, in tree order.
	 */
	public List<Object> getSelectedValues() {
		List<Object> res = new ArrayList<Object>();
		for (DefaultMutableTreeNode node : getCheckedNodes()) {
			// Checked nodes of another type count toward min and max but add no value here.
			if (node instanceof MainDefaultMutableTreeNode) {
				res.add(((MainDefaultMutableTreeNode) node).getData());
			}
		}
		return res;
	}

	/**
	 * Draws the node's own check box, with the text the tree gives for the node.
	 */
	private static class CheckBoxRenderer implements TreeCellRenderer {
		/**
		 * Used for nodes that hold no check box.
		 */
		private final TreeCellRenderer defaultRenderer = new javax.swing.tree.DefaultTreeCellRenderer();

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {
			Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
			if (userObject instanceof TreeNodeCheckBox) {
				TreeNodeCheckBox checkBox = (TreeNodeCheckBox) userObject;
				// The text comes from the tree's usual conversion of the node to text, and the
				// check box keeps it until the next paint.
				checkBox.setText(tree.convertValueToText(value, selected, expanded, leaf, row, hasFocus));
				// Non-opaque, so the tree's background shows behind the box; the tree's selection
				// highlight is not drawn for these rows.
				checkBox.setOpaque(false);
				checkBox.setFont(tree.getFont());
				return checkBox;
			}
			return defaultRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		}
	}
}
