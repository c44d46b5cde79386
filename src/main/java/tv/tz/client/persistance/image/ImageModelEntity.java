/*
 * Maps one row of the images table to a bean and exposes its columns by position, so generic JDBC
 * code can read and write it. The column names, the SQL types and the two property switches share
 * one index order, with id last. A change to any one of them must be made in all four.
 */
package tv.tz.client.persistance.image;

import java.sql.Types;

import tv.tz.client.jdbc.AbstractEntity;

public class ImageModelEntity implements AbstractEntity{
    /**
     * Position i here must match types[i] and case i in getProperty and setProperty.
     */
    static final String[] fields = new String[]{
        "external_id","extension","hex_string","id"
    };

    static final int[] types = new int[]{
        Types.BIGINT, Types.VARCHAR, Types.VARCHAR, Types.BIGINT
    };

    private Long id;
    private Long externalId;
    private String extension;
    private String hexstring;
    
    public String getTableName() {
        return "images";
    }

    /**
     * Returns the field for column index i. Any index outside 0 to 3 yields null.
     */
    public Object getProperty(int i) {
        switch(i){
            case 0: return externalId;
            case 1: return extension;
            case 2: return hexstring;
            case 3: return id;
        }
        return null;
    }

    /**
     * Each cast must match the column type. A BIGINT column needs a Long, so an Integer here
     * throws ClassCastException. Unknown indexes are ignored.
     */
    public void setProperty(int i, Object o) {
        switch(i){
            case 0: externalId = (Long)o;
                break;
            case 1: extension = (String)o;
                break;  
            case 2: hexstring = (String)o; 
                break;
            case 3: id = (Long)o; 
                break;
        }
    }

    public String[] getColumnNames() {
        return fields;
    }

    public int[] getColumnTypes() {
        return types;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getExternalId() {
        return externalId;
    }

    public void setExternalId(Long externalId) {
        this.externalId = externalId;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getHexstring() {
        return hexstring;
    }

    public void setHexstring(String hexstring) {
        this.hexstring = hexstring;
    }
    
    /**
     * Joins hex string, a dot and the extension. A null part appears as the text null: hex abc
     * with a null extension gives abc.null.
     */
    public String getFileName(){
        return new StringBuilder().append(getHexstring()).append(".").append(getExtension()).toString();
    }
}
