/*
 * A dialog announcing an available update that shows download progress. The constructor adds an
 * HTML text pane for progress and registers two listeners on the event dispatcher: download events
 * rewrite the progress text, and a close event hides the dialog. sayWait replaces the dialog's
 * rest panel with one holding the action text, the buttons with DOWNLOAD disabled, and the
 * progress pane. setVisible goes through the Swing event queue, so any thread may call it and the
 * change happens later.
 */
package tv.tz.client.view;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventViewListener;
import tv.tz.client.event.CloseUpdateDialogEvent;
import tv.tz.client.event.DownloadingUpdateEvent;
import tv.tz.client.event.EventDispatcher;
import tv.tz.util.ViewBites;

public class UpdateDialog extends SimpleDialog {

	private static final long serialVersionUID = 6426740500288603912L;
	private final EventDispatcher eventDispatcher;
	private JTextPane statisticLabel;

	public UpdateDialog(Window parent, int width, int height, String text, String textAction, TypeAnswerButton button1, TypeAnswerButton button2,
						TypeAnswerButton button3, DialogListener listener, EventDispatcher eventDispatcher) {
    super(parent, "Доступно обновление", width, height, text, textAction, button1, button2, button3, listener);
		this.eventDispatcher = eventDispatcher;
		statisticLabel = new JTextPane();
		statisticLabel.setContentType("text/html");
		statisticLabel.setEditable(false);
		// The progress pane is 280 pixels narrower than the dialog and 34 high, set as both
		// preferred and minimum size so the layout cannot shrink it.
		Dimension dimension = new Dimension(getWidth() - 280, 34);
		statisticLabel.setPreferredSize(dimension);
		statisticLabel.setMinimumSize(dimension);
		statisticLabel.setFont(PTSansFont.REGULAR.getFont(13));
		registerListeners();
	}
	
	@Override
	protected void sayWait() {
		removeRestPanel();
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		StringBuilder textQuestion = new StringBuilder("<html><body>");
		textQuestion.append(textAction);
		textQuestion.append("</body></html>");
		question.setText(textQuestion.toString());

		int size = buttons.getComponentCount();
		for (int i = 0; i < size; i++) {
			MyButton myButton = (MyButton) buttons.getComponent(i);
			// Buttons are told apart by caption; only the one captioned as DOWNLOAD is disabled,
			// every other one enabled.
			if (!myButton.getText().equals(TypeAnswerButton.DOWNLOAD.getName())) {
				myButton.setEnabled(true);
			} else {
				myButton.setEnabled(false);
			}
		}

    panel.add(question, new GridBagConstraints(0, 0, 1, 1, 1.0d, 1.0d, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(5, 10, 5, 10), 0, 0));
    panel.add(buttons, new GridBagConstraints(0, 1, 1, 1, 1.0d, 1.0d, GridBagConstraints.LAST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets(10, 15, 10, 5), 0, 0));
		// The progress pane shares row 1 with the buttons, anchored at the line start while the
		// buttons sit at the line end.
		panel.add(statisticLabel, new GridBagConstraints(0, 1, 1, 2, 1.0d, 1.0d, GridBagConstraints.LAST_LINE_START, GridBagConstraints.NONE, new Insets(10, 15, 0, 5), 0, 0));
		setRestPanel(panel);
		repaint();
	}

	private void updateStatisticLabel(long complited, long total) {
		// Byte counts are formatted by ViewBites; validate and repaint then refresh the layout for
		// the new text.
		statisticLabel.setText("Загрузка: "
				+ ViewBites.changeViewBites(complited) + " из "
				+ ViewBites.changeViewBites(total));
		validate();
		repaint();
	}

	private void registerListeners() {
		eventDispatcher.addListener(DownloadingUpdateEvent.class, new AppEventViewListener() {

			@Override
			public void handleAppEvent(AppEvent appEvent) {
				DownloadingUpdateEvent downloadingUpdateEvent = (DownloadingUpdateEvent) appEvent;
				long complited = downloadingUpdateEvent.getCurrentDownload();
				long total = downloadingUpdateEvent.getTotalDowload();
				updateStatisticLabel(complited, total);
			}
		});
		eventDispatcher.addListener(CloseUpdateDialogEvent.class, new AppEventViewListener() {

			@Override
			public void handleAppEvent(AppEvent appEvent) {
				// Calls the overridden setVisible, so hiding is queued on the event thread.
				UpdateDialog.this.setVisible(false);
			}
		});
	}

	@Override
	public void setVisible(final boolean b) {
		// Deferred with invokeLater, so the call returns before the dialog is shown or hidden.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				UpdateDialog.super.setVisible(b);
			}
		});

	}

}
