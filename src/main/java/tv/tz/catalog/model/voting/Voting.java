package tv.tz.catalog.model.voting;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields are protected, so subclasses reading answerOptions directly can see the null that
 * getAnswerOptions would otherwise replace.
 */
public class Voting {

	/**
	 * The id property.
	 */
	protected Long id;

	/**
	 * The title property.
	 */
	protected String title;

	/**
	 * The list of answer options property.
	 */
	protected List<AnswerOption> answerOptions;

	/**
	 * The maximum number of answers property.
	 */
	protected Long maxAnswers;

	/**
	 * The starting time property.
	 */
	protected Long startingTime;

	/**
	 * The finishig time property.
	 */
	protected Long finishigTime;

	/**
	 * The closing time property.
	 */
	protected Long closingTime;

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
	 * Gets the value of the title property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTitle() {
		return title;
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
	 * Gets the value of the startingTime property.
	 * 
	 * @return possible object is {@link Long }
	 * 
	 */
	public Long getStartingTime() {
		return startingTime;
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
	 * Gets the value of the closingTime property.
	 * 
	 * @return possible object is {@link Long }
	 * 
	 */
	public Long getClosingTime() {
		return closingTime;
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
	 * Sets the value of the title property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTitle(String value) {
		this.title = value;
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
	 * Sets the value of the closingTime property.
	 * 
	 * @param value
	 *            allowed object is {@link Long }
	 * 
	 */
	public void setClosingTime(Long value) {
		this.closingTime = value;
	}

	public List<AnswerOption> getAnswerOptions() {
		// Creates the list on first read, so this getter never returns null. Options added to the
		// returned list stay on this voting.
		if (answerOptions == null) {
			answerOptions = new ArrayList<AnswerOption>();
		}
		return this.answerOptions;
	}

	public void setAnswerOptions(List<AnswerOption> answerOptions) {
		// Null is accepted here. The next getAnswerOptions call then replaces it with a new empty
		// list.
		this.answerOptions = answerOptions;
	}

	public AnswerOption getAnswerOptionByIndex(int index) {
		// The index is a zero-based position in the option list. Any index outside 0..size-1
		// throws IndexOutOfBoundsException.
		return getAnswerOptions().get(index);
	}

}
