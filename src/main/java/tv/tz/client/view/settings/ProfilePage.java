/*
 * Builds the profile settings panel. It shows the logged-in user's name, email, traffic totals and
 * rating, along with a mail-subscription checkbox, a save button, a speed-test button and a
 * partner link. Widgets are filled from the Model when the page is built. Afterwards the page
 * changes only through EventDispatcher listeners: statistics events go to update(), and any model
 * change re-runs updateEmailSubscription(). The buttons never change state directly; they fire
 * events on the dispatcher. The speed-test button stays disabled until a TestSpeedStateEvent
 * reports back.
 */
package tv.tz.client.view.settings;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import tv.tz.catalog.content.dto.DtoUserStatistics;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventViewListener;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.GetUserStatisticsEvent;
import tv.tz.client.event.MailSubscriptionChangedEvent;
import tv.tz.client.event.ModelChangeEvent;
import tv.tz.client.event.OpenPartnerStatisticsEvent;
import tv.tz.client.event.SendTestSpeedEvent;
import tv.tz.client.event.TestSpeedStateEvent;
import tv.tz.client.model.Model;
import tv.tz.client.view.MyButton;
import tv.tz.client.view.MyLink;
import tv.tz.client.view.PTSansFont;

public class ProfilePage extends JPanel{

	private static final long serialVersionUID = -1978757278356727498L;
	/**
	 * Set on each text widget created in init, so it must exist before init runs.
	 */
	private Font textFont; 
	private Model model;
	private EventDispatcher eventDispatcher;
	private JLabel textDownloaded;
	private JLabel textUploaded;
	private JLabel textRating;
	private MyButton testButton;
	private JLabel textName;
	private JTextField textEmail;
	private MyLink partner;
	private JCheckBox newsToEmail;
	private MyButton saveButton;
	
	/**
	 * Fields and textFont are assigned before init(), which reads all three. The listeners are
	 * registered after init() because their handlers use the labels and buttons that init creates.
	 */
	public ProfilePage(Model model, EventDispatcher eventDispatcher) {
		this.model = model;
		this.eventDispatcher = eventDispatcher;
		textFont = PTSansFont.REGULAR.getFont(14);
		setLayout(new GridBagLayout());
		
		init();
		eventDispatcher.addListener(GetUserStatisticsEvent.class, new AppEventViewListener() {
			@Override
			public void handleAppEvent(AppEvent appEvent) {
				// The cast relies on the dispatcher passing only events of the registered class.
				// Null byte counts are handled inside update.
				GetUserStatisticsEvent event = (GetUserStatisticsEvent) appEvent;
				DtoUserStatistics statistics = event.getStatistics();
				ProfilePage.this.update(statistics.getDownloaded(),statistics.getUploaded(),statistics.getRating());
			}
		});
		
		// Every ModelChangeEvent re-syncs the checkbox and save button, whatever changed. Name and
		// email are refreshed only through updateUserData.
		eventDispatcher.addListener(ModelChangeEvent.class, new AppEventViewListener() {

			@Override
			public void handleAppEvent(AppEvent appEvent) {
				ProfilePage.this.updateEmailSubscription();
			}
			
		});
	}

