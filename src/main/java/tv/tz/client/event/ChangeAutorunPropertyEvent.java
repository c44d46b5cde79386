/*
 * Carries one autorun flag; the field is not final, but there is no setter, so it keeps its
 * constructed value.
 */
package tv.tz.client.event;

public class ChangeAutorunPropertyEvent extends AppEvent {
	private static final long serialVersionUID = -7988727155428131268L;
	
	private boolean autorun;

	public ChangeAutorunPropertyEvent(Object source, boolean autorun) {
		super(source);
		this.autorun = autorun;
	}

	public boolean isAutorun() {
		return autorun;
	}

}
