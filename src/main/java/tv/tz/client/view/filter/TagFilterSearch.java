/*
 * Single filter input for one tag type, with two modes. If the tag type carries a value list and
 * is not a person or organisation, the text field is read-only. Clicking it opens a multi-select
 * ChoiceCheckBox, whose confirmed choices are shown comma-joined, and a small close button clears
 * them. Otherwise the field takes free text, limited to at most four numeric characters for season
 * and year fields and to 4000 characters for everything else. When the field is empty it shows the
 * tag name in italics as a placeholder, and getTag treats that placeholder text as "no value".
 */
package tv.tz.client.view.filter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import tv.tz.catalog.content.filter.AbstractInfoField;
import tv.tz.catalog.content.model.TypeConstants;
import tv.tz.client.MainView;
import tv.tz.client.view.ButtonType;
import tv.tz.client.view.ChoiceCheckBox;
import tv.tz.client.view.DialogListener;
import tv.tz.client.view.FirstView;
import tv.tz.client.view.HelvFont;
import tv.tz.client.view.MyButton;
import tv.tz.client.view.PTSansFont;
import tv.tz.tools.AnthologyTools;

public class TagFilterSearch extends JPanel {

	private static final long serialVersionUID = 1L;

	protected AbstractInfoField tagType;
	private ChoiceCheckBox<String> valueSelector;
	/**
	 * Private copy of the tag type's value list. It is null in free-text mode, and that null is
	 * what selects free-text behaviour everywhere in the class.
	 */
	private List<String> valueSet;
	protected List<String> valueSetChosen = new LinkedList<String>(); // -- список выбранных значений
	protected Font font;
	protected MainView mainView;
	/**
	 * Longest value length, with a floor of 7; it drives the width of the choice popup.
	 */
	protected int maxLength;
	protected JTextField textField;
	protected MyButton closeSearchButton;

