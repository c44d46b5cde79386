/*
 * Data access contract for locally stored client letters. Rows are split into messages and
 * notices, and the contract adds lookups by type or external id, read-state listing, marking read,
 * pruning and an unread count.
 */
package tv.tz.client.persistance.messages;

import java.util.List;

import tv.tz.catalog.model.user.messages.MessageTypeEnum;
import tv.tz.client.jdbc.BaseJdbcDao;

public interface ClientMessagesDao extends BaseJdbcDao<ClientMessagesEntity>{

    public ClientMessagesEntity getLastMessageByType(MessageTypeEnum messageTypeEnum);
    
    public ClientMessagesEntity findByExternalId(Long externalId);
    
    /**
     * Passing both flags true, or both false, returns rows regardless of read state.
     */
    public List<ClientMessagesEntity> findAllMessages(boolean read, boolean notRead);
    
    public List<ClientMessagesEntity> findAllNotice(boolean read, boolean notRead);
    
    public void deleteOldNotice(Long time);
    
    /**
     * The implementation treats ordinal 0 as messages and any other value as notices.
     */
    public void readAllByType(int ordinal);
    
    public void readByMessageId(Long messageId);

    public Long getCountNotReadMessages();
}
