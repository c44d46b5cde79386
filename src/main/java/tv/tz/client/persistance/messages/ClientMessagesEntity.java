/*
 * Maps a row of the messages table to a bean, exposing its eight columns by index for generic JDBC
 * code and adding enum-based accessors for the message type. Column names, SQL types and the two
 * property switches share one order with id last, so a change to one must be made in all four. A
 * null external id marks a row that the DAO queries treat as a notice rather than a message.
 */
package tv.tz.client.persistance.messages;

import java.sql.Types;

import tv.tz.catalog.model.user.messages.MessageTypeEnum;
import tv.tz.client.jdbc.AbstractEntity;

public class ClientMessagesEntity implements AbstractEntity{
    
    /**
     * user_id maps to the field user and creation_time to the field time. Each index must line up
     * with types and with both switches.
     */
    static final String[] fields = new String[]{
        "user_id", "creation_time", "title", "message",
        "type_message", "external_id", "read","id"
    };

    static final int[] types = new int[]{
        Types.BIGINT, Types.BIGINT, Types.VARCHAR, Types.VARCHAR,
        Types.INTEGER, Types.BIGINT, Types.BOOLEAN, Types.BIGINT
    };

    private Long id;
    private Long user;
    private Long time;
    private String title;
    private String message;
    /**
     * Holds the MessageTypeEnum ordinal stored in type_message.
     */
    private Integer messageTypeId;
    private Long externalId;
    /**
     * A Boolean rather than a boolean, so a null column value can be held.
     */
    private Boolean read;
    
    /* (non-Javadoc)
     * @see tv.tz.client.jdbc.AbstractEntity#getTableName()
     */
    @Override
    public String getTableName() {
        return "messages";
    }

    /* (non-Javadoc)
     * @see tv.tz.client.jdbc.AbstractEntity#getColumnNames()
     */
    @Override
    public String[] getColumnNames() {
        return fields;
    }

    /* (non-Javadoc)
     * @see tv.tz.client.jdbc.AbstractEntity#getColumnTypes()
     */
    @Override
    public int[] getColumnTypes() {
        return types;
    }

    /* (non-Javadoc)
     * @see tv.tz.client.jdbc.AbstractEntity#getProperty(int)
     */
    @Override
    public Object getProperty(int i) {
        // Returns null for indexes outside 0 to 7.
        switch(i){
        case 0: return user;
        case 1: return time;
        case 2: return title;
        case 3: return message;
        case 4: return messageTypeId;
        case 5: return externalId;
        case 6: return read;
        case 7: return id;
        }
        return null;
    }

    /* (non-Javadoc)
     * @see tv.tz.client.jdbc.AbstractEntity#setProperty(int, java.lang.Object)
     */
    @Override
    public void setProperty(int i, Object o) {
        // Each cast must match the column's type. type_message needs an Integer, so a Long passed
        // at index 4 throws ClassCastException.
        switch(i){
        case 0: user = (Long)o;
            break;
        case 1: time = (Long)o;
            break;
        case 2: title = (String)o;
            break;
        case 3: message = (String)o;
            break;
        case 4: messageTypeId = (Integer)o;
            break;
        case 5: externalId = (Long)o;
            break;
        case 6: read = (Boolean)o;
            break;
        case 7: id = (Long)o;
            break;
        }

    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUser() {
        return user;
    }

    public void setUser(Long user) {
        this.user = user;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getMessageTypeId() {
        return messageTypeId;
    }

    public void setMessageTypeId(Integer messageTypeId) {
        this.messageTypeId = messageTypeId;
    }

    public Long getExternalId() {
        return externalId;
    }

    public void setExternalId(Long externalId) {
        this.externalId = externalId;
    }

    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }
    
    /**
     * Stores the ordinal, so the stored number depends on the enum's declaration order. A null
     * argument throws NullPointerException.
     */
    public void setMessageType(MessageTypeEnum messageType){
        this.messageTypeId = messageType.ordinal();
    }
    
    public MessageTypeEnum getMessageType(){
        // Indexes the enum's values by the stored ordinal. A null id throws NullPointerException
        // on unboxing, and an ordinal past the last constant throws
        // ArrayIndexOutOfBoundsException.
        return MessageTypeEnum.values()[this.messageTypeId];
    }

}
