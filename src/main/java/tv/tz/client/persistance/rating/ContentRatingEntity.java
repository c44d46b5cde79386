/*
 * Maps one row of the contentRating table, a user's numeric rate for one content details record,
 * to a bean that the generic JDBC layer reads and writes by column index.
 */
package tv.tz.client.persistance.rating;

import java.sql.Types;

import tv.tz.client.jdbc.AbstractEntity;

public class ContentRatingEntity implements AbstractEntity {
	/**
	 * The arrays are parallel: index i in fields, in types and in both switches below must name
	 * the same column, so id is index 3, not 0.
	 */
	final static String fields[] = { "userId", "contentDetailsId", "rate", "id" };
	final static int types[] = { Types.BIGINT, Types.BIGINT, Types.DOUBLE, Types.BIGINT };

	private Long id;

	// user's id
	private Long userId;
	// contentDetail's id
	private Long contentDetailsId;

	private double rate;

	public String getTableName() {
		return "contentRating";
	}

	public String[] getColumnNames() {
		return fields;
	}

	public int[] getColumnTypes() {
		return types;
	}

	public Object getProperty(int index) {

		switch (index) {
		case 0:
			return userId;
		case 1:
			return contentDetailsId;
		case 2:
			// rate is a primitive double, autoboxed to Double here, so it is never null, unlike
			// the Long columns.
			return rate;
		case 3:
			return id;
		default:
			return null;
		}
	}

	public void setProperty(int index, Object value) {

		switch (index) {
		case 0:
			userId = (Long) value;
			break;
		case 1:
			contentDetailsId = (Long) value;
			break;
		case 2:
			// Unboxing a null here throws NullPointerException, and a value that is not a Double
			// throws ClassCastException.
			rate = (Double) value;
			break;
		case 3:
			id = (Long) value;
			break;
		// Indexes outside 0 to 3 are ignored silently.
		default:
			break;
		}
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getContentDetailsId() {
		return contentDetailsId;
	}

	public void setContentDetailsId(Long contentDetailsId) {
		this.contentDetailsId = contentDetailsId;
	}

	public double getRate() {
		return rate;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}

}
