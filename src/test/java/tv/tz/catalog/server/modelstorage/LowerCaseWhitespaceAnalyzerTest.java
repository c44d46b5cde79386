/*
 * Runs LowerCaseWhitespaceAnalyzer over a mixed Cyrillic and Latin string and checks that tokens
 * break only at spaces and tabs, keep hyphens and commas, and come out lower-cased.
 */
package tv.tz.catalog.server.modelstorage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.util.Version;
import org.junit.jupiter.api.Test;

class LowerCaseWhitespaceAnalyzerTest {

	@Test
	void splitsAtWhitespaceOnlyAndLowerCases() throws Exception {
		List<String> tokens = new ArrayList<>();
		try (TokenStream ts = new LowerCaseWhitespaceAnalyzer(Version.LUCENE_40).tokenStream("name",
				new java.io.StringReader("Терминатор-2  The\tMATRIX, 1999"))) {
			CharTermAttribute term = ts.addAttribute(CharTermAttribute.class);
			// Lucene requires reset before the first incrementToken and end after the last one.
			ts.reset();
			while (ts.incrementToken()) {
				tokens.add(term.toString());
			}
			ts.end();
		}
		// The double space produces no empty token.
		assertEquals(Arrays.asList("терминатор-2", "the", "matrix,", "1999"), tokens);
	}
}
