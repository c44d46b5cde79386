/*
 * Turns parsed CSV rows into objects: subclasses create each object and set one value per column,
 * and the loop here binds row value i to TableField i.
 */
package tv.tz.catalog.csv;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class DataReader
{	private int rowCounter=0;

	public void readAll(ImportModel model,CSVReader reader) throws IOException
	{	List<String[]> data=reader.parseFile();
		// The first row is taken as the header, so rowCounter starts at 1 and grows by one for
		// each added object.
		String[] properties=data.remove(0);
		rowCounter=1;
		readAll(model,properties, data);
	}
	
	public abstract void readAll(ImportModel model,String[] properties,List<String[]> data) throws IOException;
	
	protected abstract void setProperty(ImportModel importModel, Object dataObj,String value,TableField name);
	protected abstract Object createDataObject();
	
	protected Collection readAll(ImportModel model,List<String[]> data,TableField[] properties)
	{
		ArrayList collection=new ArrayList(data.size());
		
        
		for (String[] dataRow : data)
		{	Object dataObj = createDataObject();
			// Each row needs at least properties.length values; any extra values are ignored.
			for(int i=0;i<properties.length; i++)
			{
				setProperty(model, dataObj, dataRow[i],properties[i]);
			}
			collection.add(dataObj);
	        onAddToModel(model, dataObj);
	        rowCounter++;
		}
		
        return collection;
	}
	protected void onAddToModel(ImportModel model,Object obj)
	{}
}
