/*
 * Reports a speed-test state, made up of the label text for the test button and one boolean flag.
 */
package tv.tz.client.event;

public class TestSpeedStateEvent extends AppEvent {
	private static final long serialVersionUID = 6015991086622358437L;

	private String textTestButton;
	private boolean testState;

	public String getTextTestButton() {
		return textTestButton;
	}

	/**
	 * Returns the constructor's state argument unchanged.
	 */
	public boolean isTestFinished() {
		return testState;
	}

	public TestSpeedStateEvent(Object source, String text, boolean state) {
		super(source);
		textTestButton = text;
		testState = state;
	}

}
