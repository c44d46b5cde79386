package tv.tz.client.view.newspage;

/**
 * Callback with one argument-free method per button, left and right.
 */
public interface ContentListListener {

	public void clickLeftButton();

	public void clickRightButton();

}
