/*
 * Parses one tab-separated certificate row: a key, then a "System:Rating" token. Only USA and
 * Russia ratings are kept. Rows with fewer than two tokens throw InvalidRowException.
 */
package tv.tz.imdb;

import java.util.StringTokenizer;

public class CertificatesParser extends ImdbParser {

	private String imdbKey;
	private String ratingUSA;
	private String ratingRussia;

	public CertificatesParser(String row) throws InvalidRowException {
		StringTokenizer st = new StringTokenizer(row, "\t");
		if (st.hasMoreTokens()) {
			imdbKey = st.nextToken().trim();
			if (st.hasMoreTokens()) {
				String ratingStr = st.nextToken().trim();
				String[] split = ratingStr.split(":");
				// A token that does not split into exactly two parts on ':' is ignored, e.g.
				// "USA:R:x" leaves both ratings null.
				if (split.length == 2) {
					String system = split[0];
					if (system.equals("USA")) {
						ratingUSA = split[1];
						String tmp = parseText(new char[]{'(', ')'}, ratingUSA, false, true);
						// Unless the result is null or "Banned", the USA rating is cut at
						// quoteIndexes[0] and trimmed.
						if (tmp != null && !tmp.equals("Banned")) {
							ratingUSA = ratingUSA.substring(0, quoteIndexes[0]).trim(); 
						}
					}
					else if (system.equals("Russia")) {
						ratingRussia = split[1];
					}
				}
			}
			else throw new InvalidRowException("Invalid string");
		}
		else throw new InvalidRowException("Invalid string");
	}

	public String getImdbKey() {
		return imdbKey;
	}

	public String getRatingUSA() {
		return ratingUSA;
	}

	public String getRatingRussia() {
		return ratingRussia;
	}
}
