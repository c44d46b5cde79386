/*
 * Base Swing panel with an injected main view, event dispatcher and field factory; init runs the
 * registerListeners hook, and doUpdate validates and repaints whatever getView returns.
 */
package tv.tz.client.view;

import java.awt.Component;

import javax.inject.Inject;
import javax.swing.JPanel;

import tv.tz.client.MainView;
import tv.tz.client.anthology.AbstractInfoFieldsFactory;
import tv.tz.client.event.EventDispatcher;

public class AbstractViewPanel extends JPanel {

	private static final long serialVersionUID = 7284719747785224457L;

	@Inject
	protected MainView mainView;

	@Inject
	protected EventDispatcher eventDispatcher;

	@Inject
	protected AbstractInfoFieldsFactory typeModel;
	
	protected void registerListeners() {};

	public void init() {
		registerListeners();
	}

	/**
	 * Subclasses may return another component here; update then acts on that one.
	 */
	public Component getView() {
		return this;
	};

	/**
	 * Do update view panel
	 */
	protected void doUpdate() {
		update();
	}

	protected void update() {
		getView().validate();
		getView().repaint();
	};
}
