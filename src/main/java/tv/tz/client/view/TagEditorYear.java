/*
 * Edits a four-digit year: a mask formatter limits the field to four digits, a key listener flags
 * out-of-range values, and setValue and getTag convert between the tag's string value and
 * zero-padded text. With anyYear set, any year above 0 is accepted; otherwise the year must lie
 * between minYear and maxYear inclusive.
 */
package tv.tz.client.view;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.MaskFormatter;

import tv.tz.catalog.content.filter.AbstractInfoField;

public class TagEditorYear extends TagEditor {

	private static final long serialVersionUID = -6539283631137118605L;
	private int maxYear;
	private int minYear;
	private boolean anyYear;

	public TagEditorYear(int yearMin, int yearMax, boolean any) {
		super();
		this.minYear = yearMin;
		this.anyYear = any;
		this.maxYear = yearMax;

		// The formatter is built on first request and cached; if the mask fails to parse, the
		// error is logged and null returned.
		tagValueTextBox.setFormatterFactory(new JFormattedTextField.AbstractFormatterFactory() {

			private MaskFormatter formatter = null;

			@Override
			public JFormattedTextField.AbstractFormatter getFormatter(JFormattedTextField jft) {
				if (formatter == null) {
					try {
						formatter = new MaskFormatter("####");
						// Unfilled mask positions show 0 instead of a blank.
						formatter.setPlaceholderCharacter('0');
					} catch (ParseException e) {
						log.error("didn't create formatter");
					}
				}
				return formatter;
			}
		});
		tagValueTextBox.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				String value = tagValueTextBox.getText();
				int year = Integer.valueOf(value);
				if (anyYear) {
					showMistake(year <= 0);
				} else {
					// Inclusive range: with minYear 1900 and maxYear 2020, 1900 passes and 2021
					// shows the notice.
					boolean rangeValue = (year >= TagEditorYear.this.minYear && year <= TagEditorYear.this.maxYear);
					showMistake(!rangeValue);
				}

			}

			private void showMistake(boolean show) {
				if (show) {
					noticeLabel.setText("Неверно");
					noticeLabel.setVisible(true);
					mistake = true;
				} else {
					noticeLabel.setVisible(false);
					mistake = false;
				}
			}
		});
	}

	@Override
	public void setValue(AbstractInfoField valueTag) {
		String text = valueTag.getValue();
		// Values over four characters are ignored and leave the field unchanged.
		if (text == null || text.isEmpty() || text.length() > 4) {
			return;
		}
		StringBuilder str = new StringBuilder();
		// Left-pads to four digits, so '985' becomes '0985'.
		for (int i = 0; i < 4 - text.length(); i++) {
			str.append("0");
		}
		str.append(text);
		try {
			String string = str.toString();
			// Parsing only checks the value; a non-numeric value sets the field to 0000.
			new Integer(string);
			tagValueTextBox.setText(string);
		} catch (Exception e) {
			tagValueTextBox.setText("0000");
		}
	}

	public AbstractInfoField getTag() {
		String value = tagValueTextBox.getText();
		Integer valueYear = Integer.valueOf(value);
		// A year of 0, as set for invalid input, yields null so no year is stored.
		if (valueYear != 0) {
			tag.setValue(valueYear + "");
		} else {
			return null;
		}
		return tag;
	}
}
