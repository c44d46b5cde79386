/*
 * Base for a chain of query builders that together turn one ContentFilter into a single
 * conjunctive BooleanQuery. Subclasses fill the chain in createChain, which the constructor calls.
 * buildQuery then asks every builder in order and joins their non-empty results with MUST.
 */
package tv.tzf.anthology.common.lucene.query;

import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.util.Version;

import tv.tz.catalog.content.model.ContentFilter;
import tv.tz.catalog.server.modelstorage.LowerCaseWhitespaceAnalyzer;

public abstract class AbstractQueryChain {
	protected List<AbstractLuceneQuery> queryChain = new ArrayList<>();
	private final ContentFilter filter;
	protected Analyzer analyzer;

	public AbstractQueryChain(ContentFilter filter) {
		super();
		this.filter = filter;
		// The analyzer must be assigned before createChain runs, because subclass chains pass it
		// to their builders.
		analyzer = new LowerCaseWhitespaceAnalyzer(Version.LUCENE_40);

		// An overridable method called from the constructor, so subclass fields are not yet
		// initialised when subclass createChain code runs.
		createChain();

	}

	/**
	 * Returns null, not an empty query, when no builder contributes a clause, so callers must
	 * handle null. Null or clause-less builder results are skipped.
	 */
	public BooleanQuery buildQuery() throws ParseException {
		BooleanQuery createQuery = new BooleanQuery();

		if (analyzer != null) {

			for (AbstractLuceneQuery query : queryChain) {
				BooleanQuery currentQuery = query.createCurrentQuery(filter);
				if (currentQuery != null && currentQuery.getClauses().length != 0) {
					createQuery.add(currentQuery, BooleanClause.Occur.MUST);

				}
			}
		}
		if (createQuery.getClauses().length == 0) {
			return null;
		}

		return createQuery;
	}

	/**
	 * Null builders are ignored, so the chain only holds real builders.
	 */
	protected void addNextQuery(AbstractLuceneQuery nextLuceneQuery) {
		if (nextLuceneQuery != null) {
			queryChain.add(nextLuceneQuery);
		}
	}

	public ContentFilter getFilter() {
		return filter;
	}

	protected abstract void createChain();

}
