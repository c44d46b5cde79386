/*
 * Stacks the answer list above a NewAnswerElement input and keeps the input in step with the login
 * state and the selected theme. init gives the shared ChatModel to the list and places both parts.
 * It then adds or removes the input, depending on whether a login is present. Listeners for login,
 * logout and chat model changes later re-add, remove, show or hide the input.
 */
package tv.tz.client.view.chat;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventViewListener;
import tv.tz.client.event.LogoutEvent;
import tv.tz.client.event.UserEnteredEvent;
import tv.tz.client.event.chat.ChatModelChangedEvent;
import tv.tz.client.model.ChatModel;
import tv.tz.client.model.Model;
import tv.tz.client.view.AbstractViewPanel;

@Named
@Singleton
public class AnswersPanel extends AbstractViewPanel {

    @Inject
    private AnswersList answersList;

    @Inject
    private Model model;

    /**
     * Set in init; the model-change listener reads it, along with newAnswer, so that handler
     * depends on init having run.
     */
    private ChatModel chatModel;

    private NewAnswerElement newAnswer;

    public AnswersPanel() {
        setName("Panel.White");
        setLayout(new GridBagLayout());
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();

        eventDispatcher.addListener(UserEnteredEvent.class, new AppEventViewListener() {
            @Override
            public void handleAppEvent(AppEvent appEvent) {
                // Acts only when a login is set, so the argument passed below is always true here.
                if (model.getLogin() != null) {
                    createNewAnswerPanel(model.getLogin() != null);
                    doUpdate();
                }
            }
        });

        eventDispatcher.addListener(LogoutEvent.class, new AppEventViewListener() {
            @Override
            public void handleAppEvent(AppEvent appEvent) {
                // Logging out removes the input from the layout entirely rather than just hiding
                // it.
                createNewAnswerPanel(false);
                doUpdate();
            }
        });

        eventDispatcher.addListener(ChatModelChangedEvent.class, new AppEventViewListener() {
            @Override
            public void handleAppEvent(AppEvent appEvent) {
                ChatModelChangedEvent event = (ChatModelChangedEvent) appEvent;
                if (event.isRoom() || event.isAnswer()) {
                    Long roomId = event.getRoomId();
                    // A null room id applies to every room; otherwise only changes to the current
                    // room matter.
                    if (roomId == null || chatModel.isCurrentRoom(roomId)) {
                        // Without a selected theme there is nowhere to post, so the input is
                        // disabled and hidden; otherwise it is shown and enabled.
                        if (chatModel.getCurrentThemeId() == null) {
                            newAnswer.setEnabled(false);
                            newAnswer.setVisible(false);
                        } else {
                            newAnswer.setVisible(true);
                            newAnswer.setEnabled(true);
                            newAnswer.setFocus();
                        }
                    }
                }
            }
        });
    }

    public void init(ChatModel chatModel) {
        this.chatModel = chatModel;
        answersList.init(chatModel);

        // AnswersList is added through getView, its wrapping scroll pane, which takes all spare
        // space in row 0.
        add(answersList.getView(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        newAnswer = new NewAnswerElement(eventDispatcher);
        add(newAnswer, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        // Adding newAnswer again in createNewAnswerPanel is harmless because Container.add first
        // removes a component that is already present; without a login the input is removed
        // instead.
        createNewAnswerPanel(model.getLogin() != null);

        super.init();
    }

    private void createNewAnswerPanel(boolean login) {
        if (login) {
            // Row 1 with weighty 0 keeps the input at its own height below the list.
            add(newAnswer, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                    GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            newAnswer.setFocus();
        } else
            remove(newAnswer);
    }
}
