/*
 * Carries one final flag, serviceWorks; its shape matches ChangeUpnpParameters, but its class
 * keeps the listeners apart.
 */
package tv.tz.client.event;

public class ChangeAutostartParametersEvent extends AppEvent {
	private static final long serialVersionUID = 1978519438083068320L;
	
	private final boolean serviceWorks;

	public ChangeAutostartParametersEvent(Object source, boolean serviceWorks) {
		super(source);
		this.serviceWorks = serviceWorks;
	}

	public boolean isServiceWorks() {
		return serviceWorks;
	}
	
	
}
