/*
 * Serializable bean for one comment: ids, user name, text, date, removed and tested flags, and a
 * rating. The three constructors fill different subsets of these. Whatever a constructor leaves
 * unset keeps its default value: 0 for the longs and null for everything else.
 */
package tv.tz.catalog.content.dto;

import java.io.Serializable;

public class DtoComment implements Serializable {
	
	private static final long serialVersionUID = 7537047066592082952L;

	private long id;
	
	private long contentId;
	
	private String userName;
	
	private String commentText;
	
	/**
	 * A primitive long, so it reads 0, not null, when no constructor or setter has set it.
	 */
	private long commentDate;
	
	/**
	 * isRemoved, tested and rateValue are boxed and null unless set. isRemoved() returns the
	 * Boolean itself, so using it directly in a condition throws NullPointerException when it is
	 * null.
	 */
	private Boolean isRemoved;
	
	private Boolean tested;
	
	private Float rateValue;

	public DtoComment() {
		super();
	}

	public DtoComment(long contentId, long userId, String userName, String textComment,long commentDate) {
		super();
		this.contentId = contentId;
		this.commentText = textComment;
		this.userName = userName;
		this.commentDate = commentDate;
	}

	/**
	 * Assigning commentId to the primitive id unboxes it, so a null commentId throws
	 * NullPointerException.
	 */
	public DtoComment(Long commentId, String commentText, Boolean removed, Boolean tested) {
		this.id = commentId;
		this.commentText = commentText;
		this.isRemoved = removed;
		this.tested = tested;
	}

	public long getContentId() {
		return contentId;
	}

	public void setContentId(long contentId) {
		this.contentId = contentId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTextComment() {
		return commentText;
	}

	public void setCommentText(String textComment) {
		this.commentText = textComment;
	}

	public long getCommentDate() {
		return commentDate;
	}

	public void setCommentDate(long commentDate) {
		this.commentDate = commentDate;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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
}
