/*
 * Holds one field's settings for a subscription dialog. The setters keep the objects as given, so
 * the value list is shared with whoever passed it. setSelectedValuesToLabel is the only behaviour,
 * and it needs setValuelabel to have run first.
 */
package tv.tz.client.view;

import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JLabel;

import tv.tz.catalog.content.filter.AbstractInfoField;

/**
 * One field of a subscription dialog: the field, the values chosen for it and the labels that
 * show them.
 */
public class ShareSubscriptionParams {

	private AbstractInfoField tagType;
	private List<String> selectedValues;
	private JLabel iconLabel;
	private JEditorPane valuelabel;

	public AbstractInfoField getTagType() {
		return tagType;
	}

	public void setTagType(AbstractInfoField tagType) {
		this.tagType = tagType;
	}

	public List<String> getSelectedValues() {
		return selectedValues;
	}

	public void setSelectedValues(List<String> selectedValues) {
		this.selectedValues = selectedValues;
	}

	public JLabel getIconLabel() {
		return iconLabel;
	}

	public void setIconLabel(JLabel iconLabel) {
		this.iconLabel = iconLabel;
	}

	public JEditorPane getValuelabel() {
		return valuelabel;
	}

	public void setValuelabel(JEditorPane valuelabel) {
		this.valuelabel = valuelabel;
	}

	/**
	 * Shows the chosen values, separated by commas, in the value label.
	 */
	public void setSelectedValuesToLabel() {
		// For ["a", "b", "c"] this gives "<html>a, b, c</html>"; a null or empty list gives
		// "<html></html>".
		StringBuilder text = new StringBuilder();
		if (selectedValues != null) {
			for (String value : selectedValues) {
				// The separator goes only before the second and later values.
				if (text.length() > 0) {
					text.append(", ");
				}
				text.append(value);
			}
		}
		valuelabel.setText("<html>" + text + "</html>");
	}
}
