/*
 * Implements letter queries on the messages table by handing where-clause fragments or full SQL to
 * the base DAO's findSingleByQuery, findByQuery, update and countAll. Rows with an external id are
 * treated as messages and rows without one as notices. Read filtering, bulk marking read, pruning
 * and counting all follow that split.
 */
package tv.tz.client.persistance.messages;

import java.sql.Types;
import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.model.user.messages.MessageTypeEnum;
import tv.tz.client.jdbc.BaseJdbcDaoImpl;

@Named
@Singleton
public class ClientMessagesDaoImpl extends BaseJdbcDaoImpl<ClientMessagesEntity> implements ClientMessagesDao{

    
    public ClientMessagesDaoImpl() {
        super(ClientMessagesEntity.class);
    }

    /* (non-Javadoc)
     * @see tv.tz.client.persistance.messages.ClientMessagesDao#getLastMessageByType(tv.tz.catalog.model.user.messages.MessageTypeEnum)
     */
    @SuppressWarnings("deprecation")
    @Override
    public ClientMessagesEntity getLastMessageByType(MessageTypeEnum messageType) {
        // Descending id order puts the highest id of that type first.
        String sql = "type_message=? order by id desc";
        // The type is matched by its enum ordinal, so reordering the enum constants changes which
        // rows match.
        return findSingleByQuery(sql, new Object[] {messageType.ordinal()}, new int[] {Types.INTEGER});
    }

    /* (non-Javadoc)
     * @see tv.tz.client.persistance.messages.ClientMessagesDao#findByExternalId(java.lang.Long)
     */
    @SuppressWarnings("deprecation")
    @Override
    public ClientMessagesEntity findByExternalId(Long externalId) {
        String sql = "external_id=?";
        return findSingleByQuery(sql, new Object[] {externalId}, new int[] {Types.BIGINT});
    }

    /* (non-Javadoc)
     * @see tv.tz.client.persistance.messages.ClientMessagesDao#findAllMessages(boolean, boolean)
     */
    @SuppressWarnings("deprecation")
    @Override
    public List<ClientMessagesEntity> findAllMessages(boolean read, boolean notRead) {
        String whereClause = "external_id is not null";
        //если показываем не прочитанные и прочитанные, то не меняем условие
        if(read != notRead){
            whereClause += " and read=?";
        }
        // Equal flags mean no read filter, so both true and both false list every message. With
        // read=true and notRead=false, the bound value is true and only read rows return.
        if(read == notRead){
            return findByQuery(whereClause, null, null);
        }else{
            return findByQuery(whereClause, new Object[] {read}, new int[] {Types.BOOLEAN});
        }
    }

    /* (non-Javadoc)
     * @see tv.tz.client.persistance.messages.ClientMessagesDao#findAllNotice(boolean, boolean)
     */
    @SuppressWarnings("deprecation")
    @Override
    public List<ClientMessagesEntity> findAllNotice(boolean read, boolean notRead) {
        String whereClause = "external_id is null";
      //если показываем не прочитанные и прочитанные, то не меняем условие
        if(read != notRead){
            whereClause += " and read=?";
        }
        // Same flag rules as findAllMessages, applied to rows with a null external id.
        if(read == notRead){
            return findByQuery(whereClause, null, null);
        }else{
            return findByQuery(whereClause, new Object[] {read}, new int[] {Types.BOOLEAN});
        }
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public void deleteOldNotice(Long time){
        // Removes only notices whose creation_time is below the given value. Messages with an
        // external id are never deleted here.
        String sql = "delete from messages where external_id is null and creation_time < ?";
        update(sql, new Object[] {time}, new int[] {Types.BIGINT});
    }

    @SuppressWarnings("deprecation")
    @Override
    public void readAllByType(int ordinal) {
        String sql = "UPDATE messages SET read = 'true' WHERE external_id is";
        
        // Ordinal 0 completes the clause as external_id is not null (messages). Any other value
        // gives external_id is null (notices).
        if(ordinal == 0){
            sql += " not null";
        }else{
            sql += " null";
        }
        
        // Only unread rows of the chosen kind are updated.
        sql += " and read='false'";
        
        update(sql, null, null);
        
    }

    @SuppressWarnings("deprecation")
    @Override
    public void readByMessageId(Long messageId) {
        // Marks one row read by primary key, whether it is a message or a notice.
        String sql = "UPDATE messages SET read = 'true' WHERE id=?";
        update(sql, new Object[] {messageId}, new int[] {Types.BIGINT});
    }
    
    @Override
    public Long getCountNotReadMessages(){
        // Counts unread messages only. Notices, with a null external_id, are excluded.
        String sql = "select count(id) c from messages where external_id is not null and read=false";
        return countAll(sql);
    }

}
