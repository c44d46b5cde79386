/*
 * Disc capacities in bytes, for example 700 × 1024 × 1024 = 734003200 for CD700.
 */
package tv.tz.client.view;

public enum DatalStorageEnum
{
	CD700 ("CD 700MB", 734003200L), 
	DVD47 ("DVD 4.7GB", 5046586572L);

	private long size;
	private String nameDisk;
	
	DatalStorageEnum(String name, long size)
	{
		this.nameDisk = name;
		this.size = size;
	}

	public long getSize()
	{
		return size;
	}

	public String getNameDisk()
	{
		return nameDisk;
	}
}
