/*
 * Shows an always-on-top dialog with HTML text and a progress bar that keeps cycling while some
 * action runs. The constructor builds the widgets and calls paintProgressBar, which lays them out
 * and starts a Swing timer that advances the bar. close stops that timer and hides the dialog.
 * update replaces the title and the stored text, but the text pane shows the new text only after
 * paintProgressBar runs again.
 */
package tv.tz.client.view;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextPane;
import javax.swing.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.client.Controller;
import tv.tz.client.PlatformProvider;
import tv.tz.client.event.EventDispatcher;
import tv.tz.util.AplicationContextHolder;

public class WaitDialog extends AbstractDialog {
	
	
	private static final long serialVersionUID = 6426740500288603912L;
	private static final Logger log = LoggerFactory.getLogger(Controller.class);
	
	protected final EventDispatcher eventDispatcher;
	
	protected JProgressBar progressBar;
	/**
	 * Body of the HTML shown in the question pane, inserted into the markup as it is.
	 */
	private String textAction;
	protected JTextPane question;
	protected JLabel wait;
	/**
	 * Current bar value, advanced by the timer in steps of 10.
	 */
	private int progress = 0;
	private Timer timer;
	
	public WaitDialog(Window parent, int width, int height, String title, String textAction) {
		super(title, width, height, false, PlatformProvider.getCurrentPlatform());
	
		this.textAction = textAction;
		
		eventDispatcher = AplicationContextHolder.getBean(EventDispatcher.class);
		
		progressBar = new JProgressBar();
		progressBar.setMinimum(0);
		progressBar.setMaximum(100);
		progressBar.setFont(PTSansFont.REGULAR.getFont(12));
		progressBar.setStringPainted(false);
		Dimension dimension = new Dimension(getWidth()-40, 34);
		progressBar.setPreferredSize(dimension);
		progressBar.setFont(PTSansFont.REGULAR.getFont(13));
		question = new JTextPane();
		question.setName("TextPane.Dialog");
		question.setContentType("text/html");
		question.setFont(PTSansFont.REGULAR.getFont(15));
		question.setEditable(false);
		question.setPreferredSize(new Dimension(getWidth()-20, getHeight() - 100));
		
		// Placement comes after the widgets are built; a null parent centres the dialog on the
		// screen.
		setLocationRelativeTo(parent);
		
		paintProgressBar();
		setAlwaysOnTop(true);
	}
	
	/**
	 * Does not rebuild the text pane; the new text appears only after a later paintProgressBar
	 * call.
	 */
	public void update(String title, String text) {
		setTitle(title);
		textAction = text;
	}
	
	/**
	 * Stopping the timer ends the progress ticks; the null check covers a timer that was never
	 * created.
	 */
	public void close() {
		if(timer != null)
		timer.stop();
		setVisible(false);
	}
	
	/**
	 * отрисовывает панель с текстом и индикатором ожидания
	 */
	protected void paintProgressBar() {
		// Replaces any previous rest panel, so the method can be called again to redraw with the
		// current textAction.
		removeRestPanel();
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		StringBuilder textQuestion = new StringBuilder("<html><body>");
		textQuestion.append(textAction);
		textQuestion.append("</body></html>");
		question.setText(textQuestion.toString());
		question.setPreferredSize(new Dimension(getWidth()-30, getHeight() - 130));
		panel.add(question, new GridBagConstraints(0, 0, 1, 1, 1, 1, 
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 5, 10), 0, 0));//CENTER
		panel.add(progressBar, new GridBagConstraints(0, 1, 1, 2, 1,
				1, GridBagConstraints.LAST_LINE_START, GridBagConstraints.BOTH, new Insets(25, 15, 25, 15), 0, 0));

		setRestPanel(panel);
		// A javax.swing.Timer fires on the event dispatch thread every 500 ms. The value wraps
		// before display, giving 0, 10, ..., 90 and back to 0, so 100 is never shown and one sweep
		// takes ten ticks, or five seconds.
		timer = new Timer(500, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
            	if(progress >= 100) progress = 0;
                updateProgressBar(progress);
                progress+=10;
            }
        });
        timer.start();
	}
	
	private void updateProgressBar(int value) {
		progressBar.setValue(value);
	}

}
