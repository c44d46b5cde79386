/*
 * Builds one SQL string from fragments that are stored in lists and inserted verbatim. buildSql
 * joins them in a fixed order: WITH parts, the select clause, joins, where conditions combined
 * with and, GROUP BY, ORDER BY, UNION ALL parts, OFFSET and LIMIT. WITH, join, where and order-by
 * fragments are kept only once each, while UNION ALL parts may repeat. The static flags FORMAT_SQL
 * and printSql affect every instance: the first puts a newline after each piece, the second logs
 * each built query.
 */
package tv.tz.catalog.model;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cформирует правильную строку SQL запроса. Нужен для облегчения формирования сложных запросов
 *
 */

public class CustomSQLQuery {
    private static final Logger log = LoggerFactory.getLogger(CustomSQLQuery.class);

    protected static boolean FORMAT_SQL = true;
    protected static boolean printSql = true;

    protected String selectCause;
    private List<String> withCauses = new LinkedList<String>();
    private List<String> joinCauses = new LinkedList<String>();
    private List<String> whereCauses = new LinkedList<String>();
    /**
     * Each entry is {expression, Boolean}, where true means ascending.
     */
    private List<Object[]> orderBy = new LinkedList<Object[]>();
    private String groupBy;
    private List<String> unionAllCauses = new LinkedList<String>();
    private Integer offset;
    private Integer limit;

    public static void main(String[] args) {
        CustomSQLQuery query = new CustomSQLQuery();
        
        // With FORMAT_SQL on, this prints the select line and each join, then `where i.type_id =
        // 17 ` and `and ipl.locale_id = 1 `, each on its own line.
        query.setSelectCause("SELECT i.id, ipl.value, i.status_id, i.weight FROM item i");
        
        query.addJoin("inner join item_property ip on i.id = ip.item_id and ip.type_id = 5");
        query.addJoin("left join item_property_locale ipl on ip.id = ipl.property_id");
        query.addWhere("i.type_id = 17");
        query.addWhere("ipl.locale_id = 1");
        System.out.println(query.buildSql());
    }

    public void setSelectCause(String selectCause) {
        this.selectCause = selectCause;
    }

    protected String getSelectCause() {
        return selectCause;
    }

    public void addOrderByAsc(String orderByAsc) {
        if (!containsOrderBy(orderByAsc)) {
            orderBy.add(new Object[] {orderByAsc, true});
        }
    }

    public void addOrderByDesc(String orderByDesc) {
        if (!containsOrderBy(orderByDesc)) {
            orderBy.add(new Object[] {orderByDesc, false});
        }
    }

    /**
     * Matches by expression only, so addOrderByAsc("x") followed by addOrderByDesc("x") keeps the
     * ascending entry.
     */
    private boolean containsOrderBy(String expression) {
        for (Object[] orderByElement : orderBy) {
            if (orderByElement[0].equals(expression)) {
                return true;
            }
        }
        return false;
    }

    public void setGroupBy(String groupBy) {
        this.groupBy = groupBy;
    }

    public void addWith(String cause) {
        if (!withCauses.contains(cause)) {
            withCauses.add(cause);
        }
    }

    public void addJoin(String join) {
        if (!joinCauses.contains(join)) {
            joinCauses.add(join);
        }
    }

    public void addWhere(String where) {
        if (!whereCauses.contains(where)) {
            whereCauses.add(where);
        }
    }

    public void addUnionAll(String unionAll) {
        unionAllCauses.add(unionAll);
    }

    /**
     * Returns the combined condition without storing it. ["a", "b", "c"] gives "(a OR b OR c)",
     * and a list with fewer than two items logs an error and gives an empty string.
     */
    public String addOr(List<String> orList) {
        if (orList.size() < 2) {
            log.error("to create OR query it must contain at least 2 expressions");
            return "";
        }
        StringBuilder orQuery = new StringBuilder("(");
        for (Iterator<String> iterator = orList.iterator(); iterator.hasNext();) {
            orQuery.append(iterator.next());
            if (iterator.hasNext()) {
                orQuery.append(" OR ");
            } else {
                orQuery.append(")");
            }
        }
        return orQuery.toString();
    }

