/*
 * Shows a one-row summary of active torrent transfers: counts of downloading and seeding torrents
 * plus total download and upload speeds. The constructor builds every label once.
 * setDownloadsModel supplies the data source, and each update() call recounts from the model's
 * download list. It then refreshes the label texts and rebuilds the nested flow panels around
 * those same labels before calling the superclass update. Until a model is set, update() leaves
 * the panel empty.
 */
package tv.tz.client.view.filter;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import tv.tz.client.model.DownloadInfo;
import tv.tz.client.model.DownloadsModel;
import tv.tz.client.model.TorrentState;
import tv.tz.client.view.AbstractViewPanel;
import tv.tz.client.view.FirstView;
import tv.tz.client.view.HelvFont;
import tv.tz.util.ViewBites;

public class DownloadParametersPanel extends AbstractViewPanel {
  private DownloadsModel downloadsModel;
  private JLabel activeLabel;
  private JLabel activeDown;
  private JLabel activeUp;
  private JLabel speedDownText;
  private JLabel speedUpText;
  private JLabel speedDown;
  private JLabel speedUp;
  
  public DownloadParametersPanel() {
    setLayout(new FlowLayout(FlowLayout.LEFT, 0, 2));
    // A fixed 700x22 size is set as preferred, current and minimum, so the row keeps its height
    // whatever the rebuilt children request.
    Dimension dim = new Dimension(700, 22);
    this.setPreferredSize(dim);
    this.setSize(dim);
    this.setMinimumSize(dim);

    Font font = HelvFont.LIGHT.getFont(11);
    Font fontBold = HelvFont.NORMAL.getFont(12);


    activeLabel = new JLabel("Активные загрузки");
    activeLabel.setName("Label.DownloadName");
    activeLabel.setPreferredSize(new Dimension(110, 12));
    activeLabel.setFont(font);
    
    activeDown = new JLabel();
    activeDown.setName("Label.DownloadName");
    activeDown.setFont(font);
    activeDown.setIcon(new ImageIcon(FirstView.loadImage("greenArrow.png")));
    activeDown.setHorizontalTextPosition(SwingConstants.RIGHT);
    
    activeUp = new JLabel();
    activeUp.setName("Label.DownloadName");
    activeUp.setFont(font);
    activeUp.setIcon(new ImageIcon(FirstView.loadImage("blueArrow.png")));
    activeUp.setHorizontalTextPosition(SwingConstants.RIGHT);
    
    speedDownText = new JLabel("Скорость загрузки:");
    speedDownText.setName("Label.DownloadName");
    speedDownText.setFont(font);
    
    speedUpText = new JLabel("Скорость раздачи:");
    speedUpText.setName("Label.DownloadName");
    speedUpText.setFont(font);

    speedDown = new JLabel();
    speedDown.setName("Label.SeedText");
    speedDown.setFont(fontBold);
    
    speedUp= new JLabel();
    speedUp.setName("Label.LeecherText");
    speedUp.setFont(fontBold);
    
  }

  public void setDownloadsModel(DownloadsModel downloadsModel) {
    this.downloadsModel = downloadsModel;
  }

  public void update() {
    // Each call creates new sub-panels, so the old ones must be removed first or they would pile
    // up. The labels themselves are reused and move into the new panels.
    removeAll();
    if (downloadsModel != null) {
      // All totals restart at zero on every call, so nothing carries over between updates.
      long actDown = 0, actUp = 0, avgSpeedDown = 0, avgSpeedUp = 0;
      List<DownloadInfo> downInfos = downloadsModel.getDownloadInfoList();
      for (DownloadInfo downloadInfo : downInfos) {
        TorrentState state = downloadInfo.getTorrentState();
        boolean download = TorrentState.DOWNLOADING == state;
        boolean seeding = TorrentState.SEEDING == state;
        // Only downloading or seeding torrents count; every other state adds nothing to any total.
        if (download || seeding) {
          // A torrent's download speed is added only when it has at least one seeder, and its
          // upload speed only when it has at least one leecher. A seeding torrent with both can
          // therefore add to both sums.
          if (downloadInfo.getSeeders() > 0) {
            avgSpeedDown += downloadInfo.getDownSpeed();
          }
          if (downloadInfo.getLeechers() > 0) {
            avgSpeedUp += downloadInfo.getUpSpeed();
          }
          if (download) {
            actDown++;
          } else if (seeding) {
            actUp++;
          }
        }
      }
      // The summed speeds are multiplied by 8 before formatting; for example, a total of 1,500 is
      // passed to changeViewBits as 12,000.
      speedUp.setText(ViewBites.changeViewBits(avgSpeedUp * 8) + "/сек");
      speedDown.setText(ViewBites.changeViewBits(avgSpeedDown * 8) + "/сек");
      activeUp.setText(actUp + "");
      activeDown.setText(actDown + "");

      // All three sub-panels share one preferred size so their columns line up from update to
      // update.
      Dimension dimension = new Dimension(213, 15);

      JPanel activePanel = new JPanel();
      activePanel.setPreferredSize(dimension);
      activePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
      activePanel.add(activeLabel);
      activePanel.add(activeDown);
      activePanel.add(activeUp);

      JPanel downPanel = new JPanel();
      downPanel.setPreferredSize(dimension);
      downPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 1));
      downPanel.add(speedDownText);
      downPanel.add(speedDown);

      JPanel upPanel = new JPanel();
      upPanel.setPreferredSize(dimension);
      upPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 1));
      upPanel.add(speedUpText);
      upPanel.add(speedUp);

      JPanel flowPanel = new JPanel();
      flowPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 0));
      flowPanel.add(downPanel);
      flowPanel.add(upPanel);

      add(activePanel);
      add(flowPanel);
    }
    // The superclass update runs even without a model, after the children have been replaced.
    super.update();
  }
}
