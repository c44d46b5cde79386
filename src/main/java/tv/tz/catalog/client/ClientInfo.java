/*
 * Mutable per-session client state: the last error code, which starts at ERROR_CODE_NONE, and the
 * user id, which stays null until set.
 */
package tv.tz.catalog.client;

public class ClientInfo {

    public static final int ERROR_CODE_NONE = 0;

    public static final int ERROR_CODE_SERVER_REFUSED_CONNECTION = 2;

    public static final int ERROR_CODE_ESTABLISH_CONNECT = 5;

    /**
     * Meant to hold one of the ERROR_CODE constants; the setter does not check the value.
     */
    private int lastErrorCode = ERROR_CODE_NONE;

    private String userId;

    public ClientInfo() {

    }

    public void setLastErrorCode(int lastErrorCode) {
        this.lastErrorCode = lastErrorCode;
    }

    public int getLastErrorCode() {
        return lastErrorCode;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
