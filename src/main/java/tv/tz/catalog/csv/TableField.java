/*
 * Names a field that a CSV column value is written to.
 */
package tv.tz.catalog.csv;

public interface TableField
{
	public String getName();
}
