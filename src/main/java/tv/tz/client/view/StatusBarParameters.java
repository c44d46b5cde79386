/*
 * Shows a one-row status bar that sums up all grouped downloads that are not removed: a percent
 * label, a progress bar, a time-left estimate, the downloaded-of-total size, download and upload
 * counts with their speeds, and the summed seeder and leecher counts. The constructor only creates
 * and styles the components, which are reused. Each update() call clears the panel and recomputes
 * every figure from the injected model. It then rewrites the labels and re-adds the components
 * inside fixed-size wrappers built by wrapToPanel, and finally calls the parent update. Because
 * update reads the injected model field, it cannot run before injection has filled that field.
 */
package tv.tz.client.view;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

import tv.tz.client.model.DownloadInfo;
import tv.tz.client.model.DownloadState;
import tv.tz.client.model.Model;
import tv.tz.client.model.TorrentState;
import tv.tz.util.ViewBites;
import tv.tz.util.ViewTime;

@Named
@Singleton
public class StatusBarParameters extends AbstractViewPanel
{
  private static final long serialVersionUID = -2586493138081159507L;

  @Inject
  private Model model;

  private JLabel percentDownloaded;
  private JLabel timeLeft;
  private JProgressBar progressBar;

  private JLabel speedDownload;
  private JLabel speedUpload;
  private JLabel downloaded;

  private JLabel seedLabel;
  private JLabel leechLabel;


  /**
   * Creates each component once with its fixed sizes, fonts and styling names, but adds none of
   * them to the panel; placement happens on every update.
   */
  public StatusBarParameters()
  {

    final FlowLayout fl = new FlowLayout(FlowLayout.LEFT, 10, 1);
    this.setLayout(fl);
    // Using the same 807x22 size for preferred, current and minimum size keeps the bar fixed at a
    // single row.
    final Dimension d = new Dimension(807, 22);
    this.setPreferredSize(d);
    this.setSize(d);
    this.setMinimumSize(d);

    // A 0..100 range lets the computed percent be passed straight to setValue.
    progressBar = new JProgressBar(0, 100);
    progressBar.setName("ProgressBar.Small");
    progressBar.setPreferredSize(new Dimension(150, 10));

    final Font font = HelvFont.NORMAL.getFont(12);
    percentDownloaded = new JLabel();
    percentDownloaded.setName("Label.DownloadName");
    percentDownloaded.setFont(font);

    timeLeft = new JLabel(new ImageIcon(FirstView.loadImage("downloadClock.png")));
    timeLeft.setName("Label.DownloadName");
    timeLeft.setFont(font);
    timeLeft.setMaximumSize(new Dimension(110,15));
    timeLeft.setMinimumSize(new Dimension(110,15));
    timeLeft.setPreferredSize(new Dimension(110,15));
    timeLeft.setHorizontalAlignment(SwingConstants.LEFT);

    speedDownload = new JLabel(new ImageIcon(FirstView.loadImage("greenArrow.png")));
    speedDownload.setHorizontalAlignment(SwingConstants.LEFT);
    speedDownload.setName("Label.SeedText");
    speedDownload.setFont(font);

    speedUpload = new JLabel(new ImageIcon(FirstView.loadImage("blueArrow.png")));
    speedUpload.setHorizontalAlignment(SwingConstants.LEFT);
    speedUpload.setName("Label.LeecherText");
    speedUpload.setFont(font);

    downloaded = new JLabel();
    downloaded.setName("Label.LeecherText");
    downloaded.setFont(font);

    seedLabel = new JLabel(new ImageIcon(FirstView.loadImage("downloadSeed.png")));
    seedLabel.setHorizontalAlignment(SwingConstants.LEFT);
    seedLabel.setName("Label.SeedText");
    seedLabel.setFont(HelvFont.LIGHT.getFont(11));

    leechLabel = new JLabel(new ImageIcon(FirstView.loadImage("downloadLeech.png")));
    leechLabel.setHorizontalAlignment(SwingConstants.LEFT);
    leechLabel.setName("Label.LeecherText");
    leechLabel.setFont(HelvFont.LIGHT.getFont(11));


  }

