/*
 * Breaks one tab-separated title row into an IMDb key, title, year, episode subtitle, season and
 * episode numbers, a short type flag and a suspended marker. The constructor works on a scratch
 * string, remaining, and cuts a piece off it at each step: first the suspended marker, then the
 * trailing tab field that holds the sub-year, then the brace-enclosed serial part, then the last
 * parenthesised flag. Whatever is left, with its quotes stripped, becomes the title. Each cut
 * reads quoteIndexes, which the inherited parseText sets, right after its own parseText call, so
 * calls must not be reordered or interleaved. Rows that cannot yield a flag or a title raise
 * InvalidRowException.
 */
package tv.tz.imdb;

import java.io.BufferedReader;

import tv.tz.util.Utils;

public class MovieParser extends ImdbParser{

	private static final String SUSPENDED_FLAG = "{{SUSPENDED}}";

	private String row;
	private String title;
	private Integer year;
	private String subTitle;
	private Integer season;
	private Integer ser;
	private Integer subYear;
	private String type;
	private String remaining;
	private boolean suspended;
	private String imdbKey;

	public MovieParser(String row) throws InvalidRowException {
		this.row = row;

		String[] splitString = row.split("\t");
		// The key is taken only when the row has a tab; otherwise imdbKey stays null.
		if(splitString.length > 1 ){
			this.imdbKey = splitString[0];
		}
		
		this.remaining = row;
		// The order matters: each helper narrows remaining, so a later step sees only what the
		// earlier ones left behind.
		this.suspended = isSuspended();
		this.subYear = getSubYear();

		parseSerial();
		String flag = getFlag();
		if (flag == null) {
			throw new InvalidRowException("No flags found");
		}

		// A flag of fewer than four characters is kept as the type, for example TV. A longer flag,
		// such as 1999/II, goes to parseYear instead.
		if(flag.length() < 4){
			this.type = flag;
		}else{
			this.year = parseYear(flag);
		}

		// At most one quote is removed from each end, and trimming runs again afterwards so that
		// spaces inside the quotes do not survive.
		this.remaining = remaining.trim();
		if (!remaining.isEmpty() && remaining.charAt(0) == '"') {
			remaining = remaining.substring(1);
		}
		if (!remaining.isEmpty() && remaining.charAt(remaining.length() - 1) == '"') {
			remaining = remaining.substring(0, remaining.length() - 1);
		}
		remaining = remaining.trim();

		if (remaining.isEmpty()) {
			throw new InvalidRowException("Title is empty");
		}

		if (type == null) {
			this.title = remaining;
		}else{
			// With a type flag cut off, the year in parentheses is still in remaining (for example
			// Name (2001)), so a second bracket search is needed and the title ends where it
			// starts.
			if (parseText(new char[] { '(', ')' }, remaining, false,false) == null) {
				throw new InvalidRowException("Year not found");
			}
			this.title = remaining.substring(0, quoteIndexes[0]).trim();
		}
		
		// The sub-year is used as the year only when no flag gave one, including the case where
		// the flag was a type.
		if(year==null && subYear!=null)	{
			year = subYear;
		}
	}

	/**
	 * Keeps only the text before the first slash, so 1999/II gives 1999; non-numeric text gives
	 * null instead of an exception.
	 */
	private Integer parseYear(String yearStr) {
		yearStr = yearStr.trim();
		String[] split = yearStr.split("/");
		if(split.length >0)	{
			yearStr = split[0];
		}
		
		try {
			return new Integer(yearStr);
		} catch (Throwable e) {
		}
		return null;
	}

	private String getFlag() throws InvalidRowException {
		String flag = parseText(new char[] { '(', ')' }, remaining, false,false);
		if (flag != null) {
			remaining = remaining.substring(0, quoteIndexes[0]);
		}
		return flag;
	}

	private void parseSerial() throws InvalidRowException {
		String serialText = parseText(new char[] { '{', '}' }, remaining, false,false);
		if (serialText != null) {
			remaining = remaining.substring(0, quoteIndexes[0]) + remaining.substring(quoteIndexes[1] + 1);

			String seasonSerText = parseText(new char[] { '(', ')' }, serialText, false,false);
			if (seasonSerText != null && !seasonSerText.isEmpty()) {
				seasonSerText = seasonSerText.substring(1);
				if (!seasonSerText.isEmpty()) {
					String[] split = seasonSerText.split("\\.");
					try {
						if (split.length > 0) {
							this.season = Integer.parseInt(split[0]);
						}
						if (split.length > 1) {
							this.ser = Integer.parseInt(split[1]);
						}
					
						this.subTitle = serialText.substring(0, quoteIndexes[0]);
						return;
					} catch (Throwable e) {
						
					}
				}
			}
			this.subTitle = serialText;
		}
	}

	/**
	 * Parses the last tab field as the sub-year and keeps only the first field in remaining.
	 * parseSubYear catches its own errors, so a field it cannot parse yields null but still cuts
	 * remaining. An empty split, as from a row made only of tabs, throws.
	 */
	private Integer getSubYear() throws InvalidRowException {
		String[] split = remaining.split("\t");
		Integer res = null;
		if (split.length > 0) {
			try {
				res = parseSubYear(split[split.length - 1].trim());
				remaining = split[0];
				return res;
			} catch (Throwable e) {
				// ничего не делаем
			}
		} else {
			throw new InvalidRowException("Year not found");
		}
		return null;
	}

	/**
	 * For a range, the end year wins when it parses: 1994-1998 gives 1998, while 1994-???? falls
	 * back to 1994. A single value like 2005 splits into one part and is parsed directly.
	 */
	private Integer parseSubYear(String subYearStr) {
		Integer res = null;
		String[] split = subYearStr.split("-");

		if (split.length > 0) {
			if (split.length > 1) {
				try {
					res = new Integer(split[1]);
				} catch (Throwable e) {

				}
				if (res != null) {
					return res;
				}
			}
			try {
				res = new Integer(split[0]);
			} catch (Throwable e) {

			}
		} else {
			try {
				res = new Integer(subYearStr);
			} catch (Throwable e) {

			}
		}

		return res;
	}

	/**
	 * Only the first occurrence of the marker is removed from remaining.
	 */
	private boolean isSuspended() {
		int indexOf = remaining.indexOf(SUSPENDED_FLAG);
		if (indexOf >= 0) {
			remaining = remaining.substring(0, indexOf) + remaining.substring(indexOf + SUSPENDED_FLAG.length());
			return true;
		}
		return false;
	}
	

	/**
	 * Parses every line of the file named by args[0] and prints each line that the constructor
	 * rejects, with the reason. Other errors stop the loop and print the current line.
	 */
	public static void main(String[] args) {
		String readLine = null;
		try {
			BufferedReader fileReader = Utils.getFileReader(args[0]);
			while ((readLine = fileReader.readLine()) != null) {
				try {
					new MovieParser(readLine);
				} catch (InvalidRowException e) {
					System.out.println("Wrong Line (" + e.getMessage() + "): " + readLine);
				}
			}
		} catch (Throwable e) {
			System.out.println("Error on Line: " + readLine);
			e.printStackTrace();
		}
	}

	public String getRow() {
		return row;
	}

	public String getTitle() {
		return title;
	}

	public Integer getYear() {
		return year;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public Integer getSeason() {
		return season;
	}

	public Integer getSer() {
		return ser;
	}

	public String getType() {
		return type;
	}

	public void setSubYear(Integer subYear) {
		this.subYear = subYear;
	}

	public String getImdbKey() {
		return imdbKey;
	}


}
