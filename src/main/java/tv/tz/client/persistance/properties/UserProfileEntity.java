/*
 * Maps a row of user_profile with the positional schema 0 user_id, 1 client_id, 2 value (BOOLEAN)
 * and 3 id. Apart from the columns, it carries a UserProfileParam kept as an enum ordinal. That
 * ordinal is not among the mapped columns, so it is set and read only through setParam and
 * getParam.
 */
package tv.tz.client.persistance.properties;

import java.sql.Types;

import tv.tz.catalog.user.profile.UserProfileParam;
import tv.tz.client.jdbc.AbstractEntity;

public class UserProfileEntity implements AbstractEntity {
    /**
     * The arrays are parallel, with four positions matching the switches. The param field has no
     * position here.
     */
    static final String[] fields = new String[]{"user_id", "client_id", "value", "id"};
    static final int[] types = new int[]{Types.BIGINT, Types.BIGINT, Types.BOOLEAN, Types.BIGINT};
    private Long id;
    private Long userId;
    private Long clientId;
    /**
     * This stores the ordinal of a UserProfileParam, so its meaning depends on the order in which
     * the enum declares its constants.
     */
    private Integer param;
    private Boolean value;

    @Override
    public String getTableName() {
        return "user_profile";
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return userId;
            case 1:
                return clientId;
            case 2:
                return value;
            case 3:
                return id;
        }
        return null;
    }

    /**
     * The parameter value hides the field, so index 2 assigns this.value. A value of the wrong
     * type throws ClassCastException.
     */
    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
                userId = (Long) value;
                break;
            case 1:
                clientId = (Long) value;
                break;
            case 2:
                this.value = (Boolean) value;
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

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getClientId() {
        return clientId;
    }

    public void setClientId(Long clientId) {
        this.clientId = clientId;
    }

    /**
     * Turns the stored ordinal back into a constant. For example, an ordinal of 2 gives the third
     * declared constant. setParam must have run on this object first.
     */
    public UserProfileParam getParam() {
        return UserProfileParam.values()[param];
    }

    /**
     * Stores the position of the constant in its enum, not its name.
     */
    public void setParam(UserProfileParam param) {
        this.param = param.ordinal();
    }

    public Boolean getValue() {
        return value;
    }

    public void setValue(Boolean value) {
        this.value = value;
    }
}
