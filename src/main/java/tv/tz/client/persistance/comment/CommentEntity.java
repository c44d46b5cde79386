/*
 * Maps one row of the comments table for the generic JDBC layer. fields and types give each
 * column's name and SQL type by index. getProperty and setProperty use that same index, and the
 * torrent_details column holds torrentDetailsId.
 */
package tv.tz.client.persistance.comment;

import java.sql.Types;

import tv.tz.client.jdbc.AbstractEntity;

public class CommentEntity implements AbstractEntity {

    /**
     * Array order fixes the indexes used by types, getProperty and setProperty, so all must change
     * together; e.g. text is index 2 and id is last, at 4.
     */
    static final String[] fields = {
            "torrent_details", "user_name", "text", "date", "id"};

    static final int[] types = {
            Types.BIGINT, Types.VARCHAR, Types.VARCHAR, Types.BIGINT, Types.BIGINT};


    private Long id;

    private Long torrentDetailsId;

    private String userName;

    private String text;

	private Long date;

    @Override
    public String getTableName() {
        return "comments";
    }

    @Override
    public String[] getColumnNames() {
        return fields;
    }

    @Override
    public int[] getColumnTypes() {
        return types;
    }

    @Override
    public Object getProperty(int i) {
        // Returns the field for column index i in fields order; any index outside 0–4 gives null.
        switch (i) {
            case 0:
                return torrentDetailsId;
            case 1:
                return userName;
            case 2:
				return text;
            case 3:
                return date;
            case 4:
                return id;
            default:
        }
        return null;
    }

    @Override
    public void setProperty(int i, Object value) {
        // The value must already be the boxed type for its index (Long or String), otherwise
        // ClassCastException is thrown. Every field is a wrapper type, so nulls are accepted, and
        // unknown indexes are ignored.
        switch (i) {
            case 0:
                torrentDetailsId = (Long) value;
                break;
            case 1:
                userName = (String) value;
                break;
            case 2:
			    text = (String) value;
                break;
            case 3:
			    date = (Long) value;
                break;
            case 4:
                id = (Long) value;
                break;
            default:
        }

    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTorrentDetailsId() {
        return torrentDetailsId;
    }

    public void setTorrentDetailsId(Long torrentDetailsId) {
        this.torrentDetailsId = torrentDetailsId;
    }

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Long getDate() {
		return date;
	}

	public void setDate(Long date) {
		this.date = date;
	}

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
