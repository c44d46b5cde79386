/*
 * Parses number or range text into an int array for indexing. Any parse failure is wrapped in a
 * LuceneIndexingException that names the input text.
 */
package tv.tzf.anthology.helper;

import tv.tz.catalog.server.LuceneIndexingException;

public class NumberPropertyHelper {
    
    /**
     * Three forms are tried in order: text split once by "из", a plain "a-b" range, then a single
     * number. "3-5 из 10" gives [3, 5], "7 из 10" gives [1, 7], "2-4" gives [2, 4] and "9" gives
     * [9]. The part after "из" is not used.
     */
    public static int[] parseNumbersRange(String numbersString) throws LuceneIndexingException {
        String numbers[] = numbersString.split("из");
        if (numbers.length == 2) {
            try {
                String split2[] = numbers[0].split("\\-");
                if (split2.length == 2) {
                    int from = Integer.valueOf(split2[0].trim());
                    int to = Integer.valueOf(split2[1].trim());
                    return new int[] { from, to };
                } else {
                    // With no dash before "из", the range starts at 1 and the number is its end.
                    int to = Integer.valueOf(split2[0].trim());
                    return new int[] { 1, to };
                }

            } catch (Exception e) {
                // The message carries only the input text, so the caller learns which value failed
                // but not why.
                throw new LuceneIndexingException("Exception lucene indexing: " + numbersString);
            }
        } else {
            // This branch is reached when splitting on "из" does not give exactly two parts. Text
            // with exactly one dash is then read as a range.
            numbers = numbersString.split("\\-");
            if (numbers.length == 2) {
                try {
                    int from = Integer.valueOf(numbers[0].trim());
                    int to = Integer.valueOf(numbers[1].trim());
                    return new int[] { from, to };
                } catch (Exception e) {
                    throw new LuceneIndexingException("Exception lucene indexing: " + numbersString);
                }
            } else {
                // Anything else, including text with two or more dashes, must be a single integer
                // or the call fails.
                try {
                    Integer number = Integer.valueOf(numbersString.trim());
                    return new int[] { number };
                } catch (Exception e) {
                    throw new LuceneIndexingException("Exception lucene indexing: " + numbersString);
                }
            }
        }
    }

}
