/*
 * Carries a catalog session that, unlike most events here, can be replaced after construction.
 * setClientSession and setIoSession both write the same field.
 */
package tv.tz.client.event;

import tv.tz.client.CatalogSession;

public class ConnectedEvent extends AppEvent {
	private static final long serialVersionUID = -4594548728194463960L;

	private CatalogSession clientSession;

	public CatalogSession getClientSession() {
		return clientSession;
	}

	public void setClientSession(CatalogSession clientSession) {
		this.clientSession = clientSession;
	}

	/**
	 * @param ioSession
	 *            The ioSession to set.
	 */
	public void setIoSession(CatalogSession ioSession) {
		this.clientSession = ioSession;
	}

	public ConnectedEvent(Object source, CatalogSession clientSession) {
		super(source);
		this.clientSession = clientSession;
	}

	/**
	 * Leaves clientSession null until one of the setters is called.
	 */
	public ConnectedEvent(Object source) {
		super(source);
	}
}
