/*
 * Message-only RuntimeException, so callers need not declare it; it has no constructor that takes
 * a cause.
 */
package tv.tz.catalog.server;

/**
 * Unchecked error of the Lucene indexing: thrown undeclared by the indexer.
 */
public class LuceneIndexingException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public LuceneIndexingException(String message) {
		super(message);
	}
}
