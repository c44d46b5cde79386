/*
 * Immutable event carrying one ChoiseFile object; getName returns that object itself, not a
 * string.
 */
package tv.tz.client.event;

import tv.tz.client.stream.ChoiseFile;

public class SelectFileToPlayEvent extends AppEvent {

	private static final long serialVersionUID = 766588752174437905L;

	private final ChoiseFile name;

	public SelectFileToPlayEvent(Object source, ChoiseFile name) {
		super(source);
		this.name = name;
	}

	public ChoiseFile getName() {
		return name;
	}

}
