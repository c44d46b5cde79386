/*
 * Builds the window once: an undecorated, non-modal dialog holding a scrolling vertical panel.
 * After that, update is called for each showing. It clears the panel and adds one button per file,
 * or a single waiting label. It then sizes the window from the longest text and the number of
 * rows, and places it. Each button's listener keeps its own ChoiseFile. It looks up the
 * EventDispatcher from the application context only when clicked. The dialog only hides and is
 * never disposed, so the same instance is reused, and the placed flag is the one piece of state
 * kept between calls.
 */
package tv.tz.client.view;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import tv.tz.client.PlatformProvider;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.SelectFileToPlayEvent;
import tv.tz.client.stream.ChoiseFile;
import tv.tz.util.AplicationContextHolder;

/**
 * Pop-up list of the video files of a content, shown under the play button. Picking a file fires
 * SelectFileToPlayEvent and closes the list. While the files are not known yet (the content is
 * still being prepared for streaming) it shows a waiting note instead.
 */
public class SelectFilesToPlayDialog extends JDialog {

	private static final long serialVersionUID = -3403006536954497123L;

	private final JPanel listPanel;
	/**
	 * True once the dialog has been positioned, so later updates without an anchor leave it where
	 * it is instead of centring it again.
	 */
	private boolean placed;

	public SelectFilesToPlayDialog() {
		setUndecorated(true);
		setResizable(false);
		setModal(false);

		JPanel rootPanel = new JPanel();
		rootPanel.setName("Panel.PanelChoice");
		rootPanel.setLayout(new GridBagLayout());
		setContentPane(rootPanel);
		PlatformProvider.getCurrentPlatform().setPaneOpacity(this);
		PlatformProvider.getCurrentPlatform().setWindowOpacity(this);

		listPanel = new JPanel();
		listPanel.setName("Panel.MyPanel");
		listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
		JScrollPane scrollPane = new JScrollPane(listPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.getVerticalScrollBar().setName("ScrollBar.White");
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		// Insets of 5 on every side except the right let the scroll bar sit on the window's right
		// edge.
		rootPanel.add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 0), 0, 0));

		// Like the other pop-up lists, it closes when it loses the focus or on Esc.
		addWindowFocusListener(new WindowAdapter() {
			@Override
			public void windowLostFocus(WindowEvent e) {
				// Hiding rather than disposing keeps the instance and its panel for the next
				// update.
				setVisible(false);
			}
		});
		getRootPane().registerKeyboardAction(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	/**
	 * Fills the list. A null list means the files are not known yet. With an anchor the pop-up is
	 * placed under it; without one it keeps its place, or is centred the first time.
	 */
	public void update(JComponent anchor, List<ChoiseFile> files) {
		// Old rows are cleared so repeated updates do not stack buttons.
		listPanel.removeAll();
		int maxLength = 0;
		int rows;
		if (files == null) {
			JLabel label = new JLabel("Подготовка файлов к просмотру...");
			label.setFont(PTSansFont.REGULAR.getFont(14));
			listPanel.add(label);
			// The note's length feeds the same width formula as file names.
			maxLength = label.getText().length();
			rows = 1;
		} else {
			for (final ChoiseFile file : files) {
				JButton button = new JButton(file.getName());
				button.setFont(HelvFont.LIGHT.getFont(14));
				button.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// The list is hidden before the event is fired, so it is gone even if a
						// handler throws.
						setVisible(false);
						// The dispatcher is fetched at click time instead of being held in a
						// field.
						AplicationContextHolder.getBean(EventDispatcher.class)
								.fireEvent(new SelectFileToPlayEvent(SelectFilesToPlayDialog.this, file));
					}
				});
				listPanel.add(button);
				maxLength = Math.max(maxLength, file.getName().length());
			}
			// An empty list gives 0 rows and a maxLength of 0, so an empty panel at the minimum
			// 200x50.
			rows = files.size();
		}
		// About 7 px a character and 24 px a row, within sensible bounds.
		int width = Math.min(Math.max(maxLength * 7 + 40, 200), 600);
		// A 30-character longest name gives 30*7+40 = 250 px wide. Five rows give 5*24+20 = 140 px
		// high. Twenty rows would give 500, capped at 300, and the scroll bar takes over.
		int height = Math.min(Math.max(rows * 24 + 20, 50), 300);
		setSize(new Dimension(width, height));

		// getLocationOnScreen throws IllegalComponentStateException for a component that is not
		// showing, hence the isShowing check.
		if (anchor != null && anchor.isShowing()) {
			Point location = anchor.getLocationOnScreen();
			setLocation(location.x, location.y + anchor.getHeight());
			placed = true;
		} else if (!placed) {
			// A null argument centres the dialog on the screen.
			setLocationRelativeTo(null);
			placed = true;
		}
		// The children changed after the panel may already be on screen, so the layout and
		// painting are redone.
		listPanel.revalidate();
		listPanel.repaint();
	}
}
