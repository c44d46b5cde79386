/*
 * Declares the contract of a component that keeps user and server messages. It covers adding,
 * updating and deleting messages, the read status of letters, message counts, pruning old notices
 * and user-message and notice filters.
 */
package tv.tz.client;

import java.util.List;

import tv.tz.catalog.model.user.messages.MessageModel;
import tv.tz.catalog.model.user.messages.MessageTypeEnum;

public interface MessageController {
    public void init();
    public void registerMessageListeners();
    public void addMessage(MessageModel messageModel);
    public void updateServerMessage(MessageModel serverMessage);
    public void deleteServerMessage(MessageModel messageModel);
    public List<MessageModel> getAllMessages();
    public MessageModel getLastServerMessage(MessageTypeEnum messageType);
    public void changeLettersStatus(boolean readed);
    public void updateMessages();
    public void updateCountMessages(long countMessages);
    public void deleteOldNotices();
    public void changeLetterStatus(Long id);
    public void setFilters(boolean userMessages, boolean userNotices);
}
