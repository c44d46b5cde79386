package tv.tz.client.view;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Draws an animated icon over the panel's content and darkens everything with a translucent
 * overlay.
 */
public abstract class PaintWaitPanel extends JPanel {

	private static final long serialVersionUID = -4652101714816069663L;
	
	private JLabel iconLabel = new JLabel();
	private CircularAnimatedIcon circularAnimatedIcon;
	
	public PaintWaitPanel() {
	    setLayout(new GridBagLayout());

	    // Initialize the circular animated icon
	    circularAnimatedIcon = new CircularAnimatedIcon(
	      iconLabel,
	      500,
	      this.getImagesSequence()
	    );

	    // Connect the JLabel to the CircularAnimatedIcon
	    iconLabel.setIcon(circularAnimatedIcon);

	    add(iconLabel, new GridBagConstraints(0, 0, 1, 1, 1, 1,  GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 25,0,0), 0, 0));
	  }
	
    /**
     * Called from the base constructor before subclass fields are initialized, so implementations
     * must not depend on instance fields.
     */
    protected abstract ImageIcon[] getImagesSequence();

	  /**
	   * The animation runs only while the panel is shown; it is started or stopped before
	   * visibility changes.
	   */
	  @Override
	  public void setVisible(boolean aFlag) {
	    if (aFlag) {
	      start();                         // start the animation when the panel is made visible
	    } else {
	      stop();                          // stop the animation when the panel is made invisible
	    }
	    super.setVisible(aFlag);
	  }

	  private void stop() {
	    circularAnimatedIcon.stop();
	  }

	  private void start() {
	    circularAnimatedIcon.start();
	  }

	  /**
	   * The overlay is painted after super.paint, so it also darkens child components. The copy of
	   * g keeps the composite from leaking.
	   */
	  @Override
	  public void paint(Graphics g) {
	    super.paint(g);
	    Graphics2D g2 = (Graphics2D) g.create();

	    // Darken with a translucent black overlay
	    g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.25f));
	    g2.setColor(Color.black);
	    g2.fillRect(0, 0, getWidth(), getHeight());

	  }

}
