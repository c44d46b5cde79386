/*
 * Carries one final flag, serviceWorks, read by handlers through isServiceWorks.
 */
package tv.tz.client.event;

public class ChangeUpnpParameters extends AppEvent {
	private static final long serialVersionUID = 2969872916997776139L;
	
	private final boolean serviceWorks;

	public ChangeUpnpParameters(Object source, boolean serviceWorks) {
		super(source);
		this.serviceWorks = serviceWorks;
	}

	public boolean isServiceWorks() {
		return serviceWorks;
	}
	
	
	
}
