/*
 * Serializable twin of AnswerOption; its only constructor takes all three values, so there is no
 * no-argument form.
 */
package tv.tz.catalog.model.voting;

import java.io.Serializable;

/**
 * Wire form of an AnswerOption.
 */
public class DtoAnswer implements Serializable {
	private static final long serialVersionUID = 1L;

	private Integer index;
	private String name;
	private Long count;

	/**
	 * Values are stored as given, nulls included; count may be null when the number of votes is
	 * unknown.
	 */
	public DtoAnswer(Integer index, String name, Long count) {
		this.index = index;
		this.name = name;
		this.count = count;
	}

	public Integer getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getCount() {
		return count;
	}

	public void setCount(Long count) {
		this.count = count;
	}
}
