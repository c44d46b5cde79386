/*
 * Replaces the one-line value field with a wrapped, scrolling text area inside a white panel, used
 * either for free description text or for a numbered track list with one track per line. The base
 * constructor calls the overridden createValueField, so the area exists before this constructor
 * sets the mode flag and the outer scroll pane. In track mode setValue turns semicolon-separated
 * text into lines and getTag joins the lines back with semicolons; in description mode the text is
 * HTML-unescaped on load and HTML-escaped on read. A wheel turn at either end of the inner scroll,
 * or when it has no scrollbar, moves the outer scroll pane instead.
 */
package tv.tz.client.view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.apache.commons.lang3.StringEscapeUtils;

import tv.tz.catalog.content.filter.AbstractInfoField;

public class TagEditorDescription extends TagEditor {
	
	protected JTextArea tagValueDescription;
	/**
	 * True for description text, false for the numbered track list; the document reads it at each
	 * insert.
	 */
	protected boolean	description;
	protected JScrollPane mainScrollPane;
	
	public TagEditorDescription(JScrollPane scrollPanel, boolean description) {
		super();

		this.description = description;
		this.mainScrollPane = scrollPanel;
		
		// Track mode puts "1. " into an empty area on focus and removes it again on focus loss if
		// nothing more was typed.
		if(!this.description) {
			tagValueDescription.addFocusListener(new FocusListener() {

				@Override
				public void focusLost(FocusEvent e) {
					if(tagValueDescription.getText().equals("1. ")) {
						tagValueDescription.setText("");
					}
				}

				@Override
				public void focusGained(FocusEvent e) {
					if (tagValueDescription.getText().equals("")) {
						tagValueDescription.setText("1. ");
					}
				}
			});
			noticeLabel.setForeground(new Color(0x969696));
			noticeLabel.setText("для каждого трека новая строка");
			noticeLabel.setVisible(true);
		}
		
		tagValueDescription.setLineWrap(true);
		tagValueDescription.setWrapStyleWord(true);
		
	}

	@Override
	protected void createValueField() {
		tagValueDescription = new JTextArea();
		tagValueDescription.setText("");
		tagValueDescription.setColumns(10);
		GridBagConstraints gbc_txtTagvalue = new GridBagConstraints();
		gbc_txtTagvalue.weightx = 10;
		gbc_txtTagvalue.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtTagvalue.gridx = 0;
		gbc_txtTagvalue.gridy = 1;
		gbc_txtTagvalue.insets = new Insets(0, 5, 5, 0);
		gbc_txtTagvalue.anchor = GridBagConstraints.WEST;
		tagValueDescription.setFont(font);
		tagValueDescription.setDocument(new PlainDocument() {

			@Override
			public void insertString(int offset, String str, AttributeSet attr)
					throws BadLocationException {
				if (str == null) {
					return;
				}
				int length = getLength();

				// Nothing is inserted once the length reaches 4000. In track mode a newline first
				// inserts the next number at the offset, then the newline goes in at that same
				// offset ahead of it, so the number starts the new line; e.g. with two lines,
				// Enter adds "3. " on a third line.
				if (length < 4000) {
					if (!TagEditorDescription.this.description) {
						if (str.equals("\n")) {
							insertString(
									offset,
									(tagValueDescription.getLineCount() + 1) + ". ",
									attr);
						}
					}
					int strLength = str.length();

					if (length + strLength <= 4000) {
						super.insertString(offset, str, attr);
					} else {
						int size = 3999 - length;
						if (size > 0) {
							super.insertString(offset, str.substring(0, size),
									attr);
						}
					}
				}
			}
		});
		
		final JScrollPane scrollText = new JScrollPane(tagValueDescription,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollText.getVerticalScrollBar().setName("ScrollBar.White");
		scrollText.setOpaque(false);
		scrollText.getViewport().setOpaque(false);
		Dimension dimension = new Dimension(10, 90);
		scrollText.setPreferredSize(dimension);
		scrollText.setSize(dimension);
		scrollText.addMouseWheelListener(new MouseWheelListener() {

			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				int direction = e.getWheelRotation();
				JScrollBar scroll = scrollText.getVerticalScrollBar();
				// if no scroller displayed -> scroll main panel
				if (!scroll.isVisible()) {
					moveMainScroll(direction);
				} else {
					// jScrollPane has scroller
					int currentValue = scroll.getValue();
					// The bottom is reached when the value equals the maximum minus the bar's
					// height.
					int maximum = scroll.getMaximum() - scroll.getHeight();
					if (direction > 0 && currentValue == maximum) { // mouse wheel down
																	// scroll main panel
						moveMainScroll(direction);
					} else if (direction < 0 && currentValue == 0) { // mouse wheel up
						// scroll main panel
						moveMainScroll(direction);
					}
				}
			}
			// Moves the outer bar by half the inner pane's preferred height, 45 pixels per notch
			// with the 90-pixel height set above.
			private void moveMainScroll(int direction) {
				double scroll = scrollText.getPreferredSize().getHeight();
				double value = mainScrollPane.getVerticalScrollBar()
						.getValue() + direction * (scroll / 2.0);
				mainScrollPane.getVerticalScrollBar().setValue(
						(int) value);
			}
		});
		JPanel panelWhite = new JPanel();
		panelWhite.setName("TextField.White");
		panelWhite.setLayout(new GridBagLayout());
		panelWhite.add(scrollText, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
						GridBagConstraints.NORTH,
						GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0,
						0));
		add(panelWhite, gbc_txtTagvalue);
		
	}
	
	@Override
	public void setValue(AbstractInfoField valueTag) {
		String text = valueTag.getValue();
		if(text != null && !text.isEmpty()) {
			// список треков
			if(!description) {	
				// E.g. "a;b;c" becomes three lines; the early return skips HTML unescaping, and no
				// listener is fired in either mode.
				String [] tracks =  text.split(";");
				StringBuilder str = new StringBuilder();
				int length = tracks.length;
				for (int i = 0; i < length; i++) {
					str.append(tracks[i]);
					if (i < length - 1) {
						str.append("\n");
					}
				}
				tagValueDescription.setText(str.toString());
				return;
			}
			
			text = StringEscapeUtils.unescapeHtml4(text);
			tagValueDescription.setText(text);
		}
	}
	
	@Override
	public AbstractInfoField getTag() {
		// A disabled area returns the tag as it stands rather than null; an enabled but blank area
		// gives null.
		if(tagValueDescription.isEnabled()) {	
			String text = tagValueDescription.getText().trim();
			if(text == null || text.isEmpty())
				return null;
			
			// список треков
			if(!description){	
				// E.g. lines "1. a" and "2. b" give "1. a;2. b".
				String [] tracks =  text.split("\n");
				StringBuilder str = new StringBuilder();
				int length = tracks.length;
				for (int i = 0; i < length; i++) {
					str.append(tracks[i]);
					if (i < length - 1) {
						str.append(";");
					}
				}
				tag.setValue(str.toString());
			}else {
				tag.setValue(StringEscapeUtils.escapeHtml4(text));
			}
		}
		return tag;
	}
	
	@Override
	public void setEnabled(boolean value) {
		if(tagValueDescription != null) {
			tagValueDescription.setEnabled(value);
			tagValueDescription.setName("TextField.Grey");
		}
	}
	
	@Override
	protected boolean isCheckValue() {
		return tagValueDescription.isEnabled();
	}
}
