/*
 * Shows either a promotion banner image or a "no promotions" text label inside a vertically
 * scrolling inner panel on a fixed-size grey panel. The constructor builds both labels once.
 * update() clears the inner panel on the Swing event thread and then calls updateActions(), which
 * picks one label by comparing the current system time with a fixed cutoff, places it and
 * repaints.
 */
package tv.tz.client.view.newspage;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import tv.tz.client.MainView;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.model.Model;
import tv.tz.client.view.FirstView;
import tv.tz.client.view.PTSansFont;

@Named
@Singleton
public class ActionsPanel extends PanelForNewsContent {

    private static final long serialVersionUID = 2514690216796575933L;

    @Inject
    private EventDispatcher eventDispatcher;

    @Inject
    private MainView mainView;

    @Inject
    private Model model;

    // скроллинг для панели
    private JScrollPane scrollPane;

    private JLabel emptyLabel;

    private JPanel mainPanel;

    private JLabel actionLabel;

    public ActionsPanel() {
        super();

        // Preferred size only; the enclosing layout decides the final size.
        Dimension dimension = new Dimension(888, 400);
        setPreferredSize(dimension);
        setLayout(new GridBagLayout());

        setName("Panel.Grey");

        mainPanel = new JPanel();
        mainPanel.setLayout(new GridBagLayout());

        // With horizontal scrolling off, the inner panel is sized to the viewport width and can
        // only grow downward.
        scrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.getVerticalScrollBar().setName("ScrollBar.White");
        scrollPane.setViewportView(mainPanel);
        // Scrolls 16 pixels per arrow click or wheel unit.
        scrollPane.getVerticalScrollBar().setUnitIncrement(16);
        // The scroll pane and its viewport are both non-opaque, so this panel's grey background
        // shows through.
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);

        add(scrollPane,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH,
                        new Insets(2, 0, 1, 0), 0, 0));

        emptyLabel = new JLabel("На данный момент акций нет");
        emptyLabel.setFont(PTSansFont.REGULAR.getFont(14));

        actionLabel = new JLabel();
        Image image = FirstView.loadImage("action1.png");
        // If the image cannot be loaded, the label keeps no icon and is still the one added before
        // the cutoff.
        if (image != null) {
            actionLabel.setIcon(new ImageIcon(image));
        }

    }

    public void update() {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                // Clearing first keeps repeated updates from leaving the other label behind, since
                // both branches of updateActions add to the same grid cell.
                mainPanel.removeAll();
                updateActions();
            }
        });
    }

    /**
     * Runs on the caller's thread and does not clear mainPanel itself.
     */
    public void updateActions() {
        long currentTime = System.currentTimeMillis();
        // баннер акции показывается только до этого момента
        if (currentTime >= 1389744000000L) {
            // At or past the cutoff (the test is >=), the text label is centred in cell 0,0 with
            // 10 px above and below.
            mainPanel.add(
                    emptyLabel,
                    new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                            GridBagConstraints.NONE, new Insets(10, 0, 10, 0), 0, 0));
        } else {
            mainPanel.add(
                    actionLabel,
                    new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                            GridBagConstraints.NONE, new Insets(10, 0, 10, 0), 0, 0));
        }
        // Only requests a repaint of this panel.
        repaint();
    }
}
