/*
 * Holds the client-side state of the letters screen as a singleton: every sent and received
 * MessageModel keyed by id, plus a copy of them sorted newest first, the selected letter and
 * category, read/not-read filter flags and loading flags. setMessagesMapById fills both
 * collections together under the map's lock, and getLettersInfo and getCurrentLetter read them
 * under that same lock. Changing the current letter or a filter flag publishes a
 * LettersModelChanged event through the injected EventDispatcher. The category, limit, wait-flag
 * and request setters only store their values.
 */
package tv.tz.client.model.catalog;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.model.user.messages.MessageModel;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.letters.LettersModelChanged;
import tv.tz.client.persistance.messages.LetterTypeEnum;

@Named
@Singleton
public class LettersModel {
    @Inject
    private EventDispatcher eventDispatcher;
    /*
         Все отосланные и полученные письма, согласно id.
     */
    private Map<Long, MessageModel> messagesMapById = new ConcurrentHashMap<Long, MessageModel>();
    /*
     Все отосланные и полученные письма, от новых к старым.
    */
    private List<MessageModel> listMessages = new ArrayList<MessageModel>();
    private Integer offsetLetters;
    /**
     * лимит по количеству писем для отображения
     * */
    private int limitLetters;
    private long totalLetters;
    /**
     * id текущего отображенного письма
     * */
    private Long currentLetterId;
    /**
     * текущая категория писем
     * */
    private LetterTypeEnum currentCategoryLetters;
    private boolean chosenRead;
    private boolean chosenNotRead;
    /**
     * ожидание полной модели письма
     * */
    private boolean waitLetter;
    /**
     * ожидание списка писем
     * */
    private boolean waitLetterList;
    /**
     *0-letterRead
     * */
    private BitSet request = new BitSet(1);

    /**
     * Defaults after injection are the MESSAGE category with both the read and not-read checkboxes
     * ticked.
     */
    @PostConstruct
    private void init(){
        currentCategoryLetters = LetterTypeEnum.MESSAGE;
        chosenRead = true;
        chosenNotRead = true;
    }

    /**
     * Returns the live map, not a copy, so changes made through it reach getCurrentLetter and
     * getTotalLetters but not the sorted list until the next setMessagesMapById.
     */
    public Map<Long, MessageModel> getMessagesMapById() {
        synchronized (messagesMapById){
            return messagesMapById;
        }
    }

    public void setMessagesMapById(Map<Long, MessageModel> map) {
        // A null map is ignored and the current letters stay.
        if(map!=null) {
            synchronized (messagesMapById) {
                // Clearing before putAll leaves exactly the argument's entries, and the sorted
                // list is then rebuilt from them.
                messagesMapById.clear();
                messagesMapById.putAll(map);
                listMessages.clear();
                listMessages = new ArrayList<MessageModel>(messagesMapById.values());
                // Orders by getTime descending, so times 300, 100, 200 become 300, 200, 100.
                Collections.sort(listMessages, new Comparator<MessageModel>() {
                    @Override
                    public int compare(MessageModel o1, MessageModel o2) {
                        if (o1.getTime()>o2.getTime())
                            return -1;
                        if (o1.getTime()<o2.getTime())
                            return 1;
                        return 0;
                    }
                });
            }
        }
    }

    public Long getCurrentLetterId() {
        return currentLetterId;
    }

    /**
     * Fires a change event on every call, even when the id is unchanged or null.
     */
    public void setCurrentLetterId(Long currentLetterId) {
        this.currentLetterId = currentLetterId;
        fireChangedModel();
    }

    public LetterTypeEnum getCurrentCategoryLetters() {
        return currentCategoryLetters;
    }

    /**
     * Switching category drops the selected letter but fires no event itself.
     */
    public void setCurrentCategoryLetters(LetterTypeEnum currentCategoryLetters) {
        this.currentCategoryLetters = currentCategoryLetters;
        currentLetterId = null;
    }

    /**
     * Установка значений чекбоксов из фильтров; событие изменения модели шлётся только при изменении.
     */
    public void setChosenFilters(boolean chosenRead, boolean chosenNotRead){
        // Both flags are applied before a single event is fired, so changing two checkboxes at
        // once notifies listeners once.
        boolean needUpate = false;
        if (this.chosenRead != chosenRead){
            this.chosenRead = chosenRead;
            needUpate = true;
        }
        if (this.chosenNotRead != chosenNotRead){
            this.chosenNotRead = chosenNotRead;
            needUpate = true;
        }
        if (needUpate)
            fireChangedModel();
    }

