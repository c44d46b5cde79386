/*
 * Shows a waiting dialog with a looping progress bar, an HTML message and a cancel button that is
 * shown only when a handler is given. While the dialog is visible, a ClientTimer task runs every
 * 400 ms: it raises the bar by 10 and schedules the next task, wrapping back to 0 after 100.
 * setVisible(true) resets and starts the cycle, and setVisible(false) stops it and cancels any
 * pending task. setVisible(String, ActionListener) sets the message and cancel handler before
 * showing the dialog.
 */
package tv.tz.client.view;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.concurrent.ScheduledFuture;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import tv.tz.catalog.client.ClientTimer;
import tv.tz.catalog.client.ClientTimerTask;
import tv.tz.client.PlatformProvider;

public class SimpleWaiting extends AbstractDialog {
	private ClientTimer timer;
	private ScheduledFuture<?> timerTask;
	private JProgressBar progressBar;
	/**
	 * Set when the dialog is hidden and checked by start, so a task that fires after hiding
	 * schedules no further task.
	 */
	private boolean stop;
	private int value = 0;
	private JEditorPane textPane;
	private ActionListener listener;
	private JButton cancelButton;
	
	public SimpleWaiting(ClientTimer timer) {
		super("Ожидайте", 300, 200, false, PlatformProvider.getCurrentPlatform());
		this.timer = timer;
		textPane = new JEditorPane();
		textPane.setFont(PTSansFont.REGULAR.getFont(13));
		textPane.setEditable(false);
		textPane.setContentType("text/html; charset=utf-8");
		textPane.setMargin(new Insets(0, 0, 5, 0));
		textPane.setPreferredSize(new Dimension(getWidth() - 40, 100));
		// The bar is painted from images. The background is stretched across the full width, then
		// the left part of the foreground image is cut to the value's share of that width. For
		// example, a value of 30 on a 260-pixel bar draws 78 pixels.
		progressBar = new JProgressBar() {
			@Override
			protected void paintComponent(Graphics g) {
				int widthBar = this.getWidth();
				BufferedImage picture = (BufferedImage) FirstView.loadImage("progressBarForegroundLines.png");
				int heightPicture = picture.getHeight();
				ImageIcon image = new ImageIcon(FirstView.loadImage("progressBarBackground.png"));
				g.drawImage(image.getImage(), 0, 0, widthBar, heightPicture, this);

				int widthForeground = this.getValue();
				if (widthForeground > 0) {
					ImageIcon imageF =
						new ImageIcon(picture.getSubimage(0, 0, widthForeground * widthBar / 100, heightPicture));
					

					widthBar = imageF.getIconWidth();
					// The crop uses the foreground image's height, but drawing uses the background
					// icon's height.
					heightPicture = image.getIconHeight();

					g.drawImage(imageF.getImage(), 0, 0, widthBar, heightPicture, this);
				}

			}

		};
		progressBar.setMinimum(0);
		progressBar.setMaximum(100);
		
		Dimension dimension = new Dimension(getWidth() - 40, 24);
		progressBar.setPreferredSize(dimension);
		progressBar.setMinimumSize(dimension);
		progressBar.setSize(dimension);
		cancelButton = new JButton("Отмена");
		cancelButton.setName("Button.Black");
		cancelButton.setFont(PTSansFont.REGULAR.getFont(13));
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		panel.add(progressBar, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.HORIZONTAL,
				new Insets(10, 10, 10, 10), 0, 0));
		panel.add(textPane, new GridBagConstraints(0, 1, 1, 1, 1.0,
				1.0, GridBagConstraints.LAST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 10, 10), 0, 0));
		panel.add(cancelButton, new GridBagConstraints(0, 2, 1, 1, 1.0,
				1.0, GridBagConstraints.LAST_LINE_END, GridBagConstraints.NONE, new Insets(0, 10, 10, 10), 0, 0));
		setRestPanel(panel);
		setLocationRelativeTo(null);
	}

	private void update() {
		// Values run 0, 10, ... up to 100, and the next step (110) resets to 0, so the bar loops
		// every eleven ticks.
		value += 10;
		if(value > 100)
		  value = 0;
		updateProgressBar(value);
		start();
	}
	private void updateProgressBar(int value) {
		progressBar.setValue(value);
		validate();
		repaint();
	}
	private void start() {
		// Scheduling only when no task is pending keeps a single chain of 400 ms tasks. The task
		// clears timerTask before calling update, which lets update's own start call schedule the
		// next one.
		if(timerTask == null && !stop)
			timerTask = timer.schedule(new ClientTimerTask() {
				
				@Override
				protected void execute() {
					timerTask = null;
					update();
				}
			}, 400);
	}
	
	public void setVisible(String text, ActionListener actionListener) {
		// The previous cancel handler is detached first, so repeated calls leave only the newest
		// one attached. A null handler hides the button instead.
		if(listener != null)
			cancelButton.removeActionListener(listener);
		listener = actionListener;
		textPane.setText(text);
		if(listener != null) {
			cancelButton.addActionListener(listener);
			cancelButton.setVisible(true);
		}else{
			cancelButton.setVisible(false);
		}
		setVisible(true);
	}
	
	@Override
	public void setVisible(boolean b) {
		if(b){
			// Showing restarts the bar at 0 and clears stop before start, because an earlier hide
			// will have set it.
			value = 0;
			stop = false;
			start();
		}else{
			stop = true;
			if (timerTask != null) {
				timerTask.cancel(true);
				timerTask = null;
			}
		}
		super.setVisible(b);
	}
	
	

}
