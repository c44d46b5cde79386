package tv.tz.imdb;

public class ImdbParser {

    /**
     * Extracts the text between a pair of quote characters.
     * @param quotes - the start and end quote characters.
     * @param text - Text for parsing
     * @param isRequired - throw if the quotes are not found
     * @param forward - search from the beginning of the text?
     * @return the text between the quotes, or null if not found and not required
     * @throws InvalidRowException 
     */
    protected String parseText(char[] quotes, String text, boolean isRequired, boolean forward) throws InvalidRowException {
        // Forward finds the first opening quote, then the first closing one after it. Backward
        // finds the last closing quote, then the last opening one before it. For quotes ( ) and
        // "(a(b)c)", forward gives "a(b" and backward gives "b)c".
        int curQuotes;
        if (forward) { // head then end
            curQuotes = 0;
            quoteIndexes = new int[] { -1, -1 };
            for (int i = 0; i < text.length() && curQuotes < 2; i++) {
                if (text.charAt(i) == quotes[curQuotes]) {
                    quoteIndexes[curQuotes] = i;
                    curQuotes++;
                }
            }
        } else { // end then head
            curQuotes = 1;
            quoteIndexes = new int[] { -1, -1 };
            for (int i = text.length() - 1; i >= 0 && curQuotes >= 0; i--) {
                if (text.charAt(i) == quotes[curQuotes]) {
                    quoteIndexes[curQuotes] = i;
                    curQuotes--;
                }
            }
            // Turns the remaining index into the count of quotes found: -1 becomes 2, 0 becomes 1,
            // 1 becomes 0.
            curQuotes = 1 - curQuotes;
        }
        if (curQuotes >= 2 && quoteIndexes[1] - quoteIndexes[0] >= 1) {
            return text.substring(quoteIndexes[0] + 1, quoteIndexes[1]);
        }
        if (isRequired) {
            throw new InvalidRowException("Quote not found: " + quotes[0] + quotes[1]);
        } else {
            return null;
        }
    }

    /**
     * Quote positions from the latest call, -1 where not found.
     */
    protected int[] quoteIndexes;
}
