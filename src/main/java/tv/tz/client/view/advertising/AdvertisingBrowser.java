/*
 * Hosts the banner for one ad location as a layered pane. An AdvPanel on the default layer and the
 * close button on layer 1 share one grid cell, so the button overlays the banner's top-right
 * corner. On each AdvModelChangedEvent it takes a copy of the model's banner for its location. It
 * hides itself when there is none; otherwise it reuses or replaces the panel for the banner's
 * browser type and loads the wrapped script. Banner and close-button clicks are reported as
 * AdsClickEvent statistics.
 */
package tv.tz.client.view.advertising;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.ads.AdsLocationEnum;
import tv.tz.catalog.ads.AdvBrowserType;
import tv.tz.catalog.statistics.AdsStatParam;
import tv.tz.client.PlatformProvider;
import tv.tz.client.event.AbstractEventDispatcher;
import tv.tz.client.event.AdsClickEvent;
import tv.tz.client.event.AdsCloseButtonChangedEvent;
import tv.tz.client.event.AdsRequestEvent;
import tv.tz.client.event.AdvModelChangedEvent;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventViewListener;
import tv.tz.client.model.AdsModel;
import tv.tz.client.model.ClientAdsProvider;
import tv.tz.util.AplicationContextHolder;

public class AdvertisingBrowser extends JLayeredPane {
	
	protected static final Logger log = LoggerFactory.getLogger(AdvertisingBrowser.class);
	
	private static final long serialVersionUID = 47072655427164194L;
	
	private AdvBrowserType type;
	private AdvPanel advPanel;
	private AbstractEventDispatcher eventDispatcher;
	private boolean enabled;
	private final AdsLocationEnum location;
	private ClientAdsProvider provider;
	private JPanel bottomPanel;
	private JButton closeAdsButton;

	public AdvertisingBrowser(int width, int height, AdsLocationEnum pLocation) {
		this.location = pLocation;
		setLayout(new GridBagLayout());
		setMinimumSize(new Dimension(width, height));
		setPreferredSize(new Dimension(width, height));
		final AdsModel adsModel = AplicationContextHolder.getBean(AdsModel.class);
		eventDispatcher = (AbstractEventDispatcher) AplicationContextHolder.getBean("eventDispatcher");
		eventDispatcher.addListener(AdvModelChangedEvent.class, new AppEventViewListener() {

			@Override
			public void handleAppEvent(AppEvent appEvent) {
				// While the model is still waiting for banners, the event is ignored and the
				// current banner and visibility stay as they are.
				if (adsModel.isWaitingBanners()) {
					return;
				}
				
				ClientAdsProvider banner = adsModel.getBanner(location);
				if (banner == null) {
					AdvertisingBrowser.this.setVisible(false);
					provider = null;
				} else {
					// update overwrites this provider's script with a wrapped version, so it is
					// given the copy rather than the model's banner.
					provider = banner.copy();
					AdvertisingBrowser.this.update();
					AdvertisingBrowser.this.setVisible(true);
					closeAdsButton.setVisible(adsModel.isShowDisableAdsButton());
				}
			}
		});
		setFocusable(false);
		bottomPanel = new JPanel(new GridBagLayout());
		setLayer(bottomPanel, JLayeredPane.DEFAULT_LAYER);
		add(bottomPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,
                0, 0, 0), 0, 0));
		
		closeAdsButton = AdsCloseButton.create();
        closeAdsButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// This listener adds the CLICK_CLOSE statistic. The AdsCancelEvent comes from the
				// listener installed by AdsCloseButton.create.
				eventDispatcher.fireEvent(new AdsClickEvent(this, provider.getId(), location, AdsStatParam.CLICK_CLOSE));
			}
		});
        // Layer 1 is above DEFAULT_LAYER, which is 0, so the button is drawn over the banner in
        // the same cell.
        setLayer(closeAdsButton, 1);
        add(closeAdsButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0,
                0, 0, 0), 0, 0));
        eventDispatcher.addListener(AdsCloseButtonChangedEvent.class, new AppEventViewListener() {
			
			@Override
			public void handleAppEvent(AppEvent appEvent) {
				closeAdsButton.setVisible(adsModel.isShowDisableAdsButton());
			}
		});
	}

	
	private synchronized void update() {
		String content = provider.getScript();
		AdvBrowserType type = provider.getBrowserType();
		// type starts null, so the first banner with a non-null type builds a panel. Later banners
		// keep that panel while the browser type is unchanged and replace it, after stopping the
		// old one, when the type differs.
		if (this.type != type) {
			
			bottomPanel.removeAll();
			if (advPanel != null) {
				advPanel.stop();
			}
			advPanel = PlatformProvider.getCurrentPlatform().getAdsBrowser(type);
			advPanel.setListener(new AdvBrowserListener() {
				
				@Override
				public void mouseClick() {
					if (provider != null) {
						eventDispatcher.fireEvent(new AdsClickEvent(this, provider.getId(), getAdsLocation(), AdsStatParam.CLICK));
					}
				}
			});
			bottomPanel.add(advPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,
                    0, 0, 0), 0, 0));
		}
		// The wrapping body hides both scrollbars inside the fixed-size ad area. A script "<img>"
		// becomes that body element with "<img>" inside.
		content = new StringBuilder("<body style=\"overflow-x: hidden;overflow-y: hidden\">").append(content).append("</body>").toString();
		this.type = type;
		provider.setScript(content);
		advPanel.openContent(provider);
		validate();
		repaint();
		// Queued on the event thread, so focus is handed back after this update has finished.
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				advPanel.returnFucus();
			}
		});
		
	}

	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		boolean oldValue = isEnabled();
		if (oldValue != enabled && enabled) {
			eventDispatcher.fireEvent(new AdsRequestEvent(this, false));
		}
		this.enabled = enabled;
	}
	
	public AdsLocationEnum getAdsLocation() {
		return location;
	}
	
	

}
