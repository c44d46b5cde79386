package tv.tz.client;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import tv.tz.catalog.client.ClientTimer;
import tv.tz.catalog.client.ClientTimerTask;
import tv.tz.catalog.model.user.messages.MessageEventTypeEnum;
import tv.tz.catalog.model.user.messages.MessageModel;
import tv.tz.catalog.model.user.messages.MessageTypeEnum;
import tv.tz.client.event.AddMessageEvent;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventListener;
import tv.tz.client.event.ClickMessageEvent;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.ModelChangeEvent;
import tv.tz.client.event.NextMessageEvent;
import tv.tz.client.event.OpenDownloadedContentEvent;
import tv.tz.client.event.letters.LetterButtonNeedsUpdate;
import tv.tz.client.event.letters.LetterIsSavedEvent;
import tv.tz.client.event.letters.LetterSelectEvent;
import tv.tz.client.event.letters.LettersModelChanged;
import tv.tz.client.model.Model;
import tv.tz.client.model.catalog.LettersModel;
import tv.tz.client.persistance.ClientEntityObjectFactory;
import tv.tz.client.persistance.messages.ClientMessagesDao;
import tv.tz.client.persistance.messages.ClientMessagesEntity;
import tv.tz.client.persistance.messages.LetterTypeEnum;
import tv.tz.client.view.MainMenuItem;
import tv.tzf.anthology.data.Item;

@SuppressWarnings("deprecation")
@Named
@Singleton
public class MessageControllerImpl implements MessageController{
    private static final Logger log = LoggerFactory.getLogger(MessageControllerImpl.class);
    private static final long TIME_NOTICE = 10000;
    @Inject
    private IView mainView;
    @Inject
    private EventDispatcher eventDispatcher;
    @Inject
    private Model model;
    @Inject
    private Controller controller;
    private ScheduledFuture<?> noticeTask;
    @Inject
    private ClientTimer timer;
    @Inject
    private ClientMessagesDao clientMessagesDao;
    @Inject
    private ClientEntityObjectFactory clientEntityObjectFactory;
    @Inject
    private LettersModel lettersModel;
    private MessagePack messagePack = new MessagePack();
    @Inject
    private ClientTimer clientTimer;

    @Override
    public void init(){
        registerMessageListeners();
        clientTimer.scheduleWithFixedDelay(new ClientTimerTask() {

            @Override
            protected void execute() {
                synchronized (this){
                    MessageModel message = messagePack.poll();
                    if (message!=null){
                        showTrayMessage(message);
                    }
                }
            }
        }, 0, 500);
    }

