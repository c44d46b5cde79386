/*
 * Splits delimited text into rows of string fields. Input comes from a stream decoded as UTF-8,
 * from a BufferedReader, or from a string passed to parseString. nextRow fills lineBuilder with
 * one logical row and resets the shared pos cursor. nextToken then walks that row, splitting on
 * delimiterChar outside quotes and dropping the quote characters. nextTokens collects one row's
 * fields, trimmed if trimValues is set, and parseFile repeats this until the input ends.
 */
package tv.tz.catalog.csv;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CSVReader
{	private BufferedReader reader = null;
	private StringBuilder	 stringBuilder= new StringBuilder();
	private StringBuilder	 lineBuilder= new StringBuilder();
	/**
	 * Cursor into lineBuilder; nextRow resets it to 0, and nextToken sets it to -1 after returning
	 * the row's last field, which ends the row.
	 */
	private int pos=0;
	private boolean trimValues;
	private char delimiterChar=',';
	private char quoteChar='"';
	
	public CSVReader()
	{}
	public CSVReader(InputStream is) throws Exception
	{	setInputStream(is);
	}
	
	public void setInputStream(InputStream is) throws Exception
	{	reader=new BufferedReader(new InputStreamReader(is,"UTF-8"));
	}
	
	public CSVReader(BufferedReader reader) throws IOException
	{
		this.reader = reader;
	}

	public List<String[]> parseFile() throws IOException
	{	List<String[]> res=new LinkedList<String[]>();
		String[] str=null;
		while((str=nextTokens())!=null)
			res.add(str);
		return res;
	}
	
	/**
	 * Replaces the current reader with one over str and appends only the fields of its first row
	 * to data.
	 */
	public void parseString(String str,List<String> data) throws IOException
	{
		reader = new BufferedReader(new StringReader(str));
		for (String string : nextTokens())
		{
			data.add(string);
		}
	}
	
	private boolean nextRow() throws IOException
	{	lineBuilder.setLength(0);
		
		String readLine = reader.readLine();
		
		if(readLine==null)
			return false;
		lineBuilder.append(readLine);
		// иначе надо искать конец "
		int quoteCounter=0;	
		// Counts every quote in the text gathered so far. For `a,"x` followed by `y",b` the count
		// goes from 1 to 2, so the row becomes `a,"x\ny",b` with the newline kept inside the
		// field. If input ends while the count is odd, an IOException is thrown.
		do
		{	// проверяеть не закончена ли строка кавычкой
			quoteCounter=0;
			for(int i=0; i<lineBuilder.length(); i++)
				if(quoteChar==lineBuilder.charAt(i))
					quoteCounter++;
			// если нечетное число кавычек, кавычка не закрыта - дочитываем следующую строку
			if(quoteCounter%2==1)
			{	
				readLine = reader.readLine();
				
				if(readLine==null)
					throw new IOException("Unterminated quote found !");
				lineBuilder.append('\n').append(readLine);
			}
		}
		while(quoteCounter%2!=0);

		pos=0;
		return true;
	}
	private Character nextChat()
	{	
		if(pos<lineBuilder.length())
			return lineBuilder.charAt(pos++);
		return null;
	}		

	
	private String nextToken()
	{	if(pos<0) return null;
		boolean quoted=false;
		stringBuilder.setLength(0);
		Character c=null;
		// Quotes switch quoted mode and are never copied, and a delimiter ends the field only
		// outside quotes; `a,"b,c",d` yields a, b,c and d across three calls.
		while((c=nextChat())!=null)
		{	if(quoted)
			{	if(c==quoteChar) { quoted=false; continue; }
				else { stringBuilder.append(c);continue; } 
			}else if(c==delimiterChar) 
			{	return stringBuilder.toString(); 
			} 
			else if(c==quoteChar){quoted=true; continue;}
			stringBuilder.append(c);
		}
		// The end of the line also ends the last field, so `a,` gives a second, empty field and an
		// empty line gives one empty field.
		pos=-1;
		return stringBuilder.toString();
	}
	private String[] nextTokens() throws IOException
	{	ArrayList<String> list=new ArrayList<String>();
		if(!nextRow()) return null;
		String input;
		while((input=nextToken())!=null)
		{	list.add(input);
		}
		String[] r=new String[list.size()];
		for (int i= 0; i < r.length; i++)
			if(trimValues)
				r[i]=list.get(i).trim();
			else
				r[i]=list.get(i);
		return r;
	}
	
	public static void main(String[] args) throws Exception
	{	
		CSVReader reader=new CSVReader(new FileInputStream("c:/projects/SMF/docs/METADATA_NOTE.CSV"));
		
		List<String[]> file = reader.parseFile();
		for (String[] strings : file)
		{	for (String string : strings)
				System.out.print(string+" , ");
			System.out.println();
		}
	}
	public boolean isTrimValues() {
		return trimValues;
	}
	public void setTrimValues(boolean trimValues) {
		this.trimValues = trimValues;
	}
	public char getDelimiter() {
		return delimiterChar;
	}
	public void setDelimiter(char delimiter) {
		this.delimiterChar = delimiter;
	}
	public char getQuoteChar() {
		return quoteChar;
	}
	public void setQuoteChar(char quoteChar) {
		this.quoteChar = quoteChar;
	}
}
