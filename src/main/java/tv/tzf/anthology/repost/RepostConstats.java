/*
 * Constants for a share endpoint and the names of the request parameters that go with it, read as
 * static fields.
 */
package tv.tzf.anthology.repost;

public interface RepostConstats {
    public static final String URL_VK = "http://vk.com/share.php";
    
    public static final String PARAM_CONTENT_ID = "content_id";
    public static final String PARAM_APP_ID = "app_id";
    public static final String PARAM_USER_ID = "user_id";
    public static final String PARAM_SRC = "src";
    public static final String PARAM_SNET = "snet";
}
