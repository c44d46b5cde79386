/*
 * Callbacks for the close, expand and minimize window buttons.
 */
package tv.tz.client;

public interface ButtonsListener {

    void clickClose();

    void clickExpand();

    void clickMinimize();
}
