/*
 * Each constant loads its TrueType font from the classpath once, when the enum is initialised, and
 * getFont derives a plain-style copy at the requested point size.
 */
package tv.tz.client.view;

import java.awt.Font;
import java.io.InputStream;

public enum PTSansFont{

	REGULAR("/PT_Sans.ttf"),
	BOLD("/PT_Sans_Bold.ttf"),
	BOLDITALIC("/PT_Sans_Bold_Italic.ttf"),
	CAPTION("/PT_Sans_Caption.ttf"),
	ITALIC("/PT_Sans_Italic.ttf");

	private String nameFile;
	private Font font;


	public String getNameFile() {
		return nameFile;
	}    

	public Font getFont(int size){
		return font.deriveFont(Font.PLAIN, size);
	}

	PTSansFont(String nameFile){
		this.nameFile = nameFile;
		font = null;
		try {
			// The leading slash makes the resource name an absolute classpath path.
			InputStream myStream = FirstView.class.getResourceAsStream(nameFile);
			font = Font.createFont(Font.TRUETYPE_FONT, myStream);
		} catch (Exception ex) {
		}
	}
}
