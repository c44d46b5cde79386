/*
 * Builds one query with every clause and compares the whole SQL string. Duplicate joins and where
 * conditions appear once, and the OR list is wrapped in parentheses. A second ORDER BY on a column
 * already ordered is dropped, so i.weight stays DESC.
 */
package tv.tz.catalog.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class CustomSQLQueryTest {

	@Test
	void buildsClausesInOrderAndKeepsEachConditionOnce() {
		// FORMAT_SQL is static: turning it off gives single-line output for the exact compare, and
		// it stays off for later tests in the same JVM.
		CustomSQLQuery.FORMAT_SQL = false;
		CustomSQLQuery query = new CustomSQLQuery();
		query.setSelectCause("SELECT i.id FROM item i");
		query.addWith("t AS (SELECT 1)");
		query.addJoin("inner join item_property ip on i.id = ip.item_id");
		query.addJoin("inner join item_property ip on i.id = ip.item_id");
		query.addWhere("i.type_id = 17");
		query.addWhere("i.type_id = 17");
		query.addWhere(query.addOr(Arrays.asList("ip.type_id = 5", "ip.type_id = 6")));
		query.setGroupBy("i.id");
		query.addOrderByDesc("i.weight");
		query.addOrderByAsc("i.weight");
		query.addOrderByAsc("i.id");
		query.setOffset(10);
		query.setLimit(5);

		assertEquals("with t AS (SELECT 1) SELECT i.id FROM item i inner join item_property ip on i.id = ip.item_id "
				+ "where i.type_id = 17 and (ip.type_id = 5 OR ip.type_id = 6)  GROUP BY i.id ORDER BY i.weight DESC, i.id"
				+ "OFFSET 10LIMIT 5", query.buildSql());
	}
}
