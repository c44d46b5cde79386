/*
 * Shows advertising markup in a JavaFX WebView that sits inside Swing through a JFXPanel.
 * openContent queues work on the JavaFX thread. That work builds the view once, loads the
 * provider's script and reports success or failure as AdsClickEvent statistics. Clicks notify the
 * registered listener and may open the banner link in the desktop browser. Navigation inside the
 * view is turned back to the banner script. Every handler reads the provider stored by the latest
 * openContent call.
 */
package tv.tz.client.view.advertising;

import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.URI;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.JFXPanel;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.statistics.AdsStatParam;
import tv.tz.client.event.AbstractEventDispatcher;
import tv.tz.client.event.AdsClickEvent;
import tv.tz.client.model.ClientAdsProvider;
import tv.tz.util.AplicationContextHolder;

public class AdvFx extends AdvPanel {
	
	protected static final Logger log = LoggerFactory.getLogger(AdvFx.class);
	
	private static final long serialVersionUID = 5805256211721146808L;
	
	private String content;
	private WebEngine webEngine;
	private JFXPanel fxPanel;
	private AdvBrowserListener listener;
	private ClientAdsProvider adsProvider;
	private AbstractEventDispatcher eventDispatcher;
	
	public AdvFx() {
		setLayout(new GridBagLayout());
		fxPanel = new JFXPanel();
		add(fxPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,
                0, 0, 0), 0, 0));
		eventDispatcher = (AbstractEventDispatcher) AplicationContextHolder.getBean("eventDispatcher");
	}
	

	void setListener(AdvBrowserListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns at once, and loading happens later on the JavaFX thread. The provider is stored
	 * first so that the queued task and the click handlers see it.
	 */
	public void openContent(ClientAdsProvider pAdsProvider) {
		this.adsProvider = pAdsProvider;
		
		Platform.runLater(new Runnable() {
			
			@Override
			public void run() {
				try {
					// The scene and web view are created on the first call only and reused
					// afterwards.
					if (webEngine == null) {
						initFX(fxPanel);
					}

					// Loading an empty document first discards the previous banner before the new
					// script goes in.
					webEngine.loadContent("");
					webEngine.loadContent(adsProvider.getScript());
					
					eventDispatcher.fireEvent(new AdsClickEvent(this, adsProvider.getId(), adsProvider.getLocation(), AdsStatParam.ADV_SUCCESS));
					content = adsProvider.getScript();
					
				} catch (Throwable e) {
					eventDispatcher.fireEvent(new AdsClickEvent(this, adsProvider.getId(), adsProvider.getLocation(), AdsStatParam.ERR_ADV_FAILED));
					log.debug("exception init java fx", e);
				}

			}
		});
		// Keeps the JavaFX runtime running when no JavaFX window is open, so later openContent
		// calls can still run their tasks.
		Platform.setImplicitExit(false);
	}

	
	private void initFX(JFXPanel fxPanel) {
		AnchorPane anchorPane = new AnchorPane();
		Scene scene = new Scene(anchorPane);
		fxPanel.setScene(scene);
		WebView webView = new WebView();
		// Event filters run before handlers, so the click statistic is reported before any link is
		// opened.
		webView.addEventFilter(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
			
			@Override
			public void handle(MouseEvent event) {
				if (listener != null) {
					listener.mouseClick();
				}
			}
		});
		
		webView.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
			
			@Override
			public void handle(MouseEvent event) {
				if (!StringUtils.isBlank(adsProvider.getUri())) {
					openUrl(adsProvider.getUri());
				}
				
			}
		});
		webView.setContextMenuEnabled(false);
		AnchorPane.setTopAnchor(webView, 0.0);
		AnchorPane.setBottomAnchor(webView, 0.0);
		AnchorPane.setLeftAnchor(webView, 0.0);
		AnchorPane.setRightAnchor(webView, 0.0);
		anchorPane.getChildren().add(webView);
		webView.setContextMenuEnabled(false);
		webEngine = webView.getEngine();
		// Any navigation to a non-empty location is reversed. If the banner has no URI of its own,
		// the new location opens in the desktop browser. The load is then cancelled and the banner
		// script loaded again, so the view stays on the banner.
		webEngine.locationProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> ov, String oldLoc, final String loc) {
				Platform.runLater(new Runnable() {
					
					@Override
					public void run() {
						if (!loc.isEmpty()) {
							try {
								if (StringUtils.isBlank(adsProvider.getUri())) {
									openUrl(loc);
								}

								try {
									webEngine.getLoadWorker().cancel();
									webEngine.loadContent(adsProvider.getScript());
								} catch (Exception e) {
									log.debug(e.getMessage(), e);
								}
							} catch (Exception e) {
								log.debug("Exceprion open advertising", e);
							}
						}
					}
				});
			}
		});
	}

	void clearContent() {
		content = null;
	}
	

	void stop() {
		
	}
	
	/**
	 * Desktop failures, such as an invalid URI or an unsupported browse action, are only logged.
	 * OPEN_BANNER fires only after browse returns normally.
	 */
	protected void openUrl(String url)  {
	    try {
	        Desktop.getDesktop().browse(new URI(url));
	        eventDispatcher.fireEvent(new AdsClickEvent(this, adsProvider.getId(), adsProvider.getLocation(), AdsStatParam.OPEN_BANNER));
	    } catch (Exception e) {
	        log.debug("Exception open advertising url", e);
	    }
	}
}
