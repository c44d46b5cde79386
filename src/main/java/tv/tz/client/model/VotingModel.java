/*
 * Client-side voting that extends Voting with the user's own chosen positions and the total vote
 * count. The copy constructor takes the fields from a server Voting and derives the total from the
 * answer counts.
 */
package tv.tz.client.model;

import java.util.List;

import tv.tz.catalog.model.voting.AnswerOption;
import tv.tz.catalog.model.voting.Voting;

/**
 * модель голосования
 */
public class VotingModel extends Voting{

    /*
     * позиции, за которые пользователь проголосовал
     */
    private List<Integer> ownAnswers;

    /**
     * количество проголосовавших пользователей
     */
    private Long amountVotes;

    public VotingModel() {

    }

    public VotingModel(Voting voting) {
        setId(voting.getId());
        setStartingTime(voting.getStartingTime());
        setFinishigTime(voting.getFinishigTime());
        setClosingTime(voting.getClosingTime());
        setMaxAnswers(voting.getMaxAnswers());
        setTitle(voting.getTitle());
        setAnswerOptions(voting.getAnswerOptions());
        // The sum skips null counts and any option with index -1. Example: counts 3 and 5 at
        // indexes 0 and 1, plus 7 at index -1, give 8.
        Long countAll = 0L;
        // Iterates the inherited field that setAnswerOptions has just filled.
        for (AnswerOption ans : answerOptions) {
            Long count = ans.getCount();

            if(count!=null && ans.getIndex()!=-1) {
                countAll += count;
            }
        }
        setAmountVotes(countAll);
    }

    public Long getAmountVotes() {
        return amountVotes;
    }

    public void setAmountVotes(Long amountVotes) {
        this.amountVotes = amountVotes;
    }

    public List<Integer> getOwnAnswers() {
        return ownAnswers;
    }

    public void setOwnAnswers(List<Integer> ownAnswers) {
        this.ownAnswers = ownAnswers;
    }
}
