/*
 * Checked exception with no message or cause, declared by the TrackerUserProvider lookups.
 */
package tv.tz.agent;

public class CredantionalLimitException extends Exception {

    private static final long serialVersionUID = -3469678131604138470L;

    public CredantionalLimitException() {

    };

}
