/*
 * Autostart settings page that overrides three hooks of UpnpPage: it supplies the label text,
 * reads the stored AUTOSTART property and fires ChangeAutostartParametersEvent.
 */
package tv.tz.client.view.settings;

import java.awt.Dialog;

import tv.tz.client.event.ChangeAutostartParametersEvent;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.model.ClientPropertyEnum;
import tv.tz.client.modelstorage.ClientPropertiesStorage;

public class AutostartPage extends UpnpPage {
	private static final long serialVersionUID = -5970857999939593118L;

	public AutostartPage(Dialog parent, ClientPropertiesStorage propertiesStorage, EventDispatcher eventDispatcher) {
		super(parent, propertiesStorage, eventDispatcher);
	}

	@Override
	protected String getLabelText() {
		// The label reads: launch the application when the operating system starts.
		return "Запускать приложение при запуске операционной системы";
	}

	@Override
	protected String getPropertyValue(ClientPropertiesStorage propertiesStorage) {
		return propertiesStorage.getProperty(ClientPropertyEnum.AUTOSTART);
	}

	@Override
	protected void fireEvent() {
		// Sends the inherited serviceWorks flag, with this page as the event source.
		eventDispatcher.fireEvent(new ChangeAutostartParametersEvent(this, serviceWorks));
	}

}
