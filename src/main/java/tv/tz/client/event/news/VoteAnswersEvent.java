/*
 * Event carrying a voting id and a list of chosen answer integers, both stored by the constructor
 * and read back through getters.
 */
package tv.tz.client.event.news;

import java.util.List;

import tv.tz.client.event.AppEvent;

public class VoteAnswersEvent extends AppEvent {
    private List<Integer> chosenAnswers;
    private Long idVoting;

    public VoteAnswersEvent(Object source, Long idVoting,
            List<Integer> chosenAnswers) {
        super(source);
        this.idVoting = idVoting;
        // The list reference is stored as given, so later changes made by the sender are visible
        // through getChosenAnswers.
        this.chosenAnswers = chosenAnswers;
    }

    public Long getIdVoting() {
        return idVoting;
    }

    public List<Integer> getChosenAnswers() {
        return chosenAnswers;
    }
}
