/*
 * Parses a tab-separated genre row into a key and a genre. Rows whose key yields null from
 * parseText with parentheses are rejected. subTitle is set only when the key yields text inside
 * braces, so isSerial is true exactly for those keys.
 */
package tv.tz.imdb;

import java.util.StringTokenizer;

public class GenreParser extends ImdbParser {
	
	private String imdbKey;
	private String genre;
	private String subTitle;

	public GenreParser(String row) throws InvalidRowException {
		StringTokenizer st = new StringTokenizer(row, "\t");
		if (st.hasMoreElements()) {
			imdbKey = st.nextToken();
			if (st.hasMoreElements()) {
				genre = st.nextToken();
				String serialText = parseText(new char[] {'{','}'}, imdbKey, false, true);
				if (serialText != null) {
					String seasonSerText = parseText(new char[] {'(',')'}, serialText, false, false);
					// When the braced text holds non-empty parenthesised content, subTitle becomes
					// the braced text before quoteIndexes[0], as read right after that lookup.
					if (seasonSerText != null && !seasonSerText.isEmpty()) {
						seasonSerText = seasonSerText.substring(1);
						subTitle = serialText.substring(0, quoteIndexes[0]);
					}
					else subTitle = serialText;
				}
				String parseText = parseText(new char[] {'(',')'}, imdbKey, false, true);
				if (parseText == null) throw new InvalidRowException("Invalid row");
				
			}
			else throw new InvalidRowException("Invalid row");
		}
		else throw new InvalidRowException("Invalid row");
	}

	public String getImdbKey() {
		return imdbKey;
	}

	public String getGenre() {
		return genre;
	}
	
	public boolean isSerial() {
		if (subTitle != null) return true;
		return false;
	}
}
