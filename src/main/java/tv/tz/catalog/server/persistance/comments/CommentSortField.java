/*
 * Lists the fields comments can be sorted by, each with a display label returned by getName.
 */
package tv.tz.catalog.server.persistance.comments;

public enum  CommentSortField {
    CONTENT_ID("id задач"),
    TIME("дата/время");

    private final String name;

    CommentSortField(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
