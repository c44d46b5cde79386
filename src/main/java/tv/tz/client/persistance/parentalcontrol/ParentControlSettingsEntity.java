/*
 * Maps a single parental control settings row to and from the table parentControlSettings. The two
 * static arrays and the index switches in getProperty and setProperty form one positional schema:
 * position 0 is enabled, 1 pinCode, 2 showUnratedContent, 3 selectedAge, 4 email and 5 id. The
 * typed getters and setters read and write the same fields.
 */
package tv.tz.client.persistance.parentalcontrol;

import java.sql.Types;

import tv.tz.client.jdbc.AbstractEntity;

public class ParentControlSettingsEntity implements AbstractEntity {
    /**
     * Column names and SQL types are parallel arrays, so adding, removing or reordering a column
     * means changing both arrays and both switches at the same position. The id sits last, at
     * index 5.
     */
    static final String[] fields = {"enabled", "pinCode", "showUnratedContent", "selectedAge", "email", "id"};
    static final int[] types = {Types.BOOLEAN, Types.VARCHAR, Types.BOOLEAN, Types.INTEGER, Types.VARCHAR, Types.BIGINT};
    private Long id;
    private Boolean enabled;
    private String pinCode;
    private Boolean showUnratedContent;
    private Integer selectedAge;
    private String email;

    @Override
    public String getTableName() {
        return "parentControlSettings";
    }

    @Override
    public String[] getColumnNames() {
        return fields;
    }

    @Override
    public int[] getColumnTypes() {
        return types;
    }

    @Override
    public Object getProperty(int index) {
        // Returns the field stored at a column position. For example, index 3 gives selectedAge,
        // which matches types[3], INTEGER.
        switch (index) {
            case 0:
                return enabled;
            case 1:
                return pinCode;
            case 2:
                return showUnratedContent;
            case 3:
                return selectedAge;
            case 4:
                return email;
            case 5:
                return id;
        }
        // Any index outside 0 to 5 yields null instead of throwing.
        return null;
    }

    @Override
    public void setProperty(int index, Object value) {
        // Each value is cast to the field's Java type, so a value of another type, such as an
        // Integer passed for index 5, throws ClassCastException. Null values are stored as null,
        // and indexes outside 0 to 5 are ignored.
        switch (index) {
            case 0:
                enabled = (Boolean) value;
                break;
            case 1:
                pinCode = (String) value;
                break;
            case 2:
                showUnratedContent = (Boolean) value;
                break;
            case 3:
                selectedAge = (Integer) value;
                break;
            case 4:
                email = (String) value;
                break;
            case 5:
                id = (Long) value;
                break;
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public Boolean getShowUnratedContent() { return showUnratedContent; }

    public void setShowUnratedContent(Boolean showUnratedContent) { this.showUnratedContent = showUnratedContent; }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Integer getSelectedAge() {
        return selectedAge;
    }

    public void setSelectedAge(Integer selectedAge) {
        this.selectedAge = selectedAge;
    }
}