    @Override
    public void registerMessageListeners() {
        eventDispatcher.addListener(AddMessageEvent.class, new AppEventListener() {

            @Override
            public void handleAppEvent(AppEvent appEvent) {
                AddMessageEvent addMessageEvent = (AddMessageEvent)appEvent;
                MessageModel message = addMessageEvent.getMessage();
                addMessage(message);
            }
        });


        eventDispatcher.addListener(ClickMessageEvent.class, new AppEventListener() {

            @Override
            public void handleAppEvent(AppEvent appEvent) {
                onMessageClick();
            }
        });

        eventDispatcher.addListener(NextMessageEvent.class, new AppEventListener() {

            @Override
            public void handleAppEvent(AppEvent appEvent) {
                MessageModel messageStack = model.getMessage();
                if (messageStack!=null){
                    closeMessage();
                }
            }
        });

        eventDispatcher.addListener(LetterSelectEvent.class, new AppEventListener() {

            @Override
            public void handleAppEvent(AppEvent appEvent) {
                LetterSelectEvent event = (LetterSelectEvent)appEvent;
                lettersModel.setCurrentLetterId(event.getLetterId());
            }
        });
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public void addMessage(MessageModel newMessage) {
        MessageTypeEnum messageType = newMessage.getMessageType();
        boolean isWarning = MessageTypeEnum.FOR_ALL_CLIENTS!=messageType && MessageTypeEnum.FOR_ALL_USERS!=messageType;
        if (isWarning){
            newMessage.setRead(true);
        }
        saveServerMessageToDb(newMessage);
        if (isWarning){
            MessageModel message = model.getMessage();
            if (message!=null){
                //disconnect error can not be replaced by another error
                if (message.getMessageType() == MessageTypeEnum.DISCONECTED && messageType != MessageTypeEnum.CONNECTED){
                    return;
                }
            }

            if (messageType!=MessageTypeEnum.DISCONECTED){
                // disconnected messages are not closed automatically
                registerNoticeTask();
            }

            model.setMessage(newMessage);
            messagePack.addMessage(newMessage);
            eventDispatcher.fireEvent(new ModelChangeEvent(this));
            eventDispatcher.fireEvent(new LetterIsSavedEvent(this));
        }
    }

    private void registerNoticeTask(){
        if (log.isDebugEnabled()){
            log.debug("Notice task registered");
        }
        noticeTask = timer.schedule(new ClientTimerTask() {
            @Override
            protected void execute() {
                noticeTask = null;
                closeMessage();
            }
        }, MessageControllerImpl.TIME_NOTICE);
    }

    private void onMessageClick(){
        MessageModel message = model.getMessage();
        if (message!=null){
            MessageEventTypeEnum eventType = message.getEventType();
            switch (eventType){
                case OPEN_DOWNLOAD_WINDOW:
                    controller.onMainMenuSelect(MainMenuItem.DOWNLOADS);
                    eventDispatcher.fireEvent(new ModelChangeEvent(this));
                    closeMessage();
                    break;
                case OPEN_DOWNLOAD_FOLDER:
                    Object data = message.getData();
                    if (data instanceof Item){
                        eventDispatcher.fireEvent(new OpenDownloadedContentEvent(this, ((Item) data).getId(), null));
                        closeMessage();
                    }
                    break;
                case OPEN_MESSAGE:
                    if (message.getMessageType() != MessageTypeEnum.DISCONECTED){
                        closeMessage();
                    }
                    mainView.showMessageBrowser(message, false);
                    break;
            }
        }
    }

    private void closeMessage(){
        if (noticeTask!=null){
            noticeTask.cancel(true);
        }
        model.setMessage(null);
        eventDispatcher.fireEvent(new ModelChangeEvent(this));
    }

    private void showTrayMessage(final MessageModel messageModel){
        KeyboardFocusManager currentKeyboardFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        final Component focusOwner = currentKeyboardFocusManager.getActiveWindow();
        if(!SystemTray.isSupported()){
            return;
        }
        if (focusOwner == null || messageModel.isShowTrayAnyWay()){
            final TrayIcon trayIcon = mainView.getTrayIcon();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    trayIcon.displayMessage(messageModel.getTitle(), messageModel.getMessage(), createSystemMessageType(messageModel.getMessageType()));
                }
            });
        }
    }

    private TrayIcon.MessageType createSystemMessageType(MessageTypeEnum messageType) {
        switch (messageType) {
            case INFO:
                return TrayIcon.MessageType.INFO;
            case WARN:
                return TrayIcon.MessageType.WARNING;
            case ERROR:
                return TrayIcon.MessageType.ERROR;
            case CONNECTED:
                return TrayIcon.MessageType.INFO;
            case DISCONECTED:
                return TrayIcon.MessageType.ERROR;
            default:
                return TrayIcon.MessageType.NONE;
        }
    }

    private void saveServerMessageToDb(MessageModel message){
        ClientMessagesEntity entity = null;
        Long externalId = message.getExternalId();
        if (externalId!=null){
            entity = clientMessagesDao.findByExternalId(externalId);
        }
        if (entity==null){
            entity = clientEntityObjectFactory.createEntity(message);
            clientMessagesDao.create(entity);
        }
    }

    @Override
    public void updateServerMessage(MessageModel message){
        ClientMessagesEntity entity = clientEntityObjectFactory.createEntity(message);
        clientMessagesDao.update(entity);
    }

    @Override
    public void deleteServerMessage(MessageModel message){
        clientMessagesDao.delete(message.getId());
    }

    @Override
    public List<MessageModel> getAllMessages(){
        List<ClientMessagesEntity> allEntities = clientMessagesDao.findAll();
        List<MessageModel> res = new ArrayList<MessageModel>(allEntities.size());
        for (ClientMessagesEntity entity: allEntities){
            MessageModel model = clientEntityObjectFactory.createModel(entity);
            res.add(model);
        }
        return res;
    }

    @Override
    public MessageModel getLastServerMessage(MessageTypeEnum messageType) {
        MessageModel messageModel = null;
        ClientMessagesEntity entity = clientMessagesDao.getLastMessageByType(messageType);
        if (entity!=null){
            messageModel = clientEntityObjectFactory.createModel(entity);
        }
        return messageModel;
    }

    @Override
    public void setFilters(boolean chosenRead, boolean chosenNotRead) {
            lettersModel.setChosenFilters(chosenRead, chosenNotRead);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public void changeLettersStatus(boolean read) {
        LetterTypeEnum currentCategory = lettersModel.getCurrentCategoryLetters();
       clientMessagesDao.readAllByType(currentCategory.ordinal());
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public void updateMessages() {
        List messages = null;
        LetterTypeEnum currentCategoryLetters = lettersModel.getCurrentCategoryLetters();
        boolean chosenRead = lettersModel.isChosenRead();
        boolean chosenNotRead = lettersModel.isChosenNotRead();
        if (currentCategoryLetters == LetterTypeEnum.MESSAGE){
              messages = clientMessagesDao.findAllMessages(chosenRead, chosenNotRead);
        }
        else {
            messages = clientMessagesDao.findAllNotice(chosenRead, chosenNotRead);
        }
        Map<Long, MessageModel> messagesMapById = new HashMap<Long, MessageModel>();
        for (ClientMessagesEntity entity: (List<ClientMessagesEntity>)messages){
            MessageModel message = clientEntityObjectFactory.createModel(entity);
            messagesMapById.put(message.getId(), message);
        }
        lettersModel.setMessagesMapById(messagesMapById);
        eventDispatcher.fireEvent(new LettersModelChanged(this));
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public void updateCountMessages(long add) {
        Long countNotRead = clientMessagesDao.getCountNotReadMessages() + add;
        eventDispatcher.fireEvent(new LetterButtonNeedsUpdate(this, countNotRead));

    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public void deleteOldNotices() {
        long oneWeekInMillis = 7*24*60*60*1000l;
        clientMessagesDao.deleteOldNotice(System.currentTimeMillis() - oneWeekInMillis);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public void changeLetterStatus(Long messageId) {
       clientMessagesDao.readByMessageId(messageId);
       lettersModel.getMessagesMapById().get(messageId).setRead(true);
    }
}
