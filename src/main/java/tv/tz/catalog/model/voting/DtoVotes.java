/*
 * Serializable carrier for one voting id and the list of answer indexes chosen for it; the setter
 * stores the list reference it is given.
 */
package tv.tz.catalog.model.voting;

import java.io.Serializable;
import java.util.List;

public class DtoVotes implements Serializable {
	
	private static final long serialVersionUID = -9015474721621079993L;
	
	private Long votingId;
	
	/**
	 * Several indexes per object, whereas Votes keeps a single answerIndex per record.
	 */
	private List<Integer> answerIndex;
	
	public Long getVotingId() {
		return votingId;
	}

	public List<Integer> getAnswerIndex() {
		return answerIndex;
	}

	public void setVotingId(Long votingId) {
		this.votingId = votingId;
	}

	public void setAnswerIndex(List<Integer> answerIndex) {
		this.answerIndex = answerIndex;
	}

}
