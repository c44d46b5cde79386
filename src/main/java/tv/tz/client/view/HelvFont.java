/*
 * Bundled TrueType faces, each loaded once from a classpath resource when the enum initialises;
 * getFont derives a plain-style copy at the requested size.
 */
package tv.tz.client.view;

import java.awt.Font;
import java.io.InputStream;

public enum HelvFont {

    LIGHT("/Helv-4-Light.ttf"),
    LIGHT_ITALIC("/Helv-4-Light-Italic.ttf"),
    NORMAL("/Helv-5-Normal.ttf"),
    NORMAL_ITALIC("/Helv-5-Normal-Italic.ttf"),
    MEDIUM("/Helv-6-Medium.ttf"),
    MEDIUM_ITALIC("/Helv-6-Medium-Italic.ttf")
    ;

    private String nameFile;

    public String getNameFile() {
        return nameFile;
    }

    private Font font;

    public Font getFont(int size) {

        return font.deriveFont(Font.PLAIN, size);
    }

    private HelvFont(String nameFile) {
        this.nameFile = nameFile;

        font = null;
        try {
            // The leading slash makes the path absolute from the classpath root rather than
            // relative to FirstView's package.
            InputStream myStream = FirstView.class.getResourceAsStream(nameFile);
            font = Font.createFont(Font.TRUETYPE_FONT, myStream);
        } catch (Exception ex) {
        }
    }
}
