/*
 * Formats sizes as short strings with a unit word. Bytes use steps of 1024 with Russian or English
 * names, and bits use steps of 1000 with Russian names.
 */
package tv.tz.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ViewBites {

	private static final String[] RUS_BYTE_WORDS = { "Б", "КБ", "МБ", "ГБ", "ТБ", "ПБ" };
	private static final String[] RUS_BIT_WORDS = { "бит", "Кбит", "Мбит", "Гбит", "Тбит", "Пбит" };
	private static final String[] ENG_BYTE_WORDS = { "B", "KB", "MB", "GB", "TB", "PB" };

	public static String changeViewBites(long value) {
		return humanReadableByteCount(value, false, RUS_BYTE_WORDS);
	}

	public static String changeViewBits(long value) {
		return humanReadableByteCount(value, true, RUS_BIT_WORDS);
	}

	public static String changeViewEng(long value) {
		return humanReadableByteCount(value, false, ENG_BYTE_WORDS);
	}

	public static String humanReadableByteCount(long size, boolean si, String[] words) {
		int unit = si ? 1000 : 1024;
		if (size < unit) {
			// Values below one step print as the plain integer with the first word, for example
			// "512 Б".
			return new StringBuilder().append(size).append(" ").append(words[0]).toString();
		}
		// For 1536 bytes with step 1024, log ratio 1.06 gives group 1, printed as "1.5 КБ"; words
		// needs an entry at that index.
		int digitGroups = (int) (Math.log(size) / Math.log(unit));
		// Locale.US fixes the decimal point as "." and the pattern keeps at most two decimals
		// without grouping.
		return new StringBuilder().append(new DecimalFormat("###0.##", new DecimalFormatSymbols(Locale.US)).format(size / Math.pow(unit, digitGroups))).append(" ").append(words[digitGroups])
				.toString();
	}

}
