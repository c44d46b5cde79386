/*
 * DAO contract for AbstractEntity types, adding a numeric sequence lookup.
 */
package tv.tz.client.jdbc;

import tv.tz.catalog.persistent.BaseDao;

public interface BaseJdbcDao<T extends AbstractEntity>  extends BaseDao<T>
{
	public long nextSequenceValue();
}
