/*
 * Shows one VAST advertising creative in a modal dialog: a video played by a JavaFX MediaPlayer
 * inside a JFXPanel, or an image downloaded into a JLabel, with a CardLayout picking the card. The
 * constructor runs init, which builds the layered layout and starts a 5 s watchdog; setParam then
 * sizes the dialog, starts the chosen creative and arms Swing timers for the skip countdown, the
 * nominal duration and a hard limit. Every exit path (timers, end of media, media error,
 * click-through, close button) ends in the synchronized close, which runs once. close stops the
 * player and timers, notifies the callback, hides the dialog and fires one statistics event chosen
 * from lastError.
 */
package tv.tz.client.view.advertising;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.scene.media.Media;
import javafx.scene.media.MediaException;
import javafx.scene.media.MediaPlayer;
import javafx.scene.media.MediaView;
import javafx.util.Duration;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.statistics.AdsStatParam;
import tv.tz.client.PlatformProvider;
import tv.tz.client.advertising.AdvertisingCallback;
import tv.tz.client.advertising.VastHttpClient;
import tv.tz.client.advertising.controller.VastInfo;
import tv.tz.client.event.AbstractEventDispatcher;
import tv.tz.client.event.AdsClickEvent;
import tv.tz.client.model.AdsModel;
import tv.tz.client.model.ClientAdsProvider;
import tv.tz.client.view.AbstractDialog;
import tv.tz.client.view.WaitComponent;
import tv.tz.util.AplicationContextHolder;

public class AdvertisingPlayer extends AbstractDialog {
	private static final long serialVersionUID = -9102525462904233216L;
	protected static final Logger log = LoggerFactory.getLogger(AdvertisingPlayer.class);
	
	/**
	 * Video source taken from MP4_URL in setParam and read later by the runnable that showVideo
	 * queues on the JavaFX thread.
	 */
	private String url;
	
	/**
	 * Skip offset in seconds; when it is null the countdown timer is never started and the close
	 * button stays hidden.
	 */
	private Long skip;
	
	private Timer skipPlayTimer;
	
	/**
	 * Watchdog that closes the dialog after 5 s unless it is stopped by a successfully loaded
	 * image or a ready media player.
	 */
	private Timer timeoutTimer;
	
	private JLabel timeCounterLabel;
	
	private JFXPanel fxPanel;
	
	private MediaPlayer mediaPlayer;
	
	private WaitComponent waitComponent;
	
	private AdvertisingCallback advertisingCallback;
	
	private CardLayout cardLayout;
	
	private JPanel playersPanel;
	
	private JLabel advImg;
	
	private Timer durationTimer;
	
	/**
	 * Hard limit of twice the creative's duration, for a video whose playback position stops
	 * advancing.
	 */
	private Timer playerTimeout;
	
	private Window parentWindow;
	
	/**
	 * Set at the end of close so that a second call returns at once and the callback and
	 * statistics event fire only once.
	 */
	private boolean closed = false;
	
	/**
	 * Written on the JavaFX thread under this object's monitor and read by close, which holds the
	 * same monitor, to choose the error statistic.
	 */
	private MediaException lastError;
	
	/**
	 * Stays 0 until an image is shown, so getCurrentTime reports zero elapsed time before then.
	 */
	private long imageShownAt;
	
	private AdsModel adsModel;
	
	private AbstractEventDispatcher eventDispatcher;

	public AdvertisingPlayer(Window parentWindow, AdvertisingCallback advertisingCallback){
		// The initial 640x360 size only applies until setParam resizes the dialog to the creative.
		super(parentWindow, "\u0420\u0435\u043a\u043b\u0430\u043c\u0430", 640, 360, true, PlatformProvider.getCurrentPlatform(), true);
		
		this.parentWindow = parentWindow;
		this.advertisingCallback = advertisingCallback;
		
		setModal(true);
		
		setLocationRelativeTo(parentWindow);
		
		getCloseButton().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		
		init();
	}
	
