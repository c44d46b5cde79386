/*
 * Check box used as a tree node's user object, with 1-pixel margins and black text. The
 * no-argument form starts with empty text and unchecked.
 */
package tv.tz.client.view.catalog.tree;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JCheckBox;

class TreeNodeCheckBox extends JCheckBox {
	private static final long serialVersionUID = 2902371355513490445L;

	public TreeNodeCheckBox() {
		this("", false);
	}

	public TreeNodeCheckBox(String text, boolean selected) {
		this(text, null, selected);
	}

	public TreeNodeCheckBox(String text, Icon icon, boolean selected) {
		super(text, icon, selected);
		setMargin(new Insets(1, 1, 1, 1));
		setForeground(Color.black);
	}
}
