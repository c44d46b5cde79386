/*
 * The userObject goes to DefaultMutableTreeNode and is what the tree shows. data is a separate
 * field, null until setData, which TreeCheckBox.getSelectedValues reads back.
 */
package tv.tz.client.view.catalog.tree;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node that carries, besides what it shows, the data it stands for.
 */
public class MainDefaultMutableTreeNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = -6187283525425545112L;

	private Object data;

	public MainDefaultMutableTreeNode(Object userObject) {
		super(userObject);
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
