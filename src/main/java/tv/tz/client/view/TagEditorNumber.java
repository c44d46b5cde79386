/*
 * Configures a text field for number tags in one of four input modes, chosen by the digit count
 * and the numbers-only flag, then converts between the field and the tag. With no fixed count, the
 * field either keeps only digits or accepts lists, ranges and an "из" total, rechecking the text
 * through textCorrect after each key and insert to set the mistake flag and the notice label. With
 * a fixed count, the field is either masked to that many digits or key-filtered with a length cap.
 * setValue pads stored values with zeros to the count, and getTag drops empty or zero numbers.
 */
package tv.tz.client.view;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.MaskFormatter;
import javax.swing.text.PlainDocument;

import tv.tz.catalog.content.filter.AbstractInfoField;

/**
 * Редактор тега для номера
 * 
 */
public class TagEditorNumber extends TagEditor {

	private boolean justNumbers;
	/**
	 * Zero means the length is not fixed; a positive value is the exact number of digits for the
	 * mask, or the cap on typed digits.
	 */
	private int quantity;

	public TagEditorNumber(int quant, boolean justNumbers, boolean fixedCount) {

		this.justNumbers = justNumbers;
		this.quantity = quant;
		// canBeEmpty is false here, so a positive count gets the key-filtered plain document
		// rather than the zero-filled mask.
		settings(justNumbers, false);
	}

	public TagEditorNumber(int quant, boolean justNumbers) {

		this.justNumbers = justNumbers;
		this.quantity = quant;

		settings(justNumbers, true);
	}

	private void settings(boolean isLimitedNumber, boolean canBeEmpty) {
		if (quantity == 0) {
			if (isLimitedNumber) {

				tagValueTextBox.setDocument(new PlainDocument() {
					public void insertString(int offset, String str,
							AttributeSet attr) throws BadLocationException {
						if (str == null) {
							return;
						}
						int strLength = str.length();
						StringBuilder tempStr = new StringBuilder();
						for (int i = 0; i < strLength; i++) {
							char a = str.charAt(i);
							if (Character.isDigit(a)) {
								tempStr.append(a);
							}
						}
						str = tempStr.toString();
						strLength = str.length();
						if (strLength > 0) {
							int length = getLength();
							// Non-digits are stripped first. An insert goes in whole if the text
							// stays within 10 characters; otherwise the field is topped up to 9,
							// so with 5 digits present, pasting 7 more adds only 4.
							if (length + strLength <= 10) {
								super.insertString(offset, str, attr);
							} else if (length < 9) {
								super.insertString(offset,
										str.substring(0,
												9 - length), attr);
							}
						}

					}

				});
			} else {
				tagValueTextBox.addKeyListener(new KeyAdapter() {
					public void keyTyped(KeyEvent e) {

						char a = e.getKeyChar();
						String text = tagValueTextBox.getText();
						
						// Allows only digits, commas, hyphens and spaces, with no doubled space
						// and no leading space or hyphen; after a comma or a trailing hyphen, only
						// a digit or a space is allowed.
						if (!Character.isDigit(a) && ',' != a && '-' != a&& !Character.isSpaceChar(a))
							e.consume();
						if (Character.isSpaceChar(a) && text.endsWith(" "))
							e.consume();
						if (text.length() == 0  && (Character.isSpaceChar(a) || '-' == a))
							e.consume();
						if(text.trim().endsWith(",")){
							if(!Character.isDigit(a) && !Character.isSpaceChar(a))
								e.consume();
						}else if (text.endsWith("-")){
							if(!Character.isDigit(a) && !Character.isSpaceChar(a))
								e.consume();
						}else if (text.contains("-")){		
							if(!Character.isDigit(a) && !Character.isSpaceChar(a) && ',' != a)
								if(text.endsWith("-"))
									e.consume();
						}else if(!Character.isDigit(a) && !Character.isSpaceChar(a) && '-' != a && ',' != a)
							e.consume();
						textCorrect();
					}
				});
				tagValueTextBox.setDocument(new PlainDocument() {

					public void insertString(int offset, String str,
							AttributeSet attr) throws BadLocationException {
						if (str == null) {
							return;
						}
						int length = getLength();
						int strLength = str.length();
						// Uses the same top-up rule as the digit mode, but at 70 and 69 characters
						// and without stripping any characters.
						if (length + strLength <= 70)
							super.insertString(offset, str, attr);
						else if (length < 69)
							super.insertString(offset,
									str.substring(0, 69 - length),
									attr);
						textCorrect();
					}
				});
			}
		} else {

			if (canBeEmpty) {
				tagValueTextBox.setFormatterFactory(new JFormattedTextField.AbstractFormatterFactory() {
							private MaskFormatter formatter = null;

							public JFormattedTextField.AbstractFormatter getFormatter(JFormattedTextField jft) {

								// Built on the first request and then kept. A count of 3 gives the
								// mask "###" with '0' placeholders, so unfilled positions show
								// zeros.
								if (formatter == null) {
									StringBuilder str = new StringBuilder();
									for (int i = 0; i < quantity; i++) {
										str.append("#");
									}
									try {
										formatter = new MaskFormatter(str.toString());
										formatter.setPlaceholderCharacter('0');
									} catch (ParseException e) {
										log.error("didn't create formatter");
									}
								}
								return formatter;
							}
						});
			} else {
				tagValueTextBox.addKeyListener(new KeyAdapter() {
					public void keyTyped(KeyEvent e) {
						char a = e.getKeyChar();
						if (!Character.isDigit(a))
							e.consume();
					}
				});

				tagValueTextBox.setDocument(new PlainDocument() {
					public void insertString(int offset, String str,
							AttributeSet attr) throws BadLocationException {
						if (str == null) {
							return;
						}

						int length = getLength();
						int strLength = str.length();
						// An insert that would push the text past the count is dropped whole
						// rather than truncated.
						if (length + strLength <= quantity) {
							super.insertString(offset, str, attr);
						}
						textCorrect();
					}
				});
			}
		}
	}

