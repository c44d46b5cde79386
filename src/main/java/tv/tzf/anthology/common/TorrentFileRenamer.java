/*
 * Builds the relative path where one episode file from a torrent is stored, and orders such paths
 * by episode number. buildName makes a show folder, a season folder and a file name, turning
 * spaces into underscores just as getParentFolder does, so both yield the same top folder.
 * comareNames reads back the episode number that buildName writes after the Серия_ marker.
 */
package tv.tzf.anthology.common;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.tz.util.Utils;

public class TorrentFileRenamer {
    
    private static final String WORD_SEPARATOR = "_";
    // Общий шаблон для всех файлов внутри одного торрент файла
    //pattern = стандартныйПрефикс_%НомерСезона%_Серия_%НомерСерии%_%Название%_%Качество_%Перевод%

    private static final Pattern pattern = Pattern.compile("Серия_(\\d+)");

    public static String buildName(String name, String seasonNumber, String episodeNumber, String quality, String translate, String pureName) {
        String seasonPrfx = new StringBuilder("Сезон_").append(seasonNumber).toString();

        StringBuilder qualityAndTranslatePstfx = new StringBuilder();
        if (quality != null && !quality.isEmpty()) {
            qualityAndTranslatePstfx.append(quality);
        }
        if (translate != null && !translate.isEmpty()) {
            if (qualityAndTranslatePstfx.length() != 0) {
                qualityAndTranslatePstfx.append(WORD_SEPARATOR);
            }
            qualityAndTranslatePstfx.append(translate);
        }
        
        // Removes characters that Windows forbids in file names, because the name is used as both
        // a folder and a part of the file name.
        name=name.replaceAll("[\\\\/:*?\"<>|]", "");

        // Папка сезона
        File seasonFolder = new File(name, seasonPrfx);
        // Example: name "My Show", season "1", episode "3", quality "HD", no translate and
        // pureName "a.mkv" give My_Show/Сезон_1/Сезон_1_Серия_3_My_Show_HD.mkv, using the platform
        // separator. With neither quality nor translate, the name ends in "_" before the dot.
        String fileName = seasonPrfx + WORD_SEPARATOR + "Серия" + WORD_SEPARATOR + episodeNumber + WORD_SEPARATOR
                + name + WORD_SEPARATOR + qualityAndTranslatePstfx;

        // Расширение
        fileName = fileName + "." + getExtension(pureName);

        File file = new File(seasonFolder, fileName);
        String replace = file.getPath().replace(" ", WORD_SEPARATOR);
        return replace;
    }

    public static int comareNames(String name1, String name2) {

        Matcher m1 = pattern.matcher(name1);
        Matcher m2 = pattern.matcher(name2);

        if (m1.find() && m2.find()) {
            String seriaNum1 = m1.group(1);
            String seriaNum2 = m2.group(1);

            if (Utils.isNumeric(seriaNum1) && Utils.isNumeric(seriaNum2)) {
                // Numbers are compared, so Серия_2 sorts before Серия_10, which plain string order
                // would reverse.
                return (Integer.parseInt(seriaNum1) - Integer.parseInt(seriaNum2));
            } else {
                return (name1.compareTo(name2));
            }
        } else {
            return (name1.compareTo(name2));
        }

    }

    public static String getParentFolder(String anthologyName) {
        return anthologyName.replace(" ", "_");
    }

    private static String getExtension(String filename) {
        // Takes the text after the last dot, so "a.tar.gz" gives "gz". With no dot, buildName's
        // name ends in a bare dot.
        int index = filename.lastIndexOf(".");
        if (index == -1) {
            return "";
        } else {
            return filename.substring(index + 1);
        }
    }
}