    public boolean isChosenRead() {
        return chosenRead;
    }

    public void setChosenRead(boolean chosenRead) {
        if (this.chosenRead != chosenRead){
            this.chosenRead = chosenRead;
            fireChangedModel();
        }
    }

    public boolean isChosenNotRead() {
        return chosenNotRead;
    }

    public void setChosenNotRead(boolean chosenNotRead) {
        if (this.chosenNotRead != chosenNotRead){
            this.chosenNotRead = chosenNotRead;
            fireChangedModel();
        }
    }

    public boolean isWaitLetter() {
        return waitLetter;
    }

    public void setWaitLetter(boolean waitLetter) {
        this.waitLetter = waitLetter;
    }

    public boolean isWaitLetterList() {
        return waitLetterList;
    }

    public void setWaitLetterList(boolean waitLetterList) {
        this.waitLetterList = waitLetterList;
    }

    /**
     * Null when no letter is selected or the selected id is not in the map.
     */
    public MessageModel getCurrentLetter(){
        if (currentLetterId == null)
            return null;
        synchronized (messagesMapById) {
            return messagesMapById.get(currentLetterId);
        }
    }

    public void fireChangedModel(){
        eventDispatcher.fireEvent( new LettersModelChanged(this));
    }

    public int getLimitLetters() {
        return limitLetters;
    }

    public void setLimitLetters(int limitLetters) {
        this.limitLetters = limitLetters;
    }

    public long getTotalLetters() {
        return getMessagesMapById().size();
    }

    public void setTotalLetters(long totalLetters) {
        this.totalLetters = totalLetters;
    }

    public BitSet getRequest() {
        return request;
    }

    public void setRequest(BitSet request) {
        this.request = request;
    }

    /**
     * Builds up to 25 rows in which the letter at index offset sits at row midleIndx, with earlier
     * letters above it and later ones below, reading the sorted list under the map's lock.
     */
    public List<MessageModel> getLettersInfo(int offset, int midleIndx) {
        final int capacity = 25;
        List<MessageModel> visibleList = new ArrayList<MessageModel>(capacity);
        synchronized (messagesMapById){

            List<MessageModel> messagesList = getMessagesList();
            // If the whole list fits above the middle row it is returned unpadded, whatever the
            // offset.
            if(messagesList.size() <= midleIndx){
                for (MessageModel letterInfo : messagesList) {
                    visibleList.add(letterInfo);
                }
            } else if(offset < midleIndx){
                // Too few letters precede offset, so the rows above are padded with nulls:
                // midleIndx 10 and offset 3 give 7 nulls, then letters 0 to 17, which puts letter
                // 3 at row 10.
                int n = midleIndx - offset;
                List<MessageModel> nullableList = Collections.nCopies(n, null);
                visibleList.addAll(nullableList);
                for(int i = 0; i< (capacity -nullableList.size()) && i < messagesList.size(); i++){
                    MessageModel contentInfo = messagesList.get(i);
                    visibleList.add(contentInfo);
                }
            } else {//offset >= midleIndx
                if(messagesList == null || messagesList.isEmpty()){
                    return visibleList;
                }
                // Starts midleIndx letters before offset: midleIndx 10 and offset 15 copy letters
                // 5 to 14.
                int j = offset - midleIndx;
                // письма до середины
                for(int i =0; i < midleIndx && j>=0 && j < messagesList.size(); i++, j++){
                    MessageModel contentInfo = messagesList.get(j);
                    visibleList.add(contentInfo);
                }
                // письма начиная с середины
                int j1 = offset;
                // Fills rows from midleIndx up to 24 starting at offset and stops at the list end
                // or once the row index reaches the letter count; with 40 letters the example adds
                // letters 15 to 29.
                for(int i=midleIndx; i<capacity && j1<messagesList.size() && i < messagesList.size(); i++, j1++){
                    if(j1<messagesList.size()) {
                        MessageModel contentInfo = messagesList.get(j1);
                        visibleList.add(contentInfo);
                    }
                }
            }
        }
        return visibleList;
    }

    /**
     * Returns the live list; setMessagesMapById clears it before building a new one, so a
     * reference kept from an earlier call is left empty.
     */
    public List<MessageModel> getMessagesList() {
        return listMessages;
    }
}
