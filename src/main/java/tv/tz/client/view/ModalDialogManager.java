/*
 * Keeps a list of open modal dialogs so the newest one stays in front. Dialogs report when they
 * are created and when they close, and after each change the last dialog in the list is raised and
 * focused unless it already has focus.
 */
package tv.tz.client.view;

import java.util.LinkedList;

import javax.inject.Named;
import javax.inject.Singleton;

/**
 * Auxiliary object which manages modal dialogs of client application
 * 
 */

@Named
@Singleton
public class ModalDialogManager {

	private LinkedList<AbstractDialog> pool;

	public ModalDialogManager() {
		pool = new LinkedList<>();
	}

	public AbstractDialog getTopComponent() {
		if (pool.isEmpty()) {
			return null;
		}
		return pool.getLast();
	}

	public void onCreate(AbstractDialog abstractDialog) {
		synchronized (pool) {
			// A non-modal dialog is not stored, but the top modal dialog is still brought back to
			// the front.
			if (abstractDialog.isModal()) {
				pool.offer(abstractDialog);
			}
			toFrontLastDialog();
		}
	}

	public void onClose(AbstractDialog abstractDialog) {
		synchronized (pool) {
			pool.remove(abstractDialog);
			toFrontLastDialog();
		}
	}

	private void toFrontLastDialog() {
		if (pool.isEmpty()) {
			return;
		}
		AbstractDialog peek = pool.peekLast();
		if (peek == null) {
			return;
		}
		if (peek.isFocused()) {
			return;
		}

		peek.toFront();
		peek.requestFocus();
	}
}
