package tv.tz.client.view;

/**
 * View that can be focused and moved to the front or to the back
 */
public interface CommonView
{
    /**
     * @return true if view is focused
     */
    boolean isFocused();

    /**
     * Make current view visible on the top
     */
    void toFront();

    /**
     * Move current view to the back
     */
    void toBack();
}