	public void init(){
		adsModel = AplicationContextHolder.getBean(AdsModel.class);
		eventDispatcher = (AbstractEventDispatcher)AplicationContextHolder.getBean("eventDispatcher");
		
		// The close button stays hidden until the skip countdown reaches zero.
		getCloseButton().setVisible(false);
		removeRestPanel();
		
		JLayeredPane rootPanel = new JLayeredPane();
		rootPanel.setLayout(new GridBagLayout());
		rootPanel.setOpaque(true);
		// The layered root is wrapped so a busy indicator can cover it until setParam finishes.
		waitComponent = WaitComponent.wrap(rootPanel);
		
		setRestPanel(waitComponent);
		
		waitComponent.showIndicator(true);

		cardLayout = new CardLayout();
		playersPanel = new JPanel(cardLayout);
		
		// for video
		fxPanel = new JFXPanel();
		// Card names "0" and "1" are the keys that showVideo and showImage pass to
		// cardLayout.show.
		playersPanel.add(fxPanel, "0");
		
		// for image
		advImg = new JLabel();
		playersPanel.add(advImg, "1");
		
		// The players panel and the countdown label share grid cell 0,0, and the label's higher
		// layer draws it over the creative in the top-right corner, 20 px in from each edge.
		rootPanel.setLayer(playersPanel, 1);
		rootPanel.add(playersPanel, new GridBagConstraints(0, 0, 1, 1, 1d, 1d, GridBagConstraints.NORTH , GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		
		timeCounterLabel = new JLabel();
		timeCounterLabel.setForeground(Color.white);
		
		rootPanel.setLayer(timeCounterLabel, 2);
		rootPanel.add(timeCounterLabel, new GridBagConstraints(0, 0, 1, 1, 1d, 1d, GridBagConstraints.NORTHEAST , GridBagConstraints.NONE, new Insets(20, 0, 0, 20), 0, 0));
		
		// Closes the dialog if nothing has loaded within 5 s; only showImage and the media-ready
		// handler stop it.
		timeoutTimer = new Timer(5000, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		
		timeoutTimer.start();
	}
	
	public void setParam(final VastInfo vastInfo){
		String url = vastInfo.getValue(VastInfo.MP4_URL);
		this.url = url;
		
		skip = vastInfo.getLongValue(VastInfo.SKIP_OFFSET);
		
		String type = vastInfo.getValue(VastInfo.TYPE);
		
		// The title panel height plus 5 px is added so the content area keeps the creative's
		// height; for example a 480x270 creative with a 30 px title gives a 480x305 dialog.
		setSize(vastInfo.getIntValue(VastInfo.WIDTH).intValue(), vastInfo.getIntValue(VastInfo.HEIGHT).intValue() + getTitlePanel().getHeight() + 5);
		setLocationRelativeTo(parentWindow);
		
		// Any type that isVideoMime rejects goes down the image path.
		if(VastInfo.isVideoMime(type)){
			showVideo(vastInfo);
		} else {
			showImage(vastInfo);
		}
		
		// Each second, remaining = skip minus elapsed seconds, truncated and floored at 0; for
		// example skip 5 after 2.6 s gives (int)2.4 = 2.
		skipPlayTimer = new Timer(1000, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Duration currentTime = getCurrentTime();
				
				int skipValue = Math.max(0, (int)(skip - currentTime.toSeconds()));
				timeCounterLabel.setText("\u0412\u044b \u0441\u043c\u043e\u0436\u0435\u0442\u0435 \u043f\u0440\u043e\u043f\u0443\u0441\u0442\u0438\u0442\u044c \u0440\u0435\u043a\u043b\u0430\u043c\u0443 \u0447\u0435\u0440\u0435\u0437 " + skipValue + " \u0441\u0435\u043a.");
				
				// At zero the text is cleared, the timer stops itself and the close button
				// appears.
				if(skipValue <= 0){
					timeCounterLabel.setText("");
					skipPlayTimer.stop();
					getCloseButton().setVisible(true);
				}
			}
		});
		
		if(skip != null){
			skipPlayTimer.start();
		}
		
		durationTimer = new Timer(1000, new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Closes once elapsed time reaches DURATION; for an image the elapsed time is
				// measured from imageShownAt.
				Integer duration = vastInfo.getIntValue(VastInfo.DURATION);
				
				Duration currentTime = getCurrentTime();
				
				if(duration <= currentTime.toSeconds()){
					close();
				}
			}
		});
		
