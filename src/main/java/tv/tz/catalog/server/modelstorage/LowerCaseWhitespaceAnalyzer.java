/*
 * Builds the Lucene token chain for every field alike: a whitespace tokenizer feeding a lower-case
 * filter, both made with the one stored match version.
 */
package tv.tz.catalog.server.modelstorage;

import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.core.LowerCaseFilter;
import org.apache.lucene.analysis.core.WhitespaceTokenizer;
import org.apache.lucene.util.Version;

/**
 * Splits text at whitespace only and lower-cases each token, so punctuation stays inside tokens.
 */
public class LowerCaseWhitespaceAnalyzer extends Analyzer {

	/**
	 * Passed to both the tokenizer and the filter, so the two follow the same Lucene version
	 * rules.
	 */
	private final Version matchVersion;

	public LowerCaseWhitespaceAnalyzer(Version matchVersion) {
		this.matchVersion = matchVersion;
	}

	@Override
	protected TokenStreamComponents createComponents(String fieldName, Reader reader) {
		Tokenizer source = new WhitespaceTokenizer(matchVersion, reader);
		return new TokenStreamComponents(source, new LowerCaseFilter(matchVersion, source));
	}
}
