/*
 * Builds a small dialog that shows the user's downloaded and uploaded amounts in gigabytes and
 * their rating, each formatted to two decimals. It reads these from a DtoUserStatistics passed in
 * by the caller. A "partner program" link is added only when the model reports a partner account.
 * Clicking the link fires OpenPartnerStatisticsEvent and hides this window. The close button hides
 * the window rather than disposing it.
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

import tv.tz.catalog.content.dto.DtoUserStatistics;
import tv.tz.client.Platform;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.OpenPartnerStatisticsEvent;
import tv.tz.client.model.Model;

public class PrivateOfficeWindow extends AbstractDialog {

    private static final long serialVersionUID = -2931527572555154809L;

    /**
     * This divisor is 1024^3. It turns the raw counters into the figures shown after "(ГБ)". For
     * example, 1610612736 divided by it gives 1.5, which shows as "1.50".
     */
    private long ratio = 1073741824L;

    public PrivateOfficeWindow(final Window parent, final String title, final int width, final int height,
            final boolean closeButton, final Platform osDetect, final EventDispatcher eventDispatcher,
            final Model model, final DtoUserStatistics userStatistics) {
        super(parent, title, width, height, closeButton, osDetect);
        JPanel panel = new JPanel();
        final Dimension dimension = new Dimension(180, 100);
        panel.setPreferredSize(dimension);
        panel.setMinimumSize(dimension);
        panel.setSize(dimension);
        panel.setLayout(new GridBagLayout());
        JLabel downloaded = new JLabel();
        downloaded.setName("Label.BlackText");
        downloaded.setHorizontalAlignment(JLabel.LEFT);
        // A null count shows a bare "0" without decimals. Otherwise the value is cast to float
        // before dividing. String.format uses the default locale, so the decimal separator may be
        // a comma.
        final Long dDownloaded = userStatistics.getDownloaded();
        downloaded.setText("Скачал (ГБ): "
                + (dDownloaded == null ? 0 : String.format("%.2f", ((float) dDownloaded) / ratio)));
        panel.add(downloaded, new GridBagConstraints(0, 0, 1, 1, 0.2, 0, GridBagConstraints.FIRST_LINE_START,
                GridBagConstraints.NONE, new Insets(7, 10, 0, 10), 0, 0));
        JLabel uploaded = new JLabel();
        uploaded.setName("Label.BlackText");
        uploaded.setHorizontalAlignment(JLabel.LEFT);
        final Long dUploaded = userStatistics.getUploaded();
        uploaded.setText("Отдал (ГБ): " + (dUploaded == null ? 0 : String.format("%.2f", ((float) dUploaded) / ratio)));
        panel.add(uploaded, new GridBagConstraints(0, 1, 1, 1, 0.2, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));
        JLabel rating = new JLabel();
        rating.setName("Label.BlackText");
        rating.setHorizontalAlignment(JLabel.LEFT);
        // Unlike the traffic counters, the rating has no null branch and is always formatted with
        // two decimals.
        final float dRating = userStatistics.getRating();
        final String strDRating = String.format("%.2f", dRating);
        rating.setText("Мой рейтинг: " + strDRating);
        panel.add(rating, new GridBagConstraints(0, 2, 1, 1, 0.2, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 10, 7, 10), 0, 0));
        final MyLink partnerStatisticButton =
                new MyLink(null, "Партнерская программа");
        // The listener is attached even when the link is never added to the panel, because the
        // partner check comes after this.
        partnerStatisticButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                eventDispatcher.fireEvent(new OpenPartnerStatisticsEvent(this));
                setVisible(false);
            }
        });
        // The link takes row 3 only for partners. For other users the panel keeps just the three
        // statistic rows.
        if (model.isPartner()) {
            panel.add(partnerStatisticButton, new GridBagConstraints(0, 3, 1, 1, 0.2, 0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(0, 10, 7, 10), 0, 0));
        }

        setRestPanel(panel);

        // Closing hides the window instead of disposing it, so the caller keeps control of its
        // lifetime.
        getCloseButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
    }
}
