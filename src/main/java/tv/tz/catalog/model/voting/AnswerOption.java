/*
 * Plain model twin of DtoAnswer; all three fields are boxed, so each may be null, and it has only
 * the default constructor.
 */
package tv.tz.catalog.model.voting;

/**
 * Answer of a voting: its index, text and the number of votes (null when unknown).
 */
public class AnswerOption {
	private Integer index;
	private String name;
	private Long count;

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
