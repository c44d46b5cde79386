/*
 * Plain model twin of DtoNews with the same fields but not Serializable; all values come in
 * through setters.
 */
package tv.tz.catalog.content.model;

/**
 * News or info item shown on the news page; date is epoch milliseconds and may be null.
 */
public class News {
	/**
	 * Boxed id, null until set.
	 */
	private Long id;
	/**
	 * Boxed, so a missing date is null; unboxing it without a check throws NullPointerException.
	 */
	private Long date;
	private String title;
	private String teaser;
	private String restDescription;
	/**
	 * Primitive, false unless set.
	 */
	private boolean link;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getDate() {
		return date;
	}

	public void setDate(Long date) {
		this.date = date;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTeaser() {
		return teaser;
	}

	public void setTeaser(String teaser) {
		this.teaser = teaser;
	}

	public String getRestDescription() {
		return restDescription;
	}

	public void setRestDescription(String restDescription) {
		this.restDescription = restDescription;
	}

	public boolean isLink() {
		return link;
	}

	public void setLink(boolean link) {
		this.link = link;
	}
}