    public String buildSql() {
        StringBuilder sb = new StringBuilder();
        // Each WITH part is followed by a comma except the last, which gets a space, so the select
        // clause follows directly.
        if (!withCauses.isEmpty()) {
            sb.append("with ");
            for (Iterator<String> iterator = withCauses.iterator(); iterator.hasNext();) {
                sb.append(iterator.next());
                if (iterator.hasNext()) {
                    sb.append(", ");
                } else {
                    sb.append(" ");
                }
                sb.append(getFormatString());
            }
        }
        sb.append(getSelectCause()).append(" ").append(getFormatString());
        if (!joinCauses.isEmpty()) {
            for (String join : joinCauses) {
                sb.append(join).append(" ").append(getFormatString());
            }
        }
        if (!whereCauses.isEmpty()) {
            sb.append("where ");
            // Every condition ends with a space and the format string, and each one except the
            // last is followed by "and ".
            for (Iterator<String> iterator = whereCauses.iterator(); iterator.hasNext();) {
                sb.append(iterator.next()).append(" ").append(getFormatString());
                if (iterator.hasNext()) {
                    sb.append("and ");
                }
            }
        }
        // GROUP BY and ORDER BY start with their own space, so they stay separate from the
        // previous piece even when FORMAT_SQL is off.
        if (groupBy != null) {
            sb.append(" GROUP BY ").append(groupBy).append(getFormatString());
        }
        if (!orderBy.isEmpty()) {
            sb.append(" ORDER BY ");
            // Ascending entries add nothing after the expression and descending ones add " DESC";
            // x ascending with y descending gives "ORDER BY x, y DESC".
            for (Iterator<Object[]> orderByIterator = orderBy.iterator(); orderByIterator.hasNext();) {
                Object[] orderByElement = orderByIterator.next();
                String orderByElementName = (String) orderByElement[0];
                boolean isAsc = (Boolean)orderByElement[1];

                sb.append(orderByElementName);
                sb.append(isAsc ? "" : " DESC");
                if (orderByIterator.hasNext()) {
                    sb.append(", ");
                }
            }
            sb.append(getFormatString());
        }

        if (!unionAllCauses.isEmpty()) {
            for (Iterator<String> iterator = unionAllCauses.iterator();  iterator.hasNext();)  {
                // UNION ALL parts come after all the clauses above, and each part gets its own
                // UNION ALL keyword.
                sb.append("UNION ALL ").append(getFormatString());
                sb.append(iterator.next()).append(getFormatString());
            }
        }

        // OFFSET is written before LIMIT, and either one is left out when its value is null.
        if (offset != null) {
            sb.append("OFFSET ").append(offset.toString()).append(getFormatString());
        }
        if (limit != null) {
            sb.append("LIMIT ").append(limit.toString()).append(getFormatString());
        }

        if (printSql) {
            printQuery(sb.toString());
        }
        return sb.toString();
    }

    /**
     * Joins ids with ", " for use in a value list. Strings are wrapped in single quotes with inner
     * quotes doubled, and other values use toString. So [1, "O'x"] gives "1, 'O''x'", and an empty
     * collection gives an empty string.
     */
    public String getListIds(Collection ids) {
        StringBuilder result = new StringBuilder();
        for (Iterator iterator = ids.iterator(); iterator.hasNext();) {
            Object id = iterator.next();
            if (id instanceof String) {
                // одинарные кавычки внутри литерала удваиваются
                result.append("'" + ((String) id).replace("'", "''") + "'");
            } else {
                result.append(id.toString());
            }
            if (iterator.hasNext()) {
                result.append(", ");
            }
        }
        return result.toString();
    }

    private String getFormatString() {
        return FORMAT_SQL ? "\n" : "";
    }

    protected void printQuery(String query) {
        log.info("Report query: " + query);
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }
}