	public TagFilterSearch(MainView mainView, AbstractInfoField tagType, Integer widthField, final ActionListener actionListener) {

		super();

		this.mainView = mainView;
		this.tagType = tagType;

		int defaultWidthField = 258;
		// A null widthField falls back to 258 pixels.
		int fieldWidth = (widthField != null) ? widthField.intValue() : defaultWidthField;
		Dimension dimension = new Dimension(fieldWidth, 21);
		setPreferredSize(dimension);
		setMinimumSize(dimension);
		setSize(dimension);
		setName("Panel.Search");
		setLayout(null);
		this.textField = new JTextField();
		this.textField.setMargin(new Insets(4, 10, 1, 10));
		List<String> tagTypeSet = tagType.getValueSet();
		this.valueSet = (tagTypeSet == null)?null:new ArrayList<String>(tagTypeSet);
		// Person and organisation tags are always typed as free text, even when the tag type
		// supplies a value list.
		if (AnthologyTools.isPersonOrOrganisation(tagType)) {
			this.valueSet = null;
		}
		boolean isCountry = "Страна".equals(tagType.getNameField());
		if (this.valueSet != null) {
			// The close button exists only in value-list mode, which is why clear() checks it for
			// null. It starts hidden and disabled until a choice is confirmed.
			closeSearchButton = new MyButton(ButtonType.IMAGE_BUTTON, FirstView.loadImage("closeButtonDisabled.png"), null, null);
			closeSearchButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						clear();
					}
				});
			closeSearchButton.setBounds(new Rectangle(fieldWidth - 18, 3, 14, 14));
			// The text field gives up its rightmost 18 pixels so the 14-pixel close button can sit
			// inside the panel.
			this.textField.setBounds(new Rectangle(0, 0, fieldWidth - 18, 21));
			add(this.textField);
			add(closeSearchButton);
			closeSearchButton.setVisible(false);
			closeSearchButton.setEnabled(false);
		} else {
			this.textField.setBounds(new Rectangle(0, 0, fieldWidth, 21));
			add(this.textField);
		}
		this.font = HelvFont.NORMAL.getFont(13);
		this.maxLength = 7;
		if (this.valueSet != null) {
			for (String tagValue : this.valueSet) {
				int length = tagValue.length();
				if (length > this.maxLength) {
					this.maxLength = length;
				}
			}
			// Value-list fields are not editable, so the focus listener below, which is added only
			// to editable fields, never runs for them.
			this.textField.setEditable(false);
		} else {
			List<String> numbersFields = new LinkedList<String>(Arrays.asList("Номер сезона"));
			numbersFields.addAll(TypeConstants.LIST_YEAR);
			if (numbersFields.contains(this.tagType.getNameField())) {
				PlainDocument document = new PlainDocument() {
						@Override
						public void insertString(int offset, String s,
												 AttributeSet attributeSet)
							throws BadLocationException {
							// Builds the prospective text from the current text plus the inserted
							// piece. Text equal to the tag name passes unchecked, so setEmptyText
							// can write the placeholder: setText clears the document first, so the
							// check sees only the tag name.
							String resultString = new StringBuilder(String.valueOf(TagFilterSearch.this.textField.getText())).append(s).toString();
							if (!resultString.equals(TagFilterSearch.this.tagType.getNameField())) {
								try {
									// Any other insert must parse as a number and keep the total
									// at four characters or fewer. For example, "2019" is
									// accepted, a fifth digit is dropped, and "ab" is rejected.
									Double.parseDouble(s);
									if ((this.getLength() + s.length()) > 4) {
										return;
									}
								} catch (NumberFormatException e) {
									return;
								}
							}
							super.insertString(offset, s, attributeSet);
						}
					};
				this.textField.setDocument(document);
			} else {
				this.textField.setDocument(new PlainDocument() {
						@Override
						public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
							if (str == null) {
								return;
							}
							final int length = getLength();
							// Inserts that would pass 4000 characters are cut short. With 3990
							// characters present, a 20-character paste keeps only 3999-3990 = 9
							// characters.
							if ((length + str.length()) <= 4000) {
								super.insertString(offset, str, attr);
							} else {
								final int size = 3999 - length;
								if (size > 0) {
									super.insertString(offset, str.substring(0, size), attr);
								}
							}
						}
					});
			}
		}
		this.textField.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent event) {
					// Clicks open the choice popup only in value-list mode; free-text fields
					// ignore them.
					if (TagFilterSearch.this.valueSet != null) {
						openChoice(event.getXOnScreen(), event.getYOnScreen());
					}
				}
			});
		if (this.textField.isEditable()) {
			this.textField.addFocusListener(new FocusListener() {
					@Override
					public void focusLost(FocusEvent arg0) {
						String oldValue = textField.getText();
						if (oldValue.isEmpty()) {
							// An empty field gets its placeholder back when focus leaves it.
							setEmptyText();
						}
					}
					@Override
					public void focusGained(FocusEvent arg0) {
						String oldValue = textField.getText();
						String tagName = tagType.getNameField();
						// The two title variants share the placeholder "Название", so that text is
						// what gets cleared on focus.
						if (tagName.equals("Название РУС") || tagName.equals("Название АНГ")) {
							tagName = "Название";
						}
						textField.setFont(font);
						// Focus switches to the normal font, and only the placeholder text is
						// erased, so real input is kept.
						if (oldValue.equals(tagName)) {
							textField.setText("");
						}
					}
				});
		}
		if (actionListener != null) {
			KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
			// Enter fires the caller's listener only while this text field has focus.
			this.textField.registerKeyboardAction(actionListener, keyStroke, WHEN_FOCUSED);
		}
		setEmptyText();
	}

	protected void openChoice(int x, int y) {
		// A second click while a selector is referenced hides that selector and opens nothing. The
		// dialog callbacks reset the reference to null once the user confirms or cancels.
		if (this.valueSelector != null) {
			this.valueSelector.removeAll();
			this.valueSelector.setVisible(false);
			return;
		} else {
			int minNumber = this.tagType.getMinNumber();
			int maxNumber = this.tagType.getMaxNumber();
			// valueSetChosen is handed to the dialog, and clickButton1 reads it afterwards to
			// build the displayed text.
			this.valueSelector = new ChoiceCheckBox<String>(this.mainView, this.valueSet, this.valueSetChosen, minNumber, maxNumber, new DialogListener() {
					@Override
					public void clickButton3() {
					}

					@Override
					public void clickButton2() {
						// On cancel, the placeholder is restored only if nothing has been chosen.
						if (TagFilterSearch.this.valueSetChosen.isEmpty()) {
							setEmptyText();
						}
						TagFilterSearch.this.valueSelector = null;
					}

					@Override
					public void clickButton1() {
						int size = TagFilterSearch.this.valueSetChosen.size();
						if (size >= 1) {
							TagFilterSearch.this.textField.setMargin(new Insets(3, 10, 2, 10));
							// Chosen values are joined with ", " in list order; for example, ["A",
							// "B", "C"] becomes "A, B, C". The slightly different margin separates
							// confirmed values from the placeholder layout.
							TagFilterSearch.this.textField.setText(TagFilterSearch.this.valueSetChosen.get(0));
							for (int i = 1; i < size; i++) {
								TagFilterSearch.this.textField.setText(new StringBuilder(String.valueOf(TagFilterSearch.this.textField.getText())).append(", ").append(TagFilterSearch.this.valueSetChosen.get(i)).toString());
							}
							TagFilterSearch.this.textField.setFont(TagFilterSearch.this.font);
							TagFilterSearch.this.closeSearchButton.setVisible(true);
							TagFilterSearch.this.closeSearchButton.setEnabled(true);
						} else {
							TagFilterSearch.this.textField.setText("");
							TagFilterSearch.this.closeSearchButton.setVisible(false);
							TagFilterSearch.this.closeSearchButton.setEnabled(false);
						}
						TagFilterSearch.this.valueSelector = null;
					}
				});
		}
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		double widthScreen = screenSize.getWidth();
		double heightScreen = screenSize.getHeight() - 35;
		int xOnScreen = x;
		int yOnScreen = y;
		int width = this.maxLength * 6 + 55;
		int maxOnScreen = 15;
		// Twenty extra pixels are added when the dialog shows an OK button.
		int buttonPannelHeight = (this.valueSelector.isButtonOkVisible()) ?60 :40;
		// Height is 16 pixels per row, capped at 15 rows, plus the button area. For example, 30
		// values with an OK button give 15*16+60 = 300.
		int height = Math.min(this.valueSet.size(), maxOnScreen) * 16 + buttonPannelHeight;
		if (this.valueSelector.isButtonOkVisible()) {

		}
		if (xOnScreen + width > widthScreen) {
			xOnScreen = (int) (widthScreen - width - 1);
		}
		if (yOnScreen + height > heightScreen) {
			yOnScreen = (int) (heightScreen - height);
		}
		this.valueSelector.setBounds(xOnScreen, yOnScreen, width, height);
		this.valueSelector.setVisible(true);
	}

	public AbstractInfoField getTag() {
		// In value-list mode, a tag is returned only when at least one value is chosen, and it
		// carries the chosen list as its value set.
		if (this.valueSet != null) {
			if ( !this.valueSetChosen.isEmpty()) {
				AbstractInfoField tag = new AbstractInfoField(this.tagType.getId(), this.tagType.getType(), this.tagType.getNameField(), this.tagType.getPropertyType()) {
				};
				tag.setValueSet(this.valueSetChosen);
				return tag;
			}
		} else {
			String oldValue = this.textField.getText();
			String tagName = this.tagType.getNameField();
			if (tagName.equals("Название РУС") || tagName.equals("Название АНГ")) {
				tagName = "Название";
			}
			// In free-text mode, any text other than the placeholder becomes the tag's single
			// value; placeholder text means no tag, and null is returned.
			if ( !oldValue.equals(tagName)) {
				AbstractInfoField tag = new AbstractInfoField(this.tagType.getId(), this.tagType.getType(), this.tagType.getNameField(), this.tagType.getPropertyType()) {
				};
				tag.setValue(oldValue);
				return tag;
			}
		}
		return null;
	}

	public void clear() {
		this.valueSetChosen.clear();
		setEmptyText();
		if (this.closeSearchButton != null) {
			this.closeSearchButton.setVisible(false);
			this.closeSearchButton.setEnabled(false);
		}
		// Focus returns to this panel after clearing.
		requestFocus();
	}

	private void setEmptyText() {
		String tagName = this.tagType.getNameField();
		if (tagName.equals("Название РУС") || tagName.equals("Название АНГ")) {
			tagName = "Название";
		}
		// The placeholder uses the original margin and an italic font; confirmed values and
		// focused input switch back to the normal font.
		this.textField.setMargin(new Insets(4, 10, 1, 10));
		this.textField.setText(tagName);
		this.textField.setFont(PTSansFont.ITALIC.getFont(13));
	}
}