	protected void check() {
		String text = tagValueTextBox.getText();
		if (text.length() > quantity) {
			text = text.substring(0, quantity);
		}
	}
	
	protected boolean textCorrect(){
		
		boolean another = false;
		String text = tagValueTextBox.getText();
		// Accepts "N" or "N из M": "3 из 10" passes, while "3 из", "из 10" and a non-numeric total
		// are flagged. The mark only shows when isCheckValue() is true.
		String[] splitText = text.split("из");
		
		int length = splitText.length;
		if (text.contains("из") && (length == 1))
			another = true;
			else {	
				if(length > 1) {
					String first = splitText[0].trim();
					if(first.isEmpty())
						another = true;
					else
						another = checkFirstPart(another, first);
					
						if(!another) {
							String second = splitText[1].trim();
							try {
								Integer.valueOf(second);
							} catch (Exception e){
								another = true;
							}
						}
				} else if (length == 1 && !another) {
					another = checkFirstPart(another, text);
				} 
			}
			
			if(another && isCheckValue()) {
				noticeLabel.setText("Неверно");
				noticeLabel.setVisible(true);
				mistake = true;
				return false;
			} else {
				noticeLabel.setVisible(false);
				mistake = false;
				return true;
			}
	}
	
	private boolean checkFirstPart(boolean another, String text) {
		// Flags a hyphen with nothing after it, an empty start, a start above the end such as
		// "5-2", or a lone value of 0. Numbers that fail to parse leave the flag unchanged.
		String[] range = text.split("-");
		String first = range[0].trim();
		int length = range.length;
		if(text.contains("-") && (length == 1)){
			another = true;
		} else {					


			if(length > 1){
				if(first.isEmpty())
					another = true;
				else {
					try {
						Integer value1 = Integer.valueOf(first);
						String second = range[1].trim();
						Integer value2 = Integer.valueOf(second);
						if(value1 > value2) {
							another = true;
						}
					} catch (Exception e){
					}
				}
			} else {
				if(length == 1){
					try {
						Integer value1 = Integer.valueOf(first);
						if (value1 == 0){
							another = true;
						}
					} catch (Exception e){
					}
				} 
			}
		}
		
		return another;
	}

	public void setValue(String value) {

		if (value != null) {
			tagValueTextBox.setText(String.valueOf(value));
		}
	}

	public String getValue(){
		return tagValueTextBox.getText();
	}
	
	@Override
	public void setValue(AbstractInfoField valueTag) {

		String text = valueTag.getValue();
		if (text == null || text.isEmpty()) {
			return;
		}
		if (quantity == 0) {
			tagValueTextBox.setText(text);
			return;
		} else {
			// With a count of 3, "7" becomes "007"; longer or non-numeric values leave the field
			// untouched.
			if (text.length() <= quantity) {
				StringBuilder str = new StringBuilder();
				for (int i = 0; i < quantity - text.length(); i++) {
					str.append("0");
				}
				str.append(text);
				try {
					String string = str.toString();
					new Integer(string);
					tagValueTextBox.setText(string);
					return;
				} catch (Exception e) {
					return;
				}
			} else
				return;
		}
	}

	@Override
	public AbstractInfoField getTag() {

		String text = tagValueTextBox.getText();
		if(!"".equals(text)){
			if (!justNumbers) {
				tag.setValue(text);
				return tag;
			}

			// Unparsable text and zero both leave value at 0, so they return null; "007" is stored
			// as "7".
			int value = 0;
			try {
				value = Integer.valueOf(text);
			} catch (Exception e) {
			}

			if (value != 0) {
				tag.setValue(value + "");
				return tag;
			}
		}
		return null;
	}

	@Override
	public void setToolTipText(String text) {
		tagValueTextBox.setToolTipText(text);
		typeNameLabel.setToolTipText(text);
	}

	public void setWidth(int fieldWidth) {
		// Height is fixed at 25 pixels; only the width follows the argument.
		Dimension dimension = new Dimension(fieldWidth, 25);
		setPreferredSize(dimension);
		setMinimumSize(dimension);
		setSize(dimension);
	}
}
