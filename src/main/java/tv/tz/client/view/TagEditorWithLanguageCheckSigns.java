/*
 * An alphabet-checked single-field editor that also rejects every character except letters,
 * digits, hyphen, comma and space.
 */
package tv.tz.client.view;

public class TagEditorWithLanguageCheckSigns extends TagEditorWithLanguage {

	public TagEditorWithLanguageCheckSigns(boolean languageRus,
			boolean languageEng) {
		super(languageRus, languageEng, 0);
	}

	@Override
	protected boolean checkForSomeSigns(char c) {
		if (Character.isLetter(c) || Character.isDigit(c)) {
			return false;
		} else if ('-' == c || ',' == c || ' ' == c) {
			return false;
		}
		return true;
	}

}
