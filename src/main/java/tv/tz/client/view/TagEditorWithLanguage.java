/*
 * Extends TagEditor with a check on which alphabets the typed text may use, and adds a nested
 * single-field editor for a second locale when more than one field is requested. The constructor
 * wires a key listener that reruns checkLanguage on each key release, unless both alphabets are
 * allowed, and builds the nested editor. init, makeNecessary, setEnabled, addKeyListener and
 * isMistake pass through to the nested editors so the group acts as one. setValue spreads locale
 * strings by index across the main and nested fields, and getTag gathers them back into the tag's
 * locale array, returning null when nothing was entered.
 */
package tv.tz.client.view;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import tv.tz.catalog.LocaleId;
import tv.tz.catalog.content.filter.AbstractInfoField;

public class TagEditorWithLanguage extends TagEditor {

	private static final long serialVersionUID = -6024506529014338018L;

	/**
	 * Lower-case letters accepted as Russian: the Cyrillic alphabet plus the Latin letters i, v,
	 * x, l, c, d and m, so a Russian-only field lets those seven Latin letters through.
	 */
	List<Character> rusList = Arrays
			.asList('а', 'б', 'в', 'г', 'д', 'е', 'ё', 'ж', 'з', 'и', 'й', 'к',
					'л', 'м', 'н', 'о', 'п', 'р', 'с', 'т', 'у', 'ф', 'х', 'ц',
					'ч', 'ш', 'щ', 'ъ', 'ы', 'ь', 'э', 'ю', 'я', 'i', 'v', 'x',
					'l', 'c', 'd', 'm');

	/**
	 * Lower-case Latin a to z; checkLanguage lower-cases the text first, so capitals match too.
	 */
	List<Character> engList = Arrays.asList('a', 'b', 'c', 'd', 'e', 'f', 'g',
			'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't',
			'u', 'v', 'w', 'x', 'y', 'z');

	private boolean languageRus;
	private boolean languageEng;
	/**
	 * Number of locale fields: above 1 adds one nested editor, and 0 combined with English only
	 * makes getTag store the text in locale slot 1.
	 */
	private int fields;
	/**
	 * When false, checkLanguage does nothing and leaves the mistake flag and notice label as they
	 * were.
	 */
	private boolean isChecking = true;

	@Override
	public void addKeyListener(KeyListener keyListener) {
		// The listener also goes to each nested editor so callers see keys typed in any of them;
		// the null check covers single-field editors and any call made before the constructor
		// creates the list.
		super.addKeyListener(keyListener);
		if (tagValueTextBoxs != null) {
			for (TagEditorWithLanguage field : tagValueTextBoxs) {
				field.addKeyListener(keyListener);
			}
		}
	}

	/**
	 * Editors for locales after the first; null unless fields > 1, in which case the constructor
	 * adds exactly one.
	 */
	protected List<TagEditorWithLanguage> tagValueTextBoxs;

	public TagEditorWithLanguage(boolean languageRus, boolean languageEng,
			int fields) {
		this.languageRus = languageRus;
		this.languageEng = languageEng;
		this.fields = fields;

		// The check is wired only when at least one alphabet is excluded; with both allowed,
		// typing never triggers it here.
		if (!languageRus || !languageEng) {
			tagValueTextBox.addKeyListener(new KeyAdapter() {

				@Override
				public void keyReleased(KeyEvent ke) {
					checkLanguage();
				}
			});
		}

		if (this.fields > 1) {
			tagValueTextBoxs = new LinkedList<TagEditorWithLanguage>();

			// The nested editor is English-only with a single field, so it runs its own key check
			// and never nests further.
			TagEditorWithLanguage tagValueTextBox = new TagEditorWithLanguage(
					false, true, 1);

			GridBagConstraints gbc_txtTagvalue = new GridBagConstraints();
			gbc_txtTagvalue.weightx = 10;
			gbc_txtTagvalue.fill = GridBagConstraints.HORIZONTAL;
			gbc_txtTagvalue.gridx = 0;
			// A gridy of -1 equals GridBagConstraints.RELATIVE, placing the nested editor below
			// the previously added component.
			gbc_txtTagvalue.gridy = -1;
			gbc_txtTagvalue.insets = new Insets(0, 0, 5, 0);
			gbc_txtTagvalue.anchor = GridBagConstraints.WEST;
			add(tagValueTextBox, gbc_txtTagvalue);

			tagValueTextBoxs.add(tagValueTextBox);
		}
	}

	public void init(AbstractInfoField tagType, AbstractInfoField tag) {
		super.init(tagType, tag);
		if (tagValueTextBoxs != null) {
			for (TagEditorWithLanguage field : tagValueTextBoxs) {
				// Nested editors get the field type but no tag, then a suffix on the title.
				field.init(tagType, null);
				field.changeTitle(field.getTitle() + " (англ)");
			}
		}
	}

	public void init(AbstractInfoField tagType, AbstractInfoField tag,
			List<Boolean> necessary) {
		super.init(tagType, tag);
		// The list must hold at least one entry; element 0 sets whether the main field is
		// required.
		super.makeNecessary(necessary.get(0));
		if (tagValueTextBoxs != null) {
			int i = 1;
			for (TagEditorWithLanguage field : tagValueTextBoxs) {
				field.init(tagType, null);
				if (i + 1 <= necessary.size()) {
					field.makeNecessary(necessary.get(i));
				}
				field.changeTitle(field.getTitle() + " (англ)");
			}
		}
	}

	/**
	 * True if this editor or its nested editor currently has the mistake flag set by
	 * checkLanguage.
	 */
	public boolean isMistake() {
		if (mistake) {
			return mistake;
		}
		if (tagValueTextBoxs != null) {
			for (TagEditorWithLanguage field : tagValueTextBoxs) {
				boolean mistake = field.isMistake();
				if (mistake) {
					return mistake;
				}
			}
		} else {
			return false;
		}
		return false;
	}

