/*
 * Builds a Lucene query string from a tree of nodes: leaves hold a field and value with must,
 * should or must-not weight, and clauses group their children in parentheses. Callers add children
 * through the public add methods, which return each new clause for further nesting, then call
 * build on the root, which renders the tree depth-first.
 */
package tv.tzf.anthology.common.lucene;

import java.util.ArrayList;
import java.util.Collection;

public class LuceneQueryBuilder {
	
	
	private String fieldName;
	
	private String fieldValue;
	
	/**
	 * Leaf kinds render as field:value and clause kinds as a parenthesised group; NONE is used
	 * only for the root and renders nothing of its own.
	 */
	private enum Type {
		NONE,
		CLAUSE_MUST,
		CLAUSE_SHOULD,
		QUERY_MUST,
		QUERY_SHOULD,
		QUERY_MUST_NOT,
		CLAUSE_MUST_NOT
	};
	
	private final Type type;
	
	private ArrayList<LuceneQueryBuilder> nodes;

	private LuceneQueryBuilder(Type type) {
		this.type = type;
		nodes = new ArrayList<LuceneQueryBuilder>();
	}
	
	private LuceneQueryBuilder(String fieldName, String thermValue, Type type) {
		this(type);
		this.fieldName = fieldName;
		this.fieldValue = thermValue;
	}
	
	public void addMustQuery(String fieldName, String thermValue) {
		addQuery(fieldName, thermValue, Type.QUERY_MUST);
	}
	
	public void addMustNotQuery(String fieldName, String thermValue) {
		addQuery(fieldName, thermValue, Type.QUERY_MUST_NOT);
	}

	public void addShouldQuery(String fieldName, String thermValue) {
		addQuery(fieldName, thermValue, Type.QUERY_SHOULD);
	}
	
	private void addQuery(String fieldName, String thermValue, Type type) {
		LuceneQueryBuilder t = new LuceneQueryBuilder(fieldName, thermValue, type);
		nodes.add(t);
	}
	
	private LuceneQueryBuilder addClause(Type type) {
		LuceneQueryBuilder t = new LuceneQueryBuilder(type);
		nodes.add(t);
		return t;
	}

	public LuceneQueryBuilder() {
		type = Type.NONE;
		nodes = new ArrayList<LuceneQueryBuilder>();
	}

	public LuceneQueryBuilder addMustClause() {
		return addClause(Type.CLAUSE_MUST);
	}
	
	public LuceneQueryBuilder addMustNotClause() {
		return addClause(Type.CLAUSE_MUST_NOT);
	}

	public LuceneQueryBuilder addShouldClause() {
		return addClause(Type.CLAUSE_SHOULD);
	}

	public String build() {
		return buildRecursive(this);
	}
	
	private String getFieldValue() {
		return fieldValue;
	}

	private Collection<LuceneQueryBuilder> getSubTrees() {
		return nodes;
	}

	/**
	 * Each child gets "+" for must, "-" for must-not and no prefix for should, and values are
	 * inserted verbatim. Each level fills a fresh builder, so a group's parentheses land in the
	 * parent's buffer.
	 */
	private String buildRecursive(LuceneQueryBuilder root) {
		StringBuilder res = new StringBuilder();
		for(LuceneQueryBuilder child : root.getSubTrees()) {
			addWhiteSpace(res);
			switch (child.getType()) {
			case QUERY_MUST:
				res.append("+");
				res.append(child.getFieldName() + ":" + child.getFieldValue());
				break;
			case QUERY_SHOULD:
				res.append(child.getFieldName() + ":" + child.getFieldValue());
				break;
			case QUERY_MUST_NOT:
				res.append("-");
				res.append(child.getFieldName() + ":" + child.getFieldValue());
				break;
			case CLAUSE_SHOULD:
				res.append("(");
				res.append(buildRecursive(child));
				res.append(")");
				break;
			case CLAUSE_MUST:
				res.append("+");
				res.append("(");
				res.append(buildRecursive(child));
				res.append(")");
				break;
			case CLAUSE_MUST_NOT:
				res.append("-");
				res.append("(");
				res.append(buildRecursive(child));
				res.append(")");
				break;
			}
		}
		return res.toString();
	}

	/**
	 * On an empty buffer lastIndexOf returns -1, which equals length - 1, so no space leads a
	 * group; every later child gets one.
	 */
	private void addWhiteSpace(StringBuilder res) {
		if (res.lastIndexOf("(") == res.length() - 1) {
			return;
		}
		res.append(" ");
	}

	private Type getType() {
		return type;
	}

	private String getFieldName() {
		return fieldName;
	}

	/**
	 * True unless some node in the subtree has both a field name and a value, so clauses without
	 * leaves count as empty.
	 */
	public boolean isEmpty() {
		if (fieldName != null && fieldValue != null) {
			return false;
		}
		for (LuceneQueryBuilder node : nodes) {
			if (!node.isEmpty()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Prints "+(+(field1:value1 field1:value2) +(field2:value1 field2:value2))".
	 */
	public static void main(String[] args) {
		LuceneQueryBuilder builder = new LuceneQueryBuilder();
		LuceneQueryBuilder mustClause = builder.addMustClause();
		LuceneQueryBuilder mustClause2 = mustClause.addMustClause();
		mustClause2.addShouldQuery("field1", "value1");
		mustClause2.addShouldQuery("field1", "value2");
		LuceneQueryBuilder mustClause3 = mustClause.addMustClause();
		mustClause3.addShouldQuery("field2", "value1");
		mustClause3.addShouldQuery("field2", "value2");
		System.out.println(builder.build());
	}
	
	
	
	
}
