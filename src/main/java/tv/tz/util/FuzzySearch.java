package tv.tz.util;

import org.apache.commons.lang.StringUtils;

public class FuzzySearch {

	/**
	 * Нечеткое сравнение строк
	 * @param string1 первая строка
	 * @param string2 вторая строка
	 * @return доля схожести относительно длины первой строки
	 */
	public static float indistinctMatching(String string1, String string2) {
		int levenshteinDistance = StringUtils.getLevenshteinDistance(string1, string2);
		int stringLength = string1.length();
		int i = stringLength - levenshteinDistance;
		return (float) i / (float) stringLength;
	}
}
