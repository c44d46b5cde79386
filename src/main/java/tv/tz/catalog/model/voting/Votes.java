/*
 * Plain record of one vote: which client and which user picked which single answer index in which
 * voting, plus the record's own id. The setters do no checks, so any field may be null.
 */
package tv.tz.catalog.model.voting;

public class Votes {

	private Long id;

	private Long clientId;

	private Long userId;

	private Long votingId;

	/**
	 * Integer rather than int, so an unset index stays null and cannot be mistaken for index 0.
	 */
	private Integer answerIndex;

	public Long getId() {
		return id;
	}

	public Long getClientId() {
		return clientId;
	}

	public Long getUserId() {
		return userId;
	}

	public Long getVotingId() {
		return votingId;
	}

	public Integer getAnswerIndex() {
		return answerIndex;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setClientId(Long clientId) {
		this.clientId = clientId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public void setVotingId(Long votingId) {
		this.votingId = votingId;
	}

	public void setAnswerIndex(Integer answerIndex) {
		this.answerIndex = answerIndex;
	}

}
