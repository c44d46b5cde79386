/*
 * Pulls the vote count, rank and key out of one ratings row with a single regular expression, and
 * raises InvalidRowException when no part of the row matches.
 */
package tv.tz.imdb;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RatingParser {
	
	private String imdbKey;
	private Integer votes;
	private Float rank;

	public RatingParser(String row) throws InvalidRowException{
		// Matches ten digits, dots or asterisks, 1–8 spaces, a 1–9 digit vote count (group 2), 1–3
		// spaces, a 2–4 character rank (group 3), two spaces, then the key up to any '>' (group
		// 4). For example, 0000001222     12345   8.3  Some Title gives 12345 votes and rank 8.3.
		Pattern compile = Pattern.compile("([\\d\\.\\*]{10}\\s{1,8}(\\d{1,9})\\s{1,3}([\\.\\d]{2,4})\\s{2}([^>]+))");
		Matcher matcher = compile.matcher(row);
		if(matcher.find()){
			String srtVotes = matcher.group(2);
			String strRank = matcher.group(3);
			
			this.imdbKey = matcher.group(4);
			this.votes = Integer.valueOf(srtVotes);
			this.rank = Float.valueOf(strRank);
		}else{
			throw new InvalidRowException("Correct row not found");
		}
	}
	
	public String getImdbKey() {
		return imdbKey;
	}

	public void setImdbKey(String imdbKey) {
		this.imdbKey = imdbKey;
	}

	public Integer getVotes() {
		return votes;
	}

	public void setVotes(Integer votes) {
		this.votes = votes;
	}

	public Float getRank() {
		return rank;
	}

	public void setRank(Float rank) {
		this.rank = rank;
	}
	
}
