/*
 * A dialog centred on the screen that offers two clickable links to pages about age-rating systems
 * and a close button. The constructor does all the work. It creates the two URIs, wraps each in a
 * link label, stacks the links and the button in one grid column, and hands that panel to the base
 * dialog through setRestPanel.
 */
package tv.tz.client.view.newspage;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JButton;
import javax.swing.JPanel;

import tv.tz.client.view.AbstractDialog;
import tv.tz.client.view.MyLink;
import tv.tz.client.view.PTSansFont;

public class AgeLinksDialog extends AbstractDialog {

    public AgeLinksDialog(Window parent) {
        super(parent, "Ссылки на системы возрастных рейтингов", 430, 150, false, null);

        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        int w = getWidth();
        int h = getHeight();
        // Centres the window using the size the base constructor already set. For example, a
        // 1920x1080 screen and a 430x150 window give an origin of (745, 465).
        setBounds((d.width - w) / 2, (d.height - h) / 2, w, h);

        Font font = PTSansFont.REGULAR.getFont(13);

        URI uri1 = null;
        URI uri2 = null;
        // Both URIs are built in one try. If the first throws, the second is never attempted, and
        // the empty catch lets construction go on with null URIs.
        try {
            uri1 = new URI(
                    "http://ru.wikipedia.org/wiki/%D0%92%D0%BE%D0%B7%D1%80%D0%B0%D1%81%D1%82%D0%BD%D0%B0%D1%8F_%D0%BA%D0%BB%D0%B0%D1%81%D1%81%D0%B8%D1%84%D0%B8%D0%BA%D0%B0%D1%86%D0%B8%D1%8F_%D0%B8%D0%BD%D1%84%D0%BE%D1%80%D0%BC%D0%B0%D1%86%D0%B8%D0%BE%D0%BD%D0%BD%D0%BE%D0%B9_%D0%BF%D1%80%D0%BE%D0%B4%D1%83%D0%BA%D1%86%D0%B8%D0%B8_%D0%B2_%D0%A0%D0%BE%D1%81%D1%81%D0%B8%D0%B8");
            uri2 = new URI(
                    "http://ru.wikipedia.org/wiki/%D0%A1%D0%B8%D1%81%D1%82%D0%B5%D0%BC%D0%B0_%D1%80%D0%B5%D0%B9%D1%82%D0%B8%D0%BD%D0%B3%D0%BE%D0%B2_%D0%90%D0%BC%D0%B5%D1%80%D0%B8%D0%BA%D0%B0%D0%BD%D1%81%D0%BA%D0%BE%D0%B9_%D0%BA%D0%B8%D0%BD%D0%BE%D0%B0%D1%81%D1%81%D0%BE%D1%86%D0%B8%D0%B0%D1%86%D0%B8%D0%B8");
        } catch (URISyntaxException e) {
        }

        MyLink link1 = new MyLink(uri1,
                "Возрастная классификация информационной продукции в России");
        link1.setFont(font);
        MyLink link2 = new MyLink(uri2, "Система рейтингов Американской киноассоциации");
        link2.setFont(font);

        JButton button1 = new JButton("Закрыть");
        button1.setName("Button.Black");
        button1.setFont(font);
        button1.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                // Hides the dialog instead of disposing it, so the same instance can be shown
                // again.
                setVisible(false);
            }
        });

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        // Rows 0 and 1 hold the links, anchored top-left. The second link has no top inset because
        // the first already leaves 10 px below itself.
        panel.add(link1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
                GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
        panel.add(link2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
                GridBagConstraints.NONE, new Insets(0, 10, 10, 10), 0, 0));

        // Row 2 puts the close button at the bottom-right of its cell, below both links.
        panel.add(button1, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.LAST_LINE_END,
                GridBagConstraints.NONE, new Insets(0, 10, 10, 10), 0, 0));
        // The assembled panel becomes the dialog's content through the base class.
        setRestPanel(panel);
    }

}
