/*
 * Lists sortable content fields, each carrying a short string name that getName returns.
 */
package tv.tz.catalog.server.modelstorage;

public enum ContentSortedField
{
	CONTENT_ID("id"), 
	CONTENT_CATEGORY("categoty"),
	CONTENT_TYPE("type"),
	CONTENT_ADDING_TIME("time");
	
	private final String name;
	
	private ContentSortedField(String name)
	{
		this.name = name;
	}
	public String getName()
	{
		return name;
	}
}
