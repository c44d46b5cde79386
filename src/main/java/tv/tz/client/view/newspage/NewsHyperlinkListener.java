/*
 * Handles link clicks in a news item's JEditorPane. Only ACTIVATED events act, and the link's href
 * chooses among expanding or collapsing the news text, opening a help dialog, firing an event to
 * open a settings tab, jumping to the recommendations showcase, or handing the link to the system
 * browser. Expanding and collapsing rewrite the pane's text with a link of the opposite kind, so
 * "continue" and "short" alternate. After each rewrite the supplied DialogListener's clickButton1
 * is called so the owner can react to the changed content.
 */
package tv.tz.client.view.newspage;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.net.URI;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.content.model.News;
import tv.tz.client.MainView;
import tv.tz.client.PlatformProvider;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.MainMenuClickEvent;
import tv.tz.client.event.OpenSettingsDialog;
import tv.tz.client.view.DialogListener;
import tv.tz.client.view.HelpButtons;
import tv.tz.client.view.HelpDialog;
import tv.tz.client.view.MainMenuItem;
import tv.tz.client.view.settings.SettingsButtons;

public class NewsHyperlinkListener implements HyperlinkListener {
	private static final Logger log = LoggerFactory.getLogger(NewsHyperlinkListener.class);
	
	private News news;
	private JEditorPane text;
	/**
	 * Told through clickButton1 after each expand or collapse.
	 */
	private DialogListener listener;
	/**
	 * Current help dialog; its first button hides it and resets this to null.
	 */
	private HelpDialog helpdialog;
	private MainView mainView;
    private EventDispatcher eventDispatcher;
	
	public NewsHyperlinkListener(News news, JEditorPane text, MainView mView, EventDispatcher eDispatcher,
			DialogListener listener) {
		this.news = news;
		this.text = text;
		mainView = mView;
        eventDispatcher = eDispatcher;
		this.listener = listener;
	}

    @Override
    public void hyperlinkUpdate(HyperlinkEvent hyperlinkEvent) {

        HyperlinkEvent.EventType type = hyperlinkEvent.getEventType();
        if (HyperlinkEvent.EventType.ACTIVATED == type) {
            // The description is the raw href text, so internal refs such as "continue" or
            // "client:help:rules" can be matched even though they are not browsable URLs.
            final String ref = hyperlinkEvent.getDescription();
            if ("continue".equals(ref)) {
                // Expanded text is the teaser, a space, the rest of the description, then a
                // "свернуть." link whose href is "short".
                StringBuilder teaser = new StringBuilder(news.getTeaser());
                teaser.append(" " + news.getRestDescription());
                teaser.append(" <a href=\"short\">свернуть.</a>");
                text.setText(teaser.toString());
                listener.clickButton1();
            } else if ("short".equals(ref)) {
                // Collapsed text is the teaser alone plus a link whose href is "continue".
                StringBuilder teaser = new StringBuilder(news.getTeaser());
                teaser.append(" <a href=\"continue\">развернуть...</a>");
                text.setText(teaser.toString());
                listener.clickButton1();
            } else if ("client:help:agreement".equals(ref)) {
                createHelpDialog(HelpButtons.AGREEMENT);
            } else if ("client:help:rules".equals(ref)) {
                createHelpDialog(HelpButtons.RULES);
            } else if ("client:help:support".equals(ref)) {
                createHelpDialog(HelpButtons.SUPPORT);
            } else if ("client:settings:subscriptions".equals(ref)) {
                createSettingsDialog(SettingsButtons.SUBSCRIPTIONS);
            } else if ("client:settings:profile".equals(ref)) {
                createSettingsDialog(SettingsButtons.PROFILE);
            } else if ("client:settings:collection".equals(ref)) {
                createSettingsDialog(SettingsButtons.COLLECTION);
            } else if ("client:settings:password".equals(ref)) {
                createSettingsDialog(SettingsButtons.CHANGE_PASSWORD);
            } else if ("client:settings:parentalcontrol".equals(ref)) {
                createSettingsDialog(SettingsButtons.PARENTAL_CONTROL);
            }else if ("client:showcase:recommendations".equals(ref)) {
                openShowcase(NewsButtons.RECOMENDED);
            } else if ("client:settings:upnpserver".equals(ref)) {
                createSettingsDialog(SettingsButtons.UPNP_SERVER);
            } else {
                opekLink(ref);
            }
        }
    }

	/**
	 * Fires a main-menu click to switch to the main page, then queues showPanel with invokeLater
	 * so it runs on the event thread after this handler returns.
	 */
	private void openShowcase(final NewsButtons recomended) {
        eventDispatcher.fireEvent(
                new MainMenuClickEvent(
                        this, MainMenuItem.MAIN_PAGE
                )
        );
		SwingUtilities.invokeLater( new Runnable() {
			@Override
			public void run() {
				mainView.getMainInfoPanel().showPanel(recomended, true);
			}
		});
	}

    /**
     * Opens no dialog itself; it fires OpenSettingsDialog with the chosen tab for whatever listens
     * on the dispatcher.
     */
    private void createSettingsDialog(SettingsButtons type) {
        eventDispatcher.fireEvent(
                new OpenSettingsDialog(this, type, false)
        );
    }

    /**
     * A malformed URI or a browser failure is logged at info and not rethrown, so a bad link
     * leaves the pane unchanged; without Desktop support only a warning is logged.
     */
    private void opekLink(final String ref) {
        if (Desktop.isDesktopSupported() ) {
            try {
                Desktop.getDesktop().browse( new URI( ref ) );
            } catch ( Exception e) {
                log.info( "Exception on open news link", e );
            }
        } else {
            log.warn( "Desktop not supported" );
        }
    }

    /**
     * Opens the same centred 640x690 help dialog as the filter panel, but it sets no theme or
     * add-info choice and takes the model from mainView.
     */
    protected void createHelpDialog(HelpButtons type) {
		
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int widthHelp = 640;
		int heightHelp = 690;
		helpdialog = new HelpDialog(mainView, widthHelp, heightHelp, mainView.getEventDispatcher(),
				PlatformProvider.getCurrentPlatform(), new DialogListener() {

					@Override
					public void clickButton3() {
					};

					@Override
					public void clickButton2() {

					};

					@Override
					public void clickButton1() {

						helpdialog.setVisible(false);
						helpdialog = null;
					}
				}, mainView.getModel());
		helpdialog.setBounds((screenSize.width - widthHelp) / 2, (screenSize.height - heightHelp) / 2, widthHelp,
				heightHelp);
		helpdialog.selectType(type);
		helpdialog.setVisible(true);
	}
}
