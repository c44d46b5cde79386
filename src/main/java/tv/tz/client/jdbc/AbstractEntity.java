/*
 * Lets generic JDBC code map an entity to a table by column index.
 */
package tv.tz.client.jdbc;

public interface AbstractEntity
{
    String getTableName();

    Object getProperty(int index);

    void setProperty(int index, Object value);

    String[] getColumnNames();

    int[] getColumnTypes();
}