  @Override
  public void update()
  {
    // This is needed because update adds new wrapper panels each time. Swing moves the labels into
    // the new wrappers, so without this call the old, now empty wrappers would stay in the bar.
    this.removeAll();
    long actDown = 0, avgSpeedDown = 0, avgSpeedUp = 0, total = 0;
    int nowDownloading = 0, nowSeeding = 0, seeders = 0, leechers = 0;
    List<DownloadInfo>downInfos = model.getDownloadsModel().getGroupedDownloads();
    // When the catalog is offline or the list is empty, every counter stays zero: the counts and
    // speeds show 0, the percent label is blank and the size label is hidden.
    if(model.isCatalogOnline() && !downInfos.isEmpty()){
      for(DownloadInfo info : downInfos)
      {
        // Removed entries add nothing at all: no counts, no sizes, no speed and no peers.
        if(DownloadState.REMOVED == info.getDownloadState())
        {
          continue;
        }
        final TorrentState state = info.getTorrentState();
        if(TorrentState.DOWNLOADING == state)
        {
          nowDownloading++;
          actDown += info.getCompletedLength();
          total += info.getTotalLength();

          // A downloading item with no seeders still adds its sizes to the totals but not its
          // speed.
          if(info.getSeeders() > 0)
          {
            avgSpeedDown += info.getDownSpeed();
          }
        }
        else if(TorrentState.SEEDING == state)
        {
          nowSeeding++;
        }
        // Upload speed and peer counts are summed for every non-removed item, whatever its torrent
        // state.
        avgSpeedUp += info.getUpSpeed();
        seeders += info.getSeeders();
        leechers += info.getLeechers();
      }
    }
    // The summed speed is multiplied by 8 before formatting, so 1000 becomes 8000.
    speedDownload.setText(nowDownloading+ " ("+ ViewBites.changeViewBits(avgSpeedDown*8) +"/сек" + ")");
    speedUpload.setText(nowSeeding+ " ("+ ViewBites.changeViewBits(avgSpeedUp*8) +"/сек" + ")");

    // Remaining bytes times 1000, divided by the summed download speed. For example, total 10000,
    // done 4000 and speed 2000 give 6000*1000/2000 = 3000. A zero speed yields 0 and avoids
    // dividing by zero.
    long time = (avgSpeedDown == 0) ? 0 : ((total - actDown) * 1000 / avgSpeedDown);
    timeLeft.setText(" ~"+ ViewTime.changeViewTime(time));

    // Integer percent, so 4000 of 10000 gives 40 and 3999 of 10000 gives 39. A zero total gives 0.
    long percent = (total == 0) ? 0 : (actDown * 100 / total);

    // When nothing is downloading but at least one item is seeding, the bar reads full even though
    // no sizes were summed.
    if(percent == 0 && nowSeeding > 0 && nowDownloading == 0)
    {
      percent = 100;
    }

    // The label text is clamped to 100. A zero percent shows "0%" only while a download is active;
    // otherwise the label is blank.
    if (percent > 0)
    {
        int percentInt = Math.min(100, (int)percent);
        percentDownloaded.setText(" " + percentInt + "%");
    }
    else if(nowDownloading > 0)
    {
        percentDownloaded.setText("0%");
    }
    else
    {
      percentDownloaded.setText("");
    }
    progressBar.setValue((int)percent);
    // Only the upload cell has weight 1.0, so it takes any spare width while the download cell
    // keeps its natural width.
    JPanel speed = new JPanel();
    speed.setLayout(new GridBagLayout());

    speed.add(speedDownload, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				          GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    speed.add(speedUpload, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				          GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));


    downloaded.setText(ViewBites.changeViewBites(actDown)+" из "+ViewBites.changeViewBites(total));
    // With no downloading items the total is zero and the size label is hidden, for example when
    // only seeding.
    downloaded.setVisible(total > 0);


    JPanel peersPanel = new JPanel();
    peersPanel.setLayout(new GridBagLayout());
    peersPanel.add(seedLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                   GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    peersPanel.add(leechLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                    GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));

    seedLabel.setText(seeders+"");
    leechLabel.setText(leechers+"");


    // The order of these adds sets the left-to-right order in the FlowLayout. The fixed wrapper
    // widths keep the columns from shifting as the text lengths change.
    this.add(wrapToPanel(new Dimension(36, 15), percentDownloaded));
    this.add(wrapToPanel(new Dimension(200, 15), progressBar));
    this.add(wrapToPanel(new Dimension(100, 15), timeLeft));
    this.add(wrapToPanel(new Dimension(150, 15), downloaded));
    this.add(wrapToPanel(new Dimension(265, 15), speed));
    this.add(wrapToPanel(new Dimension(85, 15), peersPanel));

    super.update();
  }

  /**
   * Puts the given components in one GridBag row, each in the next column through RELATIVE and
   * stretched horizontally. The wrapper is fixed at the given dimension for its preferred, minimum
   * and maximum size. One constraints object can be reused for every add because GridBagLayout
   * stores a copy of the constraints.
   */
  private JPanel wrapToPanel(Dimension dimension, JComponent... components)
  {
    JPanel jPanel = new JPanel();
    jPanel.setLayout(new GridBagLayout());
    jPanel.setPreferredSize(dimension);
    jPanel.setMaximumSize(dimension);
    jPanel.setMinimumSize(dimension);

    final GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx       = GridBagConstraints.RELATIVE;
    constraints.gridy       = 0;
    constraints.gridwidth   = 1;
    constraints.gridheight  = 1;
    constraints.weightx     = 1.0;
    constraints.weighty     = 1.0;
    constraints.anchor      = GridBagConstraints.EAST;
    constraints.fill        = GridBagConstraints.HORIZONTAL;
    constraints.insets      = new Insets(0, 0, 0, 0);
    constraints.ipadx       = 0;
    constraints.ipady       = 0;

    for(JComponent jComponent : components)
    {
      jPanel.add(jComponent, constraints);
    }
    return jPanel;
  }
}
