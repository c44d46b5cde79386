/*
 * Carries download settings exactly as given: two flags and two values kept as raw strings.
 * Handlers must parse and check maxSimultaneous and minSpeed themselves, including null or empty
 * input.
 */
package tv.tz.client.event;

public class ChangeDownloadsParameters extends AppEvent {
	private static final long serialVersionUID = 4161401379045721531L;
	
	private final boolean isSimultaneous;
	/**
	 * Stored as a String, not a number, so nothing here checks its format.
	 */
	private final String maxSimultaneous;
	private final String minSpeed;
	private final boolean enableIpv6;

	public ChangeDownloadsParameters(Object source, boolean isSimultaneous, String maxSimultaneous, String minSpeed, boolean enableIpv6) {
		super(source);
		this.isSimultaneous = isSimultaneous;
		this.maxSimultaneous = maxSimultaneous;
		this.minSpeed = minSpeed;
		this.enableIpv6 = enableIpv6;
	}

	public boolean isSimultaneous() {
		return isSimultaneous;
	}

	public String getMaxSimultaneous() {
		return maxSimultaneous;
	}

	public String getMinSpeed() {
		return minSpeed;
	}

	public boolean isEnableIpv6() {
		return enableIpv6;
	}
	
	
	
}
