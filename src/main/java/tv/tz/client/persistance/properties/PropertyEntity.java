/*
 * Maps a key/value row of the table properties. Its positional schema is index 0 prop_name, 1
 * prop_value and 2 id, and the arrays and both switches must stay aligned.
 */
package tv.tz.client.persistance.properties;

import java.sql.Types;

import tv.tz.client.jdbc.AbstractEntity;

public class PropertyEntity implements AbstractEntity {
    /**
     * Keep this order in step with the types array and both switches. For example, position 1 is
     * prop_value, of type VARCHAR.
     */
    static final String[] fields = new String[]{"prop_name", "prop_value", "id"};
    static final int[] types = new int[]{Types.VARCHAR, Types.VARCHAR, Types.BIGINT};
    private Long id;
    private String name;
    private String value;

    @Override
    public String getTableName() {
        return "properties";
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return name;
            case 1:
                return value;
            case 2:
                return id;
        }
        // Indexes outside 0 to 2 give null.
        return null;
    }

    /**
     * The parameter value hides the field, which is why index 1 writes this.value. A non-String
     * value at index 0 or 1 throws ClassCastException.
     */
    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
                name = (String) value;
                break;
            case 1:
                this.value = (String) value;
                break;
            case 2:
                id = (Long) value;
                break;
        }
    }

    @Override
    public String[] getColumnNames() {
        return fields;
    }

    @Override
    public int[] getColumnTypes() {
        return types;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