	private void init() {
		
		
		
		JLabel labelName = new JLabel("Пользователь:");
		labelName.setHorizontalAlignment(SwingConstants.LEFT);
		labelName.setFont(textFont);
		// Requires the Model to hold a login when the page is built.
		textName = new JLabel(model.getLogin().getLogin());
		textName.setHorizontalAlignment(SwingConstants.LEFT);
		textName.setFont(textFont);

		JLabel labelDownloaded = new JLabel("Скачал (ГБ):");
		labelDownloaded.setHorizontalAlignment(SwingConstants.LEFT);
		labelDownloaded.setFont(textFont);
		textDownloaded = new JLabel();
		textDownloaded.setHorizontalAlignment(SwingConstants.LEFT);
		textDownloaded.setFont(textFont);
		
		JLabel labelUploaded = new JLabel("Отдал (ГБ):");
		labelUploaded.setHorizontalAlignment(SwingConstants.LEFT);
		labelUploaded.setFont(textFont);
		textUploaded = new JLabel();
		textUploaded.setHorizontalAlignment(SwingConstants.LEFT);
		textUploaded.setFont(textFont);

		JLabel labelRating = new JLabel("Рейтинг:");
		labelRating.setHorizontalAlignment(SwingConstants.LEFT);
		labelRating.setFont(textFont);
		textRating = new JLabel();
		textRating.setHorizontalAlignment(SwingConstants.LEFT);
		textRating.setFont(textFont);
		
		JLabel labelEmail = new JLabel("Электронный адрес:");
		labelEmail.setHorizontalAlignment(SwingConstants.LEFT);
		labelEmail.setFont(textFont);
		
		// Read-only; only the checkbox state is ever sent from this page.
		textEmail = new JTextField(model.getLogin().getEmail());
		textEmail.setHorizontalAlignment(SwingConstants.LEFT);
		textEmail.setPreferredSize(new Dimension(200, 24));
		textEmail.setName("TextField.White");
		textEmail.setFont(textFont);
		textEmail.setEditable(false);
		
		newsToEmail = new JCheckBox("Получать новости по email");
		newsToEmail.setHorizontalAlignment(SwingConstants.LEFT);
		newsToEmail.setFont(textFont);
		// Only a first guess. The call to updateEmailSubscription near the end of init sets this
		// again together with the save button.
		newsToEmail.setVisible(model.getMailSubscription() != null);
		
		// Two-column grid of label and value for rows 0 to 4; the checkbox sits in column 1, row
		// 5, under the email field.
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		panel.add(labelName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
		panel.add(textName, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
		panel.add(labelDownloaded, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
		panel.add(textDownloaded, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
		
		
		panel.add(labelUploaded, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
		panel.add(textUploaded, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
		
		
		panel.add(labelRating, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
		panel.add(textRating, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
		
		panel.add(labelEmail, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
		
		// Top inset is 5 rather than 10, which pulls the email field and checkbox closer to the
		// rows above.
		panel.add(textEmail, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));
		panel.add(newsToEmail, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));
		// The only outer cell with non-zero weight, so it takes all spare space, pinned top-left.
		// Save, speed test and partner link fill outer cells (0,1), (1,1) and (0,2) below it.
		add(panel, new GridBagConstraints(0, 0, 1, 1, 1, 0.2,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
		partner = new MyLink(null, "Партнерская программа");
		partner.setFont(textFont);
		partner.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Here `this` is the anonymous listener, not the page, so that object becomes the
				// event source; the same holds for the other two buttons.
				eventDispatcher.fireEvent(new OpenPartnerStatisticsEvent(this));
			}
		});
		
		// The link is always in the layout but shown only to a partner; updateUserData toggles
		// its visibility for the user logged in later.
		add(partner, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.LAST_LINE_END,
				GridBagConstraints.NONE, new Insets(0, 10, 10, 10), 0, 0));
		partner.setVisible(model.isPartner());
		
		testButton = new MyButton("Тест скорости");
		testButton.setName("Label.BlueText");
		testButton.setFont(textFont);
		
		// A page built while a test is still running starts in the in-progress state.
		if (model.isTestSpeedProcess()) {
			testButton.setText("проверка скорости...");
			testButton.setEnabled(false);
		}

		testButton.setHorizontalAlignment(SwingConstants.LEFT);
		testButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// The button is disabled before the event is sent, so extra clicks cannot send a
				// second SendTestSpeedEvent while one is pending.
				testButton.setText("проверка скорости...");
				testButton.setEnabled(false);
				repaint();
				eventDispatcher.fireEvent(new SendTestSpeedEvent(this));
			}
		});
		
		add(testButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LAST_LINE_END,
				GridBagConstraints.NONE, new Insets(0, 10, 10, 10), 0, 0));
		
		saveButton = new MyButton("Сохранить");
		saveButton.setName("Button.Green");
		saveButton.setFont(textFont);
		saveButton.setPreferredSize(new Dimension(100, 25));
		saveButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Sends only the checkbox state. The save button is visible only when the model
				// holds a subscription value.
				eventDispatcher.fireEvent(new MailSubscriptionChangedEvent(this, newsToEmail.isSelected()));
			}
		});
		
		add(saveButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 10, 10, 0), 0, 0));
		// Must come after saveButton is created, because it sets that button's visibility; at the
		// earlier checkbox setup saveButton is still null.
		updateEmailSubscription();
		
		// Each state event supplies the button text. The button is enabled again only when the
		// event says the test finished, so progress events can change the text while it stays
		// disabled.
		eventDispatcher.addListener(TestSpeedStateEvent.class, new AppEventViewListener() {
			
			@Override
			public void handleAppEvent(AppEvent appEvent) {
				TestSpeedStateEvent event = (TestSpeedStateEvent) appEvent;
				model.setTestSpeedProcess(false);
				testButton.setText(event.getTextTestButton());
				testButton.setEnabled(event.isTestFinished());
				repaint();
			}
		});
	}

	/**
	 * Converts byte counts to gigabytes with two decimals. Example: 1610612736 / 1073741824 = 1.5,
	 * shown as "1.50". A null count shows "0", not "0.00". String.format uses the default locale,
	 * so the decimal separator may be a comma.
	 */
	public void update(Long downloaded, Long uploaded, float rating) {
		// 1024^3 is 1073741824, which still fits in int, so the product does not overflow before
		// widening to long.
		long ratio = 1024*1024*1024;
		// The cast to float comes before the division, which prevents integer division from
		// cutting 1.5 GB down to 1.
		textDownloaded.setText(downloaded == null ? "0" : String.format("%.2f", (float)downloaded / ratio));
		textUploaded.setText(uploaded == null ? "0" : String.format("%.2f", (float)uploaded / ratio));
		textRating.setText(String.format("%.2f", rating));
		// New text can change label widths, so the layout is recomputed before repainting.
		validate();
		repaint();
	}

	/**
	 * Re-reads every user-specific value from the Model, so the same page can show a user who
	 * logged in later.
	 */
	public void updateUserData() {
		textName.setText(model.getLogin().getLogin());
		textEmail.setText(model.getLogin().getEmail());
		partner.setVisible(model.isPartner());
		updateEmailSubscription();
	}
	
	/**
	 * A null value means no subscription setting is known, so both the checkbox and the save
	 * button are hidden. For example, Boolean.FALSE shows both, with the box unchecked.
	 */
	private void updateEmailSubscription() {
		Boolean value = model.getMailSubscription();
		if (value != null) {
			saveButton.setVisible(true);
			newsToEmail.setVisible(true);
			newsToEmail.setSelected(value);
		} else {
			newsToEmail.setVisible(false);
			saveButton.setVisible(false);
		}
		
	}

}
