/*
 * Splits a tab-separated row into a key and a company, throwing when either is missing. If
 * parseText with square brackets finds text in the second token, the company is the trimmed text
 * before quoteIndexes[0]; otherwise the whole token is kept untrimmed.
 */
package tv.tz.imdb;

import java.util.StringTokenizer;

public class CompaniesParser extends ImdbParser {

	private String imdbKey;
	private String company;

	public CompaniesParser(String row) throws InvalidRowException {
		StringTokenizer st = new StringTokenizer(row, "\t");
		if (st.hasMoreTokens()) {
			imdbKey = st.nextToken();
			if (st.hasMoreTokens()) {
				String nextToken = st.nextToken();
				String tmp = parseText(new char[]{'[', ']'}, nextToken, false, true);
				if (tmp != null) {
					company = nextToken.substring(0, quoteIndexes[0]).trim();
				}
				else company = nextToken;
			}
			else throw new InvalidRowException("Invalid string");
		}
		else throw new InvalidRowException("Invalid string");
	}

	public String getImdbKey() {
		return imdbKey;
	}

	public String getCompany() {
		return company;
	}
	
	
}
