package tv.tz.client.persistance.players;

import java.sql.Types;

import tv.tz.client.jdbc.AbstractEntity;

public class PlayerEntity implements AbstractEntity {
    /**
     * "type" is quoted so SQL treats it as a plain identifier. Order must match types and both
     * switch statements.
     */
    static final String[] fields = new String[]{"is_default", "path", "\"type\"", "id"};
    static final int[] types = new int[]{Types.BOOLEAN, Types.VARCHAR, Types.INTEGER, Types.BIGINT};

    @Override
    public String getTableName() {
        return "player";
    }

    @Override
    public Object getProperty(int index) {
        // Index 0 is defaultType, which maps to the is_default column. Out-of-range indexes return
        // null.
        switch (index) {
            case 0:
                return defaultType;
            case 1:
                return path;
            case 2:
                return type;
            case 3:
                return id;
        }
        return null;
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
                defaultType = (Boolean) value;
                break;
            case 1:
                path = (String) value;
                break;
            case 2:
                type = (Integer)value;
                break;
            case 3:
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

    private Long id;
    private Integer type;
    private String path;
    private Boolean defaultType;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * This is the boxed value, which stays null until setProperty assigns index 0. Unboxing it
     * directly would throw.
     */
    public Boolean isDefault() {
        return defaultType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