		durationTimer.start();

		
		// DURATION is in seconds and the Timer takes milliseconds, so a 15 s creative gets a 30000
		// ms hard limit.
		playerTimeout = new Timer(vastInfo.getIntValue(VastInfo.DURATION) * 1000 * 2, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		
		playerTimeout.start();
		
		// The indicator is hidden here even though the video may still be loading on the JavaFX
		// thread.
		waitComponent.showIndicator(false);
		
		validate();
		repaint();
	}
	
	/**
	 * Switches to the image card and downloads the image; on success it shows it, starts the image
	 * clock, stops the watchdog, sends the impression and makes the image clickable.
	 */
	protected void showImage(final VastInfo vastInfo){
		cardLayout.show(playersPanel, "1");
		
		// The image is read from the MP4_URL key and downloaded in full on the calling thread. A
		// failed download is logged and left for the 5 s timeout to close the dialog.
		byte[] imageData = null;
		InputStream in = null;
		
		try {
			in = new URL(vastInfo.getValue(VastInfo.MP4_URL)).openStream();
			imageData = IOUtils.toByteArray(in);
		} catch(Exception e){
			log.debug("Exception play image advertising", e);
		} finally {
			if(in != null){
				IOUtils.closeQuietly(in);
			}
		}
		
		// On a failed download the watchdog is left running and the click listener is never added.
		if(imageData == null){
			return;
		}
		
		advImg.setIcon(new ImageIcon(imageData));
		imageShownAt = System.currentTimeMillis();
		
		timeoutTimer.stop();
		
		invokeImpression(vastInfo);
		
		advImg.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				mouseClickHandler(vastInfo);
			}
		});
	}
	
	/**
	 * JavaFX objects are created inside Platform.runLater because they belong to the JavaFX
	 * thread; this method returns before the player exists.
	 */
	protected void showVideo(final VastInfo vastInfo){
		cardLayout.show(playersPanel, "0");

		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				final Media media = new Media(url);
		            
	            mediaPlayer = new MediaPlayer(media);
	            mediaPlayer.setAutoPlay(true);
	            mediaPlayer.setCycleCount(1);
	            
	            // The cycle count is 1, so the end of the first play closes the dialog.
	            mediaPlayer.setOnEndOfMedia(new Runnable() {
					@Override
					public void run() {
						close();
					}
				});
	            
	            media.setOnError(new Runnable() {
					@Override
					public void run() {
						// Taking the monitor means lastError is assigned before the reentrant
						// close reads it to choose the error statistic.
						synchronized(AdvertisingPlayer.this){
							lastError = media.getError();
							
							log.debug("Exception play advertising", lastError);
							
							close();
						}
					}
				});
	            
	            mediaPlayer.setOnReady(new Runnable() {
					@Override
					public void run() {
						// The watchdog is stopped and the impression sent only once the media is
						// ready to play, not when the player is created.
						timeoutTimer.stop();
						
						invokeImpression(vastInfo);
					}
				});
	            
	            MediaView mediaView = new MediaView(mediaPlayer);
	            
	            StackPane root = new StackPane();
	            root.setStyle("-fx-background-color: transparent;");
	            
				// Width or height falls back to 300 when VastInfo has no value for it.
				Long width = vastInfo.getLongValue(VastInfo.WIDTH, 300L);
				Long heigth = vastInfo.getLongValue(VastInfo.HEIGHT, 300L);

				Scene scene = new Scene(root, width, heigth, javafx.scene.paint.Color.BLACK);

	            root.getChildren().add(mediaView);
	            
	            // An event filter on the view catches clicks anywhere on the video, even if a
	            // child node consumes the event.
	            mediaView.addEventFilter(javafx.scene.input.MouseEvent.MOUSE_CLICKED, new EventHandler<Event>() {
					@Override
					public void handle(Event event) {
						mouseClickHandler(vastInfo);
					}
				});
	            
	            fxPanel.setScene(scene);
			}
		});
	}
	
	/** The time played: the video's, or for an image creative the time since it was shown. */
	private Duration getCurrentTime(){
		if(mediaPlayer != null){
			return mediaPlayer.getCurrentTime();
		}
		return Duration.millis(imageShownAt > 0 ? System.currentTimeMillis() - imageShownAt : 0);
	}
	
	/**
	 * Disposes the player on the JavaFX thread and nulls it there. Each timer is stopped and
	 * nulled, so a later stop only touches non-null fields.
	 */
	private void stop(){
		if(mediaPlayer != null){
			Platform.runLater(new Runnable() {
				
				@Override
				public void run() {
					mediaPlayer.stop();
					mediaPlayer.dispose();
					mediaPlayer = null;
				}
			});
		}
		
		if(timeoutTimer != null){
			timeoutTimer.stop();
			timeoutTimer = null;
		}
		
		if(skipPlayTimer != null){
			skipPlayTimer.stop();
			skipPlayTimer = null;
		}
		
		if(durationTimer != null){
			durationTimer.stop();
			durationTimer = null;
		}
		
		if(playerTimeout != null){
			playerTimeout.stop();
			playerTimeout = null;
		}
	}
	
	/**
	 * Without CLICK_URL a click does nothing. CLICK is fired before the browser opens and
	 * OPEN_BANNER only after browse returns; if browse throws, the dialog stays open.
	 */
	protected void mouseClickHandler(final VastInfo vastInfo){
		final String url = vastInfo.getValue(VastInfo.CLICK_URL);
		
	
		if(url == null){
			return;
		}
		
		try {
			ClientAdsProvider provider = adsModel.getPrerollProvider();

			eventDispatcher.fireEvent(new AdsClickEvent(this, provider.getId(), null, AdsStatParam.CLICK));
			
			Desktop.getDesktop().browse(new URI(url));
			
			eventDispatcher.fireEvent(new AdsClickEvent(this, provider.getId(), null, AdsStatParam.OPEN_BANNER));
			
			close();
		} catch (Exception e1) {
			log.debug("Exception open advertising url", e1);
		}
	}
	
	/**
	 * Runs on the Swing or JavaFX thread, so hiding is queued with invokeLater. Statistic chosen
	 * from lastError: MEDIA_UNAVAILABLE gives ERR_XML_VIDEO_DNDL_UNABLE, UNKNOWN gives
	 * ERR_UNKNOWN, any other type gives ERR_ADV_FAILED, and no error gives ADV_SUCCESS.
	 */
	protected synchronized void close(){
		if(closed){
			return;
		}
		
		stop();
		
		// The callback is notified before the hide task runs.
		advertisingCallback.compleated();
		
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				setVisible(false);
			}
		});
		
		ClientAdsProvider prerollProvider = adsModel.getPrerollProvider();
		
		if(lastError != null){
			if(MediaException.Type.MEDIA_UNAVAILABLE == lastError.getType()){
				eventDispatcher.fireEvent(new AdsClickEvent(this, prerollProvider.getId(), null, AdsStatParam.ERR_XML_VIDEO_DNDL_UNABLE));
			} else if(MediaException.Type.UNKNOWN == lastError.getType()){
				eventDispatcher.fireEvent(new AdsClickEvent(this, prerollProvider.getId(), null, AdsStatParam.ERR_UNKNOWN));
			} else {
				eventDispatcher.fireEvent(new AdsClickEvent(this, prerollProvider.getId(), null, AdsStatParam.ERR_ADV_FAILED));
			}
		} else {
			eventDispatcher.fireEvent(new AdsClickEvent(this, prerollProvider.getId(), null, AdsStatParam.ADV_SUCCESS));
		}
		
		closed = true;
	}
	
	/**
	 * The impression URL is fetched on a new thread so the calling Swing or JavaFX thread is not
	 * blocked; a failure fires ERR_XML_IMPRESSION_UNABLE and is only logged.
	 */
	private void invokeImpression(final VastInfo vastInfo) {
		final String impression = vastInfo.getValue(VastInfo.IMPRESSION);
		
		if(impression != null){
			Thread impressionThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						log.debug("send impression: {}", impression);
						VastHttpClient.download(impression);
					} catch (Exception e) {
						ClientAdsProvider prerollProvider = adsModel.getPrerollProvider();
						eventDispatcher.fireEvent(new AdsClickEvent(this, prerollProvider.getId(), null, AdsStatParam.ERR_XML_IMPRESSION_UNABLE));
						
						log.debug("exception send impression", e);
					}
				}
			});
			
			impressionThread.start();
		}
	}
}
