/*
 * Splits a row on tabs into a trimmed key and country, throwing InvalidRowException when either
 * token is absent. Runs of tabs count as one separator, and tokens after the second are ignored.
 */
package tv.tz.imdb;

import java.util.StringTokenizer;

public class CountryParser extends ImdbParser {

	private String imdbKey;
	private String country;

	public CountryParser(String row) throws InvalidRowException {
		StringTokenizer st = new StringTokenizer(row, "\t");
		if (st.hasMoreTokens()) {
			imdbKey = st.nextToken().trim();
			if (st.hasMoreTokens()) {
				country = st.nextToken().trim();
			}
			else throw new InvalidRowException("Invalid string");
		}
		else throw new InvalidRowException("Invalid string");
	}

	public String getImdbKey() {
		return imdbKey;
	}

	public String getCountry() {
		return country;
	}
}
