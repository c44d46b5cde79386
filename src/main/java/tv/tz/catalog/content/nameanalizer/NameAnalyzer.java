/*
 * Guesses an episode number for each name in a list of file names. getOrderOf tries fixed regexes
 * on the lower-cased name of each video or subtitle file and keeps the first capture group of the
 * first pattern that matches. Only when no name yields a number does it fall back to analizeNames,
 * which splits video names from subtitle names and reduces each name to its digit runs with
 * processNames. filterEpisodes then picks the first number position whose values all differ, and
 * join renders a result as a comma list.
 */
package tv.tz.catalog.content.nameanalizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.util.Utils;

public class NameAnalyzer {
	private static final Logger log = LoggerFactory.getLogger(NameAnalyzer.class);
	/**
	 * Patterns are tried first to last, and the first match decides the episode.
	 */
	private static final List<Pattern> patterns = new ArrayList<Pattern>();
	static {
		patterns.add(Pattern.compile("^(\\d+) серия"));
		patterns.add(Pattern.compile("\\d+\\.sezon\\.(\\d+)\\.seriya"));
		patterns.add(Pattern.compile("\\d+\\.(\\d+)\\(\\d+\\)"));
		patterns.add(Pattern.compile("\\(\\d+\\.sezon\\.(\\d+)\\.serija\\)"));
		patterns.add(Pattern.compile("\\((\\d+)\\.seriya\\)"));
		patterns.add(Pattern.compile("(\\d+)\\_серия"));
		patterns.add(Pattern.compile("\\((\\d+)\\.seriya\\.iz\\.\\d+\\)"));
		patterns.add(Pattern.compile("\\.s\\d+\\.s(\\d+)"));
		patterns.add(Pattern.compile("\\[(\\d+)\\]"));
		patterns.add(Pattern.compile("\\(\\d+\\.sezon\\.(\\d+)\\.seriya\\.iz\\.\\d+\\)"));
		patterns.add(Pattern.compile("S\\d+E(\\d+)"));
		patterns.add(Pattern.compile("\\d+x(\\d+)"));
		patterns.add(Pattern.compile("\\(\\d+\\.seria\\.iz\\.(\\d+)\\)"));
		patterns.add(Pattern.compile("\\((\\d+)\\.serija\\)"));
		patterns.add(Pattern.compile("s\\d+e(\\d+)"));
		patterns.add(Pattern.compile("^(\\d+)\\."));
		patterns.add(Pattern.compile("^(\\d+) \\- "));
		patterns.add(Pattern.compile("\\((\\d+)\\.serija\\)"));
		patterns.add(Pattern.compile("\\((\\d+)\\.serija\\.iz\\.\\d+\\)"));
		patterns.add(Pattern.compile("\\(\\d+ серия из (\\d+)\\)"));
		patterns.add(Pattern.compile("\\.Seriya\\.(\\d+)"));
		patterns.add(Pattern.compile("\\d сезон\\. (\\d+) серия"));
		patterns.add(Pattern.compile("sez\\.\\d+\\.ser\\.(\\d+)"));
		patterns.add(Pattern.compile("\\[\\d+_of_(\\d+)\\]"));
		patterns.add(Pattern.compile("S \\d+ Ep (\\d+)"));
		patterns.add(Pattern.compile("S\\d+ E(\\d+)"));
		patterns.add(Pattern.compile("(\\d+)v\\d+"));
		patterns.add(Pattern.compile("v\\d+e(\\d+)"));
		patterns.add(Pattern.compile("\\d+ сезон (\\d+) серия"));
		patterns.add(Pattern.compile("\\(\\d+\\.sezon\\.(\\d+)\\.vypusk\\)"));
		patterns.add(Pattern.compile("\\d+ сезон\\.(\\d+) выпуск"));
		patterns.add(Pattern.compile("\\((\\d+)\\.vypusk\\)"));
		patterns.add(Pattern.compile("(\\d+)\\.ser\\.iz\\.\\d+"));
		patterns.add(Pattern.compile(" ep\\.(\\d+)"));
		patterns.add(Pattern.compile("s\\d+\\.e(\\d+)"));
		
	}
	private NameAnalyzer() {}
	public static List<Integer> getOrderOf(List<String> names) {
		if(names != null && !names.isEmpty()){
			List<Integer> episodes = new ArrayList<Integer>();
			try{
				for(String name : names){
					if(Utils.isVideoFile(name) || Utils.isSubtitleFile(name)) {
						Integer episode = null;
						for(Pattern pattern : patterns) {
							Matcher matcher = pattern.matcher(name.toLowerCase());
							if(matcher.find()) {
								log.debug("matched: {}", pattern.toString());
								// A digit run too long for an int throws NumberFormatException,
								// which leaves episode null, and the loop still stops at this
								// pattern.
								String group = matcher.group(1);
								try {
									episode = new Integer(group);
								}catch(NumberFormatException e) {
									log.debug("{}", e);
								}
								break;
							}
						}
						episodes.add(episode);
					}else {
						// Other files keep a null slot, so positions line up with the input list.
						episodes.add(null);
					}
				}
				// One parsed number anywhere is enough to return the regex results as they are,
				// nulls included.
				for(Integer episode : episodes) {
					if(episode != null) {
						return episodes;
					}
				}
				// No pattern matched any name: fall back to comparing the numbers in the names
				List<Integer> res = new ArrayList<Integer>();
				log.debug("Not founde pattern. Analize names...");
				analizeNames(names, res);
				return res;
			}catch(Exception e){
				log.debug("exception analizing names",e);
			}
		}
		// Null or empty input, or any exception, gives null.
		return null;
	}
	/**
	 * Null entries become empty fields, so [1, null, 3] gives "1,,3" and an empty list gives "".
	 */
	public static String join(List<Integer> list){
		StringBuilder res = new StringBuilder();
		for(int i = 0; i < list.size(); i++){
			if(i > 0){
				res.append(",");
			}
			Integer value = list.get(i);
			if(value == null){
				res.append("");
			}else{
				res.append(value);
			}
		}
		return res.toString();
	}
	private static void analizeNames(List<String> names, List<Integer> episodes){
		try{
			List<String> videoNames = new ArrayList<String>();
			List<String> subtitlesNames = new ArrayList<String>();
			for(String name : names){
				if(Utils.isVideoFile(name)) {
					videoNames.add(name);
				} else if(Utils.isSubtitleFile(name)) {
					subtitlesNames.add(name);
				}
			}
			// Video and subtitle names are numbered separately, so a subtitle's numbers are
			// compared only with other subtitles.
			Integer[] videoEpisodes = processNames(videoNames);
			Integer[] subtitlesEpisodes = processNames(subtitlesNames);
			// Walks the names in order again and hands each one the next value from its kind's
			// array; other names get null. A name gets no entry once its array is null or used up,
			// so the result can be shorter than names.
			for(int namesIndex = 0, validVideoValuesIndex = 0, validSubtitleValuesIndex = 0; namesIndex < names.size(); namesIndex++){
				String name = names.get(namesIndex);
				if(Utils.isVideoFile(name)) {
					if(videoEpisodes != null && validVideoValuesIndex < videoEpisodes.length) {
						episodes.add(videoEpisodes[validVideoValuesIndex++]);
					}
				}else if(Utils.isSubtitleFile(name)) {
					if(subtitlesEpisodes != null && validSubtitleValuesIndex < subtitlesEpisodes.length) {
						episodes.add(subtitlesEpisodes[validSubtitleValuesIndex++]);
					}
				}else {
					episodes.add(null);
				}
				
			}
		}catch(Exception e){
			log.debug("Exception parsing episodes from filenames {}: {}", names, e);
			return;
		}
	}
	private static Integer[] processNames(List<String> names) {
		String[][] numberArray = new String[names.size()][];
		for(int nameIndex = 0; nameIndex < names.size(); nameIndex++){
			String name = names.get(nameIndex);
			// Each run of non-digits becomes one space, so "Show.s02.e05.720p.mkv" becomes the row
			// [02, 05, 720] after trimming.
			name = name.replaceAll("[^0-9]+", " ");
			numberArray[nameIndex] = name.trim().split(" "); 
		}
		Integer[] validValues = filterEpisodes(numberArray);
		return validValues;
	}
	// Returns the first column of numbers whose values are all different across the names
	private static Integer[] filterEpisodes(String[][] grid){
		int rows = grid.length;
		if(rows == 0) return null;
		// The column count comes from the first row only. A shorter later row throws
		// ArrayIndexOutOfBoundsException, and a blank cell throws NumberFormatException; both are
		// caught in analizeNames.
		int columnsCount = grid[0].length;
		for (int column = 0; column < columnsCount; column++) {
			Integer[] numbers = new Integer[rows];
			for (int row = 0; row < rows; row++) {
				numbers[row] = Integer.valueOf(grid[row][column]);
			}
			// For example, with rows [2, 1] and [2, 2], column 0 gives {2}, of size 1, and is
			// skipped, while column 1 gives {1, 2} and is returned as [1, 2]. A single row always
			// returns its first number.
			Set<Integer> distinct = new HashSet<Integer>(Arrays.asList(numbers));
			if(distinct.size() == numbers.length) return numbers;
		}
		return null;
	}
}
