/*
 * Displays a grey panel with an HTML message about the catalog connection, with a support email
 * link below it. The message starts as the network-problems text. After Spring injects the
 * dispatcher, registerListeners subscribes to ModelChangeEvent. For each change that comes from a
 * Model, it may fire a SubscriptionInfoEvent and then swaps the message through updatePanel.
 * Prototype scope gives each injection point its own panel, each with its own listener.
 */
package tv.tz.client.view;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.URI;
import java.net.URISyntaxException;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.springframework.context.annotation.Scope;

import tv.tz.boot.UpdaterResponseType;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventViewListener;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.ModelChangeEvent;
import tv.tz.client.event.SubscriptionInfoEvent;
import tv.tz.client.model.Model;

@Named
@Scope("prototype")
public class CatalogStatePanel extends JPanel {

    private static final long serialVersionUID = -6092654979704598476L;

    /**
     * Shown when the updater response is PING_OK.
     */
    private String pingOk = "<center>Проблемы с соединением. <br><br>" + "Попробуйте подключиться позже или обратитесь в тех.поддержку.</center>";

    private String networkProblems = "<center>Соединение с каталогом может отсутствовать из-за сетевых проблем "
            + "или блокироваться межсетевым экраном (фаерволом/брандмауэром).</center>";

    private String technicalWorks = "<center>Сервер каталога отключен. <br><br>" + "Проводятся технические работы.</center>";

    /**
     * HTML pane holding the current message; updatePanel replaces its whole text.
     */
    private JEditorPane text;

    @Inject
    private EventDispatcher eventDispatcher;

    public CatalogStatePanel() {
        setName("Panel.Grey");
        setLayout(new GridBagLayout());

        text = new JEditorPane();
        // The content type is set before any text so that the messages render as HTML, which their
        // center and br tags depend on.
        text.setContentType("text/html");

        text.setEditable(false);

        text.setText(networkProblems);
        add(text, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, 0, new Insets(0, 0, 0, 0), 0, 0));

        // If the URI fails to parse, the exception is ignored and the link is built with null.
        URI emailURL = null;
        try {
            emailURL = new URI("mailto:support@catalog.example");
        } catch (URISyntaxException e) {
        }

        JPanel descriptionPanel = new JPanel(new GridBagLayout());
        MyLink emailLink = new MyLink(emailURL, "support@catalog.example");
        JLabel emailLb = new JLabel("Email службы поддержки:");
        emailLb.setName("Label.TagEditor");
        descriptionPanel.add(emailLb, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST, 0, new Insets(3, 5, 0, 10), 0, 0));
        descriptionPanel.add(emailLink, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, 0, new Insets(3, 0, 0, 0), 0, 0));
        add(descriptionPanel, new GridBagConstraints(0, 1, 1, 1, 0.1, 0.1, GridBagConstraints.CENTER, 0, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Runs after field injection; eventDispatcher is still null while the constructor runs, so
     * registration cannot happen there.
     */
    @PostConstruct
    private void registerListeners() {
        eventDispatcher.addListener(ModelChangeEvent.class, new AppEventViewListener() {
            public void handleAppEvent(final AppEvent appEvent) {
                final ModelChangeEvent event = (ModelChangeEvent) appEvent;
                final Object source = event.getSource();
                if (source instanceof Model) {
                    Model model = (Model) source;
                    // An offline catalog and a missing login both send an event carrying 0L and
                    // null, with the anonymous listener as its source; an online catalog with a
                    // login fires nothing.
                    if (!model.isCatalogOnline()) {
                        eventDispatcher.fireEvent(new SubscriptionInfoEvent(this, 0L, null));
                    } else if (model.getLogin() == null) {
                        eventDispatcher.fireEvent(new SubscriptionInfoEvent(this, 0L, null));
                    }
                    // Runs on every Model change, whichever branch above was taken.
                    updatePanel(model.getUpdaterResponseType());
                }
            }
        });
    }

    /**
     * A null type shows the technical-works message, and a value matched by no case leaves the
     * current text unchanged.
     */
    public void updatePanel(UpdaterResponseType type) {
        if (type != null)
            switch (type) {
                case TECHNICAL_WORKS:
                    text.setText(technicalWorks);
                    break;
                case NETWORK_PROBLEMS:
                    text.setText(networkProblems);
                    break;
                case PING_OK:
                    text.setText(pingOk);
                    break;
            }
        else {
            text.setText(technicalWorks);
        }
    }
}
