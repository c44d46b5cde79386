/*
 * Builds the chat screen from a filter bar across the top and three columns below it: themes,
 * answers with their input, and users. init connects the filter bar to content type selection and
 * passes one ChatModel to every column before laying them out. selectContentType writes a changed
 * type into the model's client filter and broadcasts it. update pushes the filter state back into
 * the filter bar, and runs again when the model reports room or user changes.
 */
package tv.tz.client.view.chat;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.content.filter.AbstractInfoField;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.client.ClientContentFilter;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventViewListener;
import tv.tz.client.event.chat.ChatModelChangedEvent;
import tv.tz.client.event.chat.ChatSelectContentTypeEvent;
import tv.tz.client.model.ChatModel;
import tv.tz.client.model.Model;
import tv.tz.client.view.AbstractViewPanel;
import tv.tz.client.view.MainMenuItem;
import tv.tz.client.view.filter.FilterPanel;
import tv.tz.client.view.filter.FilterPanelListener;

@Named
@Singleton
public class ChatPanel extends AbstractViewPanel {

    @Inject
    private FilterPanel filterPanel;

    @Inject
    private ThemesList themes;

    @Inject
    private AnswersPanel answers;

    @Inject
    private UsersList users;

    @Inject
    private ChatModel chatModel;

    @Inject
    private Model model;

    protected void registerListeners() {

        // Redraws only for room or user changes that concern the current room or, with a null room
        // id, every room.
        eventDispatcher.addListener(ChatModelChangedEvent.class, new AppEventViewListener() {
            @Override
            public void handleAppEvent(AppEvent appEvent) {
                ChatModelChangedEvent event = (ChatModelChangedEvent) appEvent;
                Long roomId = event.getRoomId();
                if (roomId == null || chatModel.isCurrentRoom(roomId)) {
                    if (event.isRoom() || event.isUser()) {
                        doUpdate();
                    }
                }
            }
        });
        super.registerListeners();
    }

    @Override
    public void init() {
        super.init();
        setLayout(new GridBagLayout());

        // Only content type selection is handled; the other filter callbacks do nothing on the
        // chat screen.
        filterPanel.init(new FilterPanelListener() {

            @Override
            public void onSelectContentType(ContentTypeEnum contentTypeEnum) {
                selectContentType(contentTypeEnum);
            }

            @Override
            public void onSelectMyContent() {}

            @Override
            public void onSelectQualityFilter(AbstractInfoField tagType, String value, boolean selected) {}

            @Override
            public void onAddContent() {}

            @Override
            public void onSearch(String value) {}

        }, MainMenuItem.CHAT);
        // Search is switched off for the chat, and the filter bar is given the same chat model as
        // the columns.
        filterPanel.enableSearchPanel(false);
        filterPanel.setChatModel(chatModel);

        // All three columns receive the same injected ChatModel instance, so they read one shared
        // chat state.
        themes.init(chatModel);
        answers.init(chatModel);
        users.init(chatModel);

        // A gridwidth of 0 is GridBagConstraints.REMAINDER, so the filter bar spans every column;
        // ipadx adds 10 pixels to its width.
        add(filterPanel.getView(), new GridBagConstraints(0,0,0, 1, 1.0, 0.0,
                GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 10, 0));
        // Themes and users have weightx 0 and keep their preferred width, so all spare width goes
        // to the answers column; ipady adds 100 pixels to each column's height.
        add(themes.getView(), new GridBagConstraints(0, 3, 1, 1, 0.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 100));
        // AnswersPanel is added directly because it has no wrapping scroll pane of its own, while
        // the two lists are added through getView.
        add(answers, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 100));
        add(users.getView(), new GridBagConstraints(2, 3, 1, 1, 0.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 100));

        update();
    }

    private void selectContentType(ContentTypeEnum contentTypeEnum) {
        // Acts only when the type really changes, and the comparison handles null: null to null or
        // X to X does nothing, while X to null or null to X updates.
        ContentTypeEnum contentType = chatModel.getClientFilter().getContentType();
        if ((contentTypeEnum == null && contentType != null) || (contentTypeEnum != null && !contentTypeEnum.equals(contentType))) {
            chatModel.getClientFilter().setContentType(contentTypeEnum);
            // Other views learn the new type from this event; the filter bar is then refreshed
            // from the updated filter.
            eventDispatcher.fireEvent(new ChatSelectContentTypeEvent(this, contentTypeEnum));
            filterPanel.update(chatModel.getClientFilter());
        }
    }

    @Override
    protected void update() {
        // Pushes the current client filter and the chat parameters into the filter bar before the
        // base update.
        ClientContentFilter contentFilter = chatModel.getClientFilter();
        filterPanel.update(contentFilter);
        filterPanel.updateChatParameters();
        super.update();
    }
}
