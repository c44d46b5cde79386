/*
 * Mutable comment model with a no-argument and a copy constructor; ids and date are primitives
 * that default to 0, while the Boolean and Float fields may be null.
 */
package tv.tz.catalog.model;

/**
 * Comment on a content. commentDate is epoch milliseconds. isRemoved and tested may be null,
 * which callers read as false. A bad-word comment is shown only to its author.
 */
public class Comment {

	private long id;
	private long contentId;
	private long userId;
	private String userName;
	private String commentText;
	private long commentDate;
	/**
	 * Three states: null, true or false. isRemoved() returns it boxed, so unboxing a null in a
	 * boolean test throws NullPointerException.
	 */
	private Boolean isRemoved;
	private Boolean tested;
	/**
	 * Boxed rate, null until set.
	 */
	private Float rateValue;
	/**
	 * A primitive, unlike isRemoved and tested, so it is never null.
	 */
	private boolean badWord;

	public Comment() {
	}

	/**
	 * Copies every field one by one; each is a primitive or an immutable String, Boolean or Float,
	 * so the copy shares nothing that can change.
	 */
	public Comment(Comment comment) {
		this.id = comment.id;
		this.contentId = comment.contentId;
		this.userId = comment.userId;
		this.userName = comment.userName;
		this.commentText = comment.commentText;
		this.commentDate = comment.commentDate;
		this.isRemoved = comment.isRemoved;
		this.tested = comment.tested;
		this.rateValue = comment.rateValue;
		this.badWord = comment.badWord;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getContentId() {
		return contentId;
	}

	public void setContentId(long contentId) {
		this.contentId = contentId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCommentText() {
		return commentText;
	}

	public void setCommentText(String commentText) {
		this.commentText = commentText;
	}

	public long getCommentDate() {
		return commentDate;
	}

	public void setCommentDate(long commentDate) {
		this.commentDate = commentDate;
	}

	public Boolean isRemoved() {
		return isRemoved;
	}

	public void setIsRemoved(Boolean isRemoved) {
		this.isRemoved = isRemoved;
	}

	public Boolean getTested() {
		return tested;
	}

	public void setTested(Boolean tested) {
		this.tested = tested;
	}

	public Float getRateValue() {
		return rateValue;
	}

	public void setRateValue(Float rateValue) {
		this.rateValue = rateValue;
	}

	public boolean isBadWord() {
		return badWord;
	}

	public void setBadWord(boolean badWord) {
		this.badWord = badWord;
	}
}
