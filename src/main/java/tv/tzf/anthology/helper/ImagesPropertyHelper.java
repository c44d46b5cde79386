/*
 * Reads and edits image-id strings made of slash-terminated fields. A screenshot value has two
 * fields, small ids then large ids, with ids comma-separated inside each field, as in "1,2/3,4/".
 * A cover value holds small, large and original ids, as in "5/6/7/". The add, delete and create
 * methods build these strings, and the getters parse them back into ids. The getters return null
 * or an empty list when fields are missing.
 */
package tv.tzf.anthology.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import tv.tz.util.Utils;

public class ImagesPropertyHelper {

    /**
     * Appends one small id and one large id at matching positions. A null, empty or "//" value
     * starts fresh: adding 10 and 20 gives "10/20/", and then adding 11 and 21 gives
     * "10,11/20,21/".
     */
    public static String addScreenshot(String currentValue, Long smallImageId, Long largeImageId) {
        StringBuilder res = new StringBuilder();
        if (currentValue == null || currentValue.isEmpty() || currentValue.equalsIgnoreCase("//")) {
            res.append(smallImageId + "/" + largeImageId + "/");
        } else {
            // The limit -1 keeps empty fields, so "/" still splits into two entries and index 1
            // exists.
            String[] splitedScreenshots = currentValue.split("/", -1);
            res.append(splitedScreenshots[0]);// small
            res.append(",");
            res.append(smallImageId);
            res.append("/");
            res.append(splitedScreenshots[1]);
            res.append(",");
            res.append(largeImageId);
            res.append("/");
        }
        return res.toString();
    }

    /**
     * A plain split drops trailing empty strings, so "//" yields no fields and the result is null.
     * For "1,2/3/" the result is [1, 2].
     */
    public static List<Long> getSmallScreenshots(String value) {
        String[] split = value.split("/");
        if (split.length == 0) {
            return null;
        }
        return buildId(split[0]);
    }

    /**
     * The result is null when there is no second field, as with "1,2" or "1,2/". For "1,2/3/" the
     * result is [3].
     */
    public static List<Long> getLargeScreenshots(String value) {
        String[] split = value.split("/");
        if (split.length < 2) {
            return null;
        }
        return buildId(split[1]);
    }

    /**
     * Only parts accepted by Utils.isDigits are kept, so a malformed id is dropped instead of
     * failing the whole parse.
     */
    private static List<Long> buildId(String string) {
        List<Long> res = new ArrayList<Long>();
        for (String strId : string.split(",")) {
            if (Utils.isDigits(strId)) {
                res.add(Long.valueOf(strId));
            }
        }
        return res;
    }

    /**
     * Expects at least three ids, ordered small, large, original: [5, 6, 7] gives "5/6/7/". A null
     * entry is written as "null", which getCovers reads back as null.
     */
    public static String addCover(Long[] imagesId) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(imagesId[0]);// small cover
        stringBuilder.append('/');
        stringBuilder.append(imagesId[1]);// large cover
        stringBuilder.append('/');
        stringBuilder.append(imagesId[2]);// original cover
        stringBuilder.append('/');
        return stringBuilder.toString();
    }

    /**
     * Removes every occurrence of the given ids from both fields and rebuilds the value, so
     * removing 2 from "1,2/3,2/" gives "1/3/". A null, empty or "//" input returns an empty string
     * rather than "//".
     */
    public static String delScreenshot(String currentValue, Long[] imageIds) {
        Set<Long> imageIdsToRemove = new HashSet<Long>(Arrays.asList(imageIds));
        StringBuilder res = new StringBuilder();
        List<String> images = new ArrayList<String>();
        if (currentValue == null || currentValue.isEmpty() || currentValue.equalsIgnoreCase("//")) {
            return res.toString();
        } else {
            String[] splitedScreenshots = currentValue.split("/", -1);
            String[] smallScreenshots = splitedScreenshots[0].split(",");
            String[] largeScreenshots = splitedScreenshots[1].split(",");
            // Small screens
            for (String imageIdStr : smallScreenshots) {
                // Empty parts, such as those from an empty field, are skipped before parsing,
                // because new Long("") would throw.
                if (!imageIdStr.isEmpty() && !imageIdsToRemove.contains(new Long(imageIdStr))) {
                    images.add(imageIdStr);
                }
            }
            res.append(StringUtils.join(images.iterator(), ","));
            res.append("/");
            // Large screens
            images.clear();
            for (String imageIdStr : largeScreenshots) {
                if (!imageIdStr.isEmpty() && !imageIdsToRemove.contains(new Long(imageIdStr))) {
                    images.add(imageIdStr);
                }
            }
            res.append(StringUtils.join(images.iterator(), ","));
            res.append("/");
        }
        return res.toString();
    }

    /**
     * Each slash-separated part becomes one list entry. An unparsable part is stored as null so
     * positions stay aligned: "5//7/" gives [5, null, 7]. A null input gives an empty list.
     */
    public static List<Long> getCovers(String currentValue) {
        List<Long> res = new ArrayList<Long>(3);
        if (currentValue != null) {
            String[] splitedImages = currentValue.split("/");
            for (String str : splitedImages) {
                try {
                    res.add(Long.valueOf(str));
                } catch (NumberFormatException e) {
                    res.add(null);
                }
            }
            return res;
        } else {
            return res;
        }
    }

    /**
     * Index 0 holds the small cover. The result is null when the value has no fields.
     */
    public static Long getSmallCovers(String currentValue) {
        List<Long> covers = getCovers(currentValue);
        if (covers.size() > 0) {
            return covers.get(0);
        }
        return null;
    }

    /**
     * Indices 1 and 2 hold the large and original covers. These getters return null when the value
     * is too short.
     */
    public static Long getLargeCover(String value) {
        List<Long> covers = getCovers(value);
        if (covers.size() > 1) {
            return covers.get(1);
        }
        return null;
    }

    public static Long getOriginalCover(String value) {
        List<Long> covers = getCovers(value);
        if (covers.size() > 2) {
            return covers.get(2);
        }
        return null;
    }

    /**
     * Builds the two-field screenshot form; [1, 2] and [3, 4] give "1,2/3,4/". The small and large
     * getters parse this form back.
     */
    public static String createScreenshots(List<Long> smallScreenshots, List<Long> largeScreenshots) {
        String joinSmallScreenshots = Utils.join(smallScreenshots, ",");
        String joinLargeScreenshots = Utils.join(largeScreenshots, ",");
        return joinSmallScreenshots + "/" + joinLargeScreenshots + "/";
    }

    /**
     * Deletes every "//" and then trims, so null, "//", "////" and blank text count as empty.
     * "1//" is not empty.
     */
    public static boolean isEmptyScreenshotValue(String value) {
        if (value == null) {
            return true;
        }
        value = value.replace("//", "").trim();
        return value.isEmpty();
    }

}