	protected void checkLanguage() {
		if (isChecking) {
			boolean another = false;
			// Letters are tested against the allowed lists, and every character, letter or not,
			// also goes through checkForSomeSigns; the first failure stops the scan.
			char[] keyChar = tagValueTextBox.getText().toLowerCase()
					.toCharArray();
			for (int i = 0; i < keyChar.length; i++) {
				char c = keyChar[i];
				if (Character.isLetter(c)) {
					boolean containsEng = engList.contains(c);
					boolean containsRus = rusList.contains(c);
					// With both alphabets a letter passes if it is in either list; with English
					// only 'ж' fails, and with Russian only 'q' fails while 'x' passes because
					// rusList holds it.
					if ((languageEng && languageRus)) {
						if (!(containsEng || containsRus)) {
							another = true;
							break;
						}
					} else if ((languageEng && !containsEng)
							|| (languageRus && !containsRus)) {
						another = true;
						break;
					}
				}
				if (checkForSomeSigns(c)) {
					another = true;
					break;
				}
			}
			// A failure shows the message only when isCheckValue() also holds; otherwise the label
			// is hidden and the mistake cleared.
			if (another && isCheckValue()) {
				noticeLabel.setText(getTextMistake());
				noticeLabel.setVisible(true);
				mistake = true;
			} else {
				noticeLabel.setVisible(false);
				mistake = false;
			}
		}
	}

	private String getTextMistake() {
		if (languageRus && languageEng) {
			return "Вы можете использовать только русские и английские буквы";
		} else if (languageEng) {
			return "Вы можете использовать только английские буквы";
		} else if (languageRus) {
			return "Вы можете использовать только русские буквы";
		}
		// Empty text when neither alphabet is allowed.
		return "";
	}

	@Override
	public void setValue(AbstractInfoField valueTag) {
		// Locale 0 goes to the main field and locale i to the i-th nested editor; null or empty
		// entries leave text unchanged, and locales beyond the editors are ignored.
		String[] locales = valueTag.getLocales();
		if (locales[0] != null && !locales[0].isEmpty()) {
			tagValueTextBox.setText(locales[0].trim());
			// Only the main field is rechecked here; nested editors receive text without running
			// their key check.
			checkLanguage();
		}
		if (tagValueTextBoxs != null) {
			int i = 1;
			int length = locales.length;
			for (TagEditorWithLanguage field : tagValueTextBoxs) {
				if (length > i) {
					if (locales[i] != null) {
						field.setValue(locales[i].trim());
					}
				} else {
					break;
				}
				i++;
			}
		}
		// The listener inherited from TagEditor is notified with a null event after every load.
		if (listener != null) {
			listener.actionPerformed(null);
		}
	}

	/**
	 * Used for nested editors; a null or empty string keeps the existing text.
	 */
	private void setValue(String string) {
		if (string != null && !string.isEmpty()) {
			tagValueTextBox.setText(string);
		}
	}

	/**
	 * just for successor.
	 * 
	 * @param c
	 *            checked symbol
	 * @return true if symbol has some another sign
	 */
	protected boolean checkForSomeSigns(char c) {
		// Returning true marks the text as a mistake in checkLanguage, even for a letter that
		// passed the alphabet test.
		return false;
	}

	@Override
	public AbstractInfoField getTag() {
		// Read-only editors return the tag as it is, without reading the field.
		if (tagValueTextBox.isEditable()) {
			String text = tagValueTextBox.getText().trim();
			if ((text == null || text.isEmpty()) && isNecessary()) {
				return null;
			}
			// The tag's own locale array is written in place; when absent, one sized to the
			// LocaleId count is created and attached.
			String[] locales = tag.getLocales();
			if (locales == null) {
				locales = new String[LocaleId.values().length];
				tag.setLocales(locales);
			}
			locales[0] = text;
			if (fields > 1 && tagValueTextBoxs != null) {
				int length = locales.length;
				int i = 1;
				// Each nested editor's locale 0 fills slot i of this array, starting at 1; a
				// nested editor returning null clears its slot.
				for (TagEditorWithLanguage field : tagValueTextBoxs) {
					AbstractInfoField value = field.getTag();
					if (value != null && i < length) {
						locales[i] = value.getLocales()[0];
					} else {
						locales[i] = null;
					}
					i++;
				}
			} else if (fields == 0 && !languageRus && languageEng) {
				locales[0] = "";
				locales[1] = text;
			}
			// If every locale is null or empty the tag counts as unset and null is returned, as
			// for an optional field left blank.
			boolean empty = true;
			for (int i = 0; i < locales.length; i++) {
				if (locales[i] != null && !locales[i].isEmpty()) {
					empty = false;
					break;
				}
			}
			if (empty) {
				return null;
			}
			tag.setLocales(locales);
		}
		return tag;
	}

	@Override
	public void makeNecessary(boolean value) {
		super.makeNecessary(value);
		if (tagValueTextBoxs != null) {
			for (TagEditorWithLanguage field : tagValueTextBoxs) {
				field.makeNecessary(value);
			}
		}
	}

	@Override
	public void setEnabled(boolean value) {
		super.setEnabled(value);
		if (tagValueTextBoxs != null) {
			for (TagEditorWithLanguage field : tagValueTextBoxs) {
				field.setEnabled(value);
				field.setBackground(Color.GRAY);
			}
		}
	}

	public boolean isChecking() {
		return isChecking;
	}

	public void setChecking(boolean isChecking) {
		this.isChecking = isChecking;
	}

}
