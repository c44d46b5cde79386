/*
 * Shows a provider's HTML advertisement in a non-modal dialog using the browser panel that the
 * current platform supplies. The constructor keeps the result of provider.copy() and builds the
 * layered root; open must come after it, because open creates the browser, adds the close-ads
 * button above it and loads the provider's script. The popup registers itself as the browser's
 * listener, so a click in the content fires a CLICK statistic and closes the popup one second
 * later. close hides the dialog and stops the browser if open created one.
 */
package tv.tz.client.view.advertising;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import tv.tz.catalog.client.ClientTimer;
import tv.tz.catalog.client.ClientTimerTask;
import tv.tz.catalog.statistics.AdsStatParam;
import tv.tz.client.PlatformProvider;
import tv.tz.client.event.AbstractEventDispatcher;
import tv.tz.client.event.AdsClickEvent;
import tv.tz.client.event.AdsCloseButtonChangedEvent;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventViewListener;
import tv.tz.client.model.AdsModel;
import tv.tz.client.model.ClientAdsProvider;
import tv.tz.client.view.AbstractDialog;
import tv.tz.client.view.WaitComponent;
import tv.tz.util.AplicationContextHolder;

public class AdvertisingPopup extends AbstractDialog implements AdvBrowserListener {
	private static final long serialVersionUID = -87189367314982361L;
	
	private WaitComponent waitComponent;
	
	private ClientAdsProvider provider;
	
	private JLayeredPane rootPanel;
	
	/**
	 * Null until open runs, which is why close checks it.
	 */
	private AdvPanel browser;

	public AdvertisingPopup(Window parentWindow, ClientAdsProvider provider){
		super(parentWindow, "\u0420\u0435\u043a\u043b\u0430\u043c\u0430", provider.getWidth().intValue(), provider.getHeight().intValue(), true, PlatformProvider.getCurrentPlatform(), true);
		
		// open rewrites the script on this stored object, so the provider passed in is not the one
		// whose script gets the body wrapper.
		this.provider = provider.copy();
		
		setModal(false);
		
		setLocationRelativeTo(parentWindow);
		
		getCloseButton().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		
		init();
	}
	
	private void init(){
		getCloseButton().setVisible(true);
		removeRestPanel();
		
		rootPanel = new JLayeredPane();
		rootPanel.setLayout(new GridBagLayout());
		rootPanel.setOpaque(true);
		waitComponent = WaitComponent.wrap(rootPanel);
		
		setRestPanel(waitComponent);
	}

	public void open(){
		final AbstractEventDispatcher eventDispatcher = (AbstractEventDispatcher)AplicationContextHolder.getBean("eventDispatcher");
		
		browser = PlatformProvider.getCurrentPlatform().getAdsBrowser(provider.getBrowserType());
		rootPanel.setLayer(browser, 1);
		rootPanel.add(browser, new GridBagConstraints(0, 0, 1, 1, 1d, 1d, GridBagConstraints.NORTH , GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		
		browser.setListener(this);
		
		// Clicking this button only fires the CLICK_CLOSE statistic; it does not close the popup.
		final JButton closeAdsButton = AdsCloseButton.create();
		
		closeAdsButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				eventDispatcher.fireEvent(new AdsClickEvent(this, provider.getId(), null, AdsStatParam.CLICK_CLOSE));
			}
		});
		
		// The button's visibility follows AdsModel.isShowDisableAdsButton every time an
		// AdsCloseButtonChangedEvent is dispatched.
		eventDispatcher.addListener(AdsCloseButtonChangedEvent.class, new AppEventViewListener() {
			@Override
			public void handleAppEvent(AppEvent appEvent) {
				AdsModel adsModel = AplicationContextHolder.getBean(AdsModel.class);
				closeAdsButton.setVisible(adsModel.isShowDisableAdsButton());
			}
		});
		
		rootPanel.setLayer(closeAdsButton, 2);
		rootPanel.add(closeAdsButton, new GridBagConstraints(0, 0, 1, 1, 1d, 1d, GridBagConstraints.NORTHEAST , GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
		// The script is wrapped in a body with both overflow directions hidden so the browser
		// shows no scrollbars.
		String overflow = "<body style=\"overflow-x: hidden;overflow-y: hidden\">";
		provider.setScript(overflow + provider.getScript() + "</body>");
		
		browser.openContent(provider);
		
		validate();
		repaint();
	}
	
	/**
	 * Overridden with an empty body, so this popup skips the base class's opacity step.
	 */
	@Override
	protected void setOpacityDialog(){
	
	}
	
	/**
	 * Returns a plain panel carrying this name in place of the base class's main panel.
	 */
	@Override
	protected JPanel getMainPanel() {
		JPanel panel = new JPanel();
		panel.setName("Panel.Dialog.NoShadow");
		return panel;
	}
	
	/**
	 * The close is scheduled 1000 ms later on ClientTimer and then handed to the Swing thread, and
	 * any exception from queuing it is swallowed.
	 */
	@Override
	public void mouseClick(){
		AbstractEventDispatcher eventDispatcher = (AbstractEventDispatcher)AplicationContextHolder.getBean("eventDispatcher");
		eventDispatcher.fireEvent(new AdsClickEvent(this, provider.getId(), null, AdsStatParam.CLICK));
		
		ClientTimer clientTimer = AplicationContextHolder.getBean(ClientTimer.class);
		clientTimer.schedule(new ClientTimerTask() {
			@Override
			protected void execute() {
				try {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							close();
						}
					});
				} catch(Exception e){}
			}
		}, 1000L);
	}
	
	/**
	 * Can be called more than once; the browser is stopped only if open has run.
	 */
	public void close(){
		setVisible(false);
		
		if(browser != null){
			browser.stop();
		}
	}
}
