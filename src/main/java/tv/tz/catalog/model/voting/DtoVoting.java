package tv.tz.catalog.model.voting;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable view of a voting, with DtoAnswer answers and chosenAnswers as answer indexes. The
 * times are nullable Long values, and no unit or ordering is enforced here.
 */
public class DtoVoting implements Serializable {
	
	private static final long serialVersionUID = 1319249629584659794L;

	/**
	 * The id property.
	 */
	private Long id;

	/**
	 * The theme property.
	 */
	private String theme;

	/**
	 * The maximum number of answers property.
	 */
	private Long maxAnswers;

	/**
	 * The starting time property.
	 */
	private Long startingTime;

	/**
	 * The finishig time property.
	 */
	private Long finishigTime;

	/**
	 * The closing time property.
	 */
	private Long closingTime;

	/**
	 * The list of answers property.
	 */
	private List<DtoAnswer> answers;
	
	/**
	 * The list of chosen answers property.
	 */
	private List<Integer> chosenAnswers;

	/**
	 * Gets the value of the id property.
	 * 
	 * @return possible object is {@link Long }
	 * 
	 */
	public Long getId() {
		return id;
	}

	/**
	 * Sets the value of the id property.
	 * 
	 * @param value
	 *            allowed object is {@link Long }
	 * 
	 */
	public void setId(Long value) {
		this.id = value;
	}

	/**
	 * Gets the value of the theme property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTheme() {
		return theme;
	}

	/**
	 * Sets the value of the theme property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTheme(String value) {
		this.theme = value;
	}

	/**
	 * Gets the value of the maxAnswers property.
	 * 
	 * @return possible object is {@link Long }
	 * 
	 */
	public Long getMaxAnswers() {
		return maxAnswers;
	}

	/**
	 * Sets the value of the maxAnswers property.
	 * 
	 * @param value
	 *            allowed object is {@link Long }
	 * 
	 */
	public void setMaxAnswers(Long value) {
		this.maxAnswers = value;
	}

	/**
	 * Gets the value of the startingTime property.
	 * 
	 * @return possible object is {@link Long }
	 * 
	 */
	public Long getStartingTime() {
		return startingTime;
	}

	/**
	 * Sets the value of the startingTime property.
	 * 
	 * @param value
	 *            allowed object is {@link Long }
	 * 
	 */
	public void setStartingTime(Long value) {
		this.startingTime = value;
	}

	/**
	 * Gets the value of the finishigTime property.
	 * 
	 * @return possible object is {@link Long }
	 * 
	 */
	public Long getFinishigTime() {
		return finishigTime;
	}

	/**
	 * Sets the value of the finishigTime property.
	 * 
	 * @param value
	 *            allowed object is {@link Long }
	 * 
	 */
	public void setFinishigTime(Long value) {
		this.finishigTime = value;
	}

	/**
	 * Gets the value of the closingTime property.
	 * 
	 * @return possible object is {@link Long }
	 * 
	 */
	public Long getClosingTime() {
		return closingTime;
	}

	/**
	 * Sets the value of the closingTime property.
	 * 
	 * @param value
	 *            allowed object is {@link Long }
	 * 
	 */
	public void setClosingTime(Long value) {
		this.closingTime = value;
	}

	/**
	 * Gets the value of the answers property.
	 * 
	 * @return possible object is {@link List } of {@link DtoAnswer }
	 * 
	 */
	public List<DtoAnswer> getAnswers() {
		// Returns the stored list as is. Unlike Voting.getAnswerOptions, it may be null and is
		// never created on demand.
		return answers;
	}

	/**
	 * Sets the value of the answers property.
	 * 
	 * @param value
	 *            allowed object is {@link List } of {@link DtoAnswer }
	 * 
	 */
	public void setAnswers(List<DtoAnswer> value) {
		// Keeps the caller's list reference, so later changes to that list show through this
		// object.
		this.answers = value;
	}

	/**
	 * @return the chosenAnswers
	 */
	public List<Integer> getChosenAnswers() {
		// Returns null until set. No empty default list is created.
		return chosenAnswers;
	}

	/**
	 * @param chosenAnswers the chosenAnswers to set
	 */
	public void setChosenAnswers(List<Integer> chosenAnswers) {
		// Stores the given reference without copying it.
		this.chosenAnswers = chosenAnswers;
	}

}
