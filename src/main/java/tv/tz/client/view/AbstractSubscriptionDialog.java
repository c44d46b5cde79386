/*
 * Builds a dialog for setting up a subscription on one anthology item. The constructor lays out a
 * cover picture, title labels, an auto-download toggle, an empty rows panel and two button panels,
 * which setButtonsPanel fills. init must then be called with a MiniAnthologyModel: it reads the
 * content type, cover, names and sub-header, and rebuilds one row per subscription field in
 * shareSubscriptionParams, the state shared by every step. Clicking a row asks the main view for a
 * value chooser, and the values chosen come back as a ClickQualitySubscriptionEvent that updates
 * that row. fillDtoRawData turns the selections and the toggle into a RawData.
 */
package tv.tz.client.view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.LocaleId;
import tv.tz.catalog.content.RawData;
import tv.tz.catalog.content.filter.AbstractInfoField;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.model.ImageModel;
import tv.tz.client.ClientContentFilter;
import tv.tz.client.MainView;
import tv.tz.client.Platform;
import tv.tz.client.anthology.AbstractInfoFieldsFactory;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventListener;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.catalog.ClickQualitySubscriptionEvent;
import tv.tz.client.model.Model;
import tv.tz.tools.AnthologyTools;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.helper.ImagesPropertyHelper;
import tv.tzf.anthology.model.RelationshipModel;
import tv.tzf.anthology.type.ItemPropertyType;
import tv.tzf.anthology.type.PropertyTypeEnum;
import tv.tzf.anthology.type.RelationshipTypeConstraint;

public abstract class AbstractSubscriptionDialog extends AbstractRedDialog implements SubscriptionsInterface {

	private static final long serialVersionUID = 8545743983685715558L;
	private static final Logger log = LoggerFactory.getLogger(AbstractSubscriptionDialog.class);
	/**
	 * Default size, used both for the superclass call and for centering the dialog on screen.
	 */
	private static int width = 960;
	private static int height = 400;

	protected MiniAnthologyModel miniAnthologyModel;
	protected EventDispatcher eventDispatcher;

	private JPanel editorsPanel;
	private ImageIcon imageCover;
	private JLabel bigPicture;
	protected ContentTypeEnum contentType;
	private AbstractInfoFieldsFactory clientTypeModel;
	private MainView mainView;

	private JLabel nameRusLabel;
	private JLabel nameEngLabel;
	private JLabel yearAndCountryLabel;
	protected JPanel panelLeftButtons;
	protected JPanel panelRightButtons;
	protected Model model;
	protected ActionListener actionListener;
	protected Dimension mainButtomDimension;
	protected Font fontButtons;
	protected Font fontLabel;
	protected boolean isAutoDownload;
	protected JButton changeStateButton;

	protected JCheckBox autodownload = new JCheckBox("Автозагрузка");
	/**
	 * Keyed by field id; LinkedHashMap keeps insertion order, so rows show relationship fields
	 * first and then item properties, and a later field with the same id replaces the earlier
	 * entry.
	 */
	protected Map<Long, ShareSubscriptionParams> shareSubscriptionParams = new LinkedHashMap<>();

	/**
	 * Create the dialog.
	 */
	public AbstractSubscriptionDialog(MainView pFrame, Model pModel, AbstractInfoFieldsFactory clientTypeModel,
			String title, Platform platform, final EventDispatcher eventDispatcher) {
		super(pFrame, title, width, height, true, platform);
		this.clientTypeModel = clientTypeModel;
		this.eventDispatcher = eventDispatcher;
		this.model = pModel;
		this.mainView = pFrame;

		mainButtomDimension = new Dimension(105, 30);
		fontButtons = PTSansFont.REGULAR.getFont(14);
		fontLabel = PTSansFont.REGULAR.getFont(12);
		setIcon(new ImageIcon(FirstView.loadImage("subscription_icon.png")));
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers the dialog: on a 1920x1080 screen x = (1920 - 960) / 2 = 480 and y = (1080 -
		// 400) / 2 = 340.
		this.setBounds((screenSize.width - width) / 2, (screenSize.height - height) / 2, width, height);

		final JPanel panel = new JPanel();
		GridBagLayout gridBagLayout = new GridBagLayout();
		panel.setLayout(gridBagLayout);

		// Registered once per dialog, but the lookup runs against the map as it is when the event
		// arrives, so the event's field id must be a key there, which only holds after init has
		// built the rows.
		eventDispatcher.addListener(ClickQualitySubscriptionEvent.class, new AppEventListener() {

			@Override
			public void handleAppEvent(AppEvent appEvent) {
				ClickQualitySubscriptionEvent event = (ClickQualitySubscriptionEvent) appEvent;
				AbstractInfoField field = event.getField();
				List<String> selectedValues = event.getSelectedValues();
				ShareSubscriptionParams params = shareSubscriptionParams.get(field.getId());
				params.setSelectedValues(selectedValues);
				params.setSelectedValuesToLabel();
				setIconAndLabelValue(params, field, params.getIconLabel());
			}
		});

		bigPicture = new JLabel();

		nameRusLabel = new JLabel();
		nameRusLabel.setFont(HelvFont.MEDIUM.getFont(18));

		nameEngLabel = new JLabel();
		nameEngLabel.setFont(HelvFont.LIGHT.getFont(12));

		yearAndCountryLabel = new JLabel();
		yearAndCountryLabel.setFont(HelvFont.LIGHT.getFont(12));

		changeStateButton = new JButton();
		changeStateButton.setName("Button.Switch");
		changeStateButton.setPreferredSize(new Dimension(41, 20));
		// The toggle flips isAutoDownload and mirrors it into the button's selected state;
		// fillDtoRawData sends that flag as the auto-download field.
		changeStateButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				isAutoDownload = !isAutoDownload;
				changeStateButton.setSelected(isAutoDownload);
			}
		});

		JPanel describePanel = new JPanel();
		describePanel.setLayout(new GridBagLayout());
		describePanel.add(nameRusLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
		describePanel.add(nameEngLabel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 10), 0, 0));
		describePanel.add(yearAndCountryLabel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 10), 0, 0));

		JPanel trigerPanel = new JPanel();
		FlowLayout flowLayout = new FlowLayout(FlowLayout.RIGHT, 10, 10);
		trigerPanel.setLayout(flowLayout);
		JLabel label1 = new JLabel("Автоскачивание");
		label1.setFont(HelvFont.MEDIUM.getFont(13));
		label1.setForeground(Color.GRAY);
		JLabel label2 = new JLabel("Выкл");
		label2.setFont(HelvFont.MEDIUM.getFont(13));
		JLabel label3 = new JLabel("Вкл");
		label3.setFont(HelvFont.MEDIUM.getFont(13));
		JLabel label4 = new JLabel();
		label4.setIcon(new ImageIcon(FirstView.loadImage("line.png")));

		trigerPanel.add(label1);
		trigerPanel.add(label2);
		trigerPanel.add(changeStateButton);
		trigerPanel.add(label3);

		// Hides the dialog; it is attached to the close button and kept in a protected field so
		// subclasses can attach it to their own buttons.
		actionListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		};

		editorsPanel = new JPanel();
		panelLeftButtons = new JPanel();
		panelRightButtons = new JPanel();
		FlowLayout flowLayoutButtons = new FlowLayout(FlowLayout.LEFT, 10, 0);
		panelRightButtons.setLayout(flowLayoutButtons);
		
		panelRightButtons = new JPanel();
		FlowLayout flowLayout2 = new FlowLayout(FlowLayout.RIGHT, 10, 0);
		panelRightButtons.setLayout(flowLayout2);
		// Runs after both button panels exist, so implementations can add their buttons to them.
		setButtonsPanel();

		// Grid: row 0 holds the cover, the description (weightx 2.0, taking the most width) and
		// the toggle; row 1 is the separator line across three columns; row 2 is the rows panel;
		// row 4 has the button panels, anchored bottom-left and bottom-right.
		panel.add(bigPicture, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		panel.add(describePanel, new GridBagConstraints(1, 0, 1, 1, 2.0, 1.0, GridBagConstraints.NORTH,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
		panel.add(trigerPanel, new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
		panel.add(label4, new GridBagConstraints(0, 1, 3, 1, 1.0, 1.0, GridBagConstraints.NORTH,
							GridBagConstraints.HORIZONTAL, new Insets(2, 10, 0, 0), 0, 0));
		panel.add(editorsPanel, new GridBagConstraints(0, 2, 3, 1, 1.0, 1.0, GridBagConstraints.NORTH,
				GridBagConstraints.HORIZONTAL, new Insets(2, 5, 15, 0), 0, 0));
		panel.add(panelLeftButtons, new GridBagConstraints(0, 4, 2, 1, 1.0, 1.0, GridBagConstraints.SOUTHWEST,
				GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
		panel.add(panelRightButtons, new GridBagConstraints(1, 4, 2, 1, 1.0, 1.0, GridBagConstraints.SOUTHEAST,
				GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
		setRestPanel(panel);
		getCloseButton().addActionListener(actionListener);
	}

	@Override
	public void init(MiniAnthologyModel miniAnthologyModel) {
		this.miniAnthologyModel = miniAnthologyModel;
		// Cleared first so rows from an anthology shown earlier do not survive into this one.
		shareSubscriptionParams.clear();
		Item anthology = miniAnthologyModel.getAnthology();
		ItemProperty property = anthology.getProperty(ItemPropertyTypeEnum.CONTENT_TYPE.getId());

		// The property value is parsed as an int and used as an ordinal: "2" selects the third
		// ContentTypeEnum constant, so the property must exist and hold a valid index.
		contentType = ContentTypeEnum.values()[Integer.parseInt(property.getValue())];

		RelationshipModel relationshipModel = miniAnthologyModel.getRelationships();

		ItemProperty propertyCover = anthology.getProperty(ItemPropertyTypeEnum.COVERS.getId());

		// Reset so an earlier cover is not reused. The chain goes COVERS property, then
		// small-cover id, then image model from the model's images, then its bytes; any missing
		// link leaves null and the placeholder below is used.
		imageCover = null;
		if (propertyCover != null) {
			String value = propertyCover.getValue();
			if (value != null && !value.isEmpty()) {
				Long covers = ImagesPropertyHelper.getSmallCovers(value);
				if (covers != null) {
					ImageModel imageModel = miniAnthologyModel.getImages().get(covers);
					if (imageModel != null) {
						if (imageModel != null && imageModel.getImgByte() != null)
							imageCover = new ImageIcon(imageModel.getImgByte());
					}
				}
			}
		}

		if (imageCover == null)
			imageCover = new ImageIcon(FirstView.loadImage("cover 72x105.png"));
		bigPicture.setIcon(imageCover);

		// Sub-header: year, or season year when year is empty, then month, issue in parentheses
		// and countries, joined with ", ". Example: year "2010", no month, issue "5", countries
		// [A, B, C] gives "2010, (5), A...".
		StringBuilder subHeader = new StringBuilder(AnthologyTools.getProperty(anthology, ItemPropertyTypeEnum.YEAR));
		if (subHeader.toString().isEmpty())
			subHeader.append(AnthologyTools.getProperty(anthology, ItemPropertyTypeEnum.SEASON_YEAR));
		String month = AnthologyTools.getProperty(anthology, ItemPropertyTypeEnum.MONTH);
		if (StringUtils.isNotBlank(month)) {
			if (!subHeader.toString().isEmpty())
				subHeader.append(", ");
			subHeader.append(month);
		}
		String issue = AnthologyTools.getProperty(anthology, ItemPropertyTypeEnum.ISSUE_NUMBER);
		if (StringUtils.isNotBlank(issue)) {
			if (!subHeader.toString().isEmpty())
				subHeader.append(", ");
			subHeader.append("(" + issue + ")");
		}
		List<String> country = AnthologyTools.getProperties(relationshipModel, RelationshipTypeEnum.COUNTRY.getType(),
				anthology);
		if (!subHeader.toString().isEmpty() && !country.isEmpty())
			subHeader.append(", ");
		// Length includes the trailing ", " already added, so it is zero only when year, month and
		// issue were all empty.
		int lengthYear = subHeader.toString().length();
		int sizeCountry = country.size();
		if (sizeCountry > 0) {
			// With text before, only the first country plus "..." is shown; with no text before,
			// two are shown: [A, B] gives "A, B" and [A, B, C] gives "A, B...".
			if (sizeCountry >= 2) {
				if (lengthYear != 0) {
					subHeader.append(country.get(0)).append("...");
				} else {
					subHeader.append(country.get(0)).append(", ").append(country.get(1));
					if (sizeCountry > 2) {
						subHeader.append("...");
					}
				}
			} else if (sizeCountry >= 1) {
				subHeader.append(country.get(0));
				if (sizeCountry > 1) {
					subHeader.append("...");
				}
			}
		}

		yearAndCountryLabel.setText(subHeader.toString());

		// Russian and English names go on the two title labels.
		String nameR = AnthologyTools.getProperties(anthology, ItemPropertyTypeEnum.NAME, LocaleId.RU_RU);
		String nameE = AnthologyTools.getProperties(anthology, ItemPropertyTypeEnum.NAME, LocaleId.EN_US);
		nameRusLabel.setText(nameR);
		nameEngLabel.setText(nameE);
		
		// Runs last because the field lists depend on contentType set above.
		fillSubscriptionParam(editorsPanel);
	}

	/**
	 * Picks the row icon from the field's relationship type name or item property type name:
	 * "<name>_subscr.png" when as many values are selected as the value set holds, else
	 * "<name>_subscr_blue.png". Example: 3 of 5 selected for name "genre" gives
	 * "genre_subscr_blue.png". Only sizes are compared, and a property type of neither kind leaves
	 * the name empty.
	 */
	protected Icon getImageIcon(List<String> selectedValues, AbstractInfoField tagType) {
		Image image = null;
		List<String> valueSet = tagType.getValueSet();
		String name = "";
		if (tagType.getPropertyType() instanceof RelationshipTypeConstraint) {
			RelationshipTypeConstraint rtc = (RelationshipTypeConstraint) tagType.getPropertyType();
			name = rtc.getRelationshipType().getName();
		} else if (tagType.getPropertyType() instanceof ItemPropertyType) {
			ItemPropertyType ipt = (ItemPropertyType) tagType.getPropertyType();
			name = ipt.getName();
		}
		if (selectedValues.size() == valueSet.size())
			image = FirstView.loadImage(name + "_subscr" + ".png");
		else
			image = FirstView.loadImage(name + "_subscr_blue" + ".png");
		return new ImageIcon(image);
	}

	private void fillSubscriptionParam(JPanel panel) {
		GridBagLayout gridBagLayout = new GridBagLayout();
		panel.setLayout(gridBagLayout);
		// Removing old children keeps rows from piling up over repeated init calls.
		panel.removeAll();
		List<ItemPropertyTypeEnum> listSubscriptionItemProperties = AnthologyTools
				.getSubscriptionItemProperties(contentType);
		List<RelationshipTypeEnum> listSubscriptionRelationshipTypes = AnthologyTools
				.getListSubscriptionRelationshipTypes(contentType);

		for (RelationshipTypeEnum relationshipType : listSubscriptionRelationshipTypes) {
			// The factory must return a field for every listed type, since its id is read at once.
			AbstractInfoField fieldByName = clientTypeModel.getFieldByName(contentType, relationshipType.getType());
			ShareSubscriptionParams param = new ShareSubscriptionParams();
			param.setTagType(fieldByName);
			shareSubscriptionParams.put(fieldByName.getId(), param);
		}
		for (ItemPropertyTypeEnum itemProperty : listSubscriptionItemProperties) {
			AbstractInfoField fieldByName = clientTypeModel.getFieldByName(contentType, itemProperty.getType());
			ShareSubscriptionParams param = new ShareSubscriptionParams();
			param.setTagType(fieldByName);
			if (fieldByName.getPropertyType() instanceof ItemPropertyType) {
				ItemPropertyType itemPropertyType = (ItemPropertyType) fieldByName.getPropertyType();
				// Boolean fields get the shared two-value boolean set, so "all selected" in
				// getImageIcon and the size check in fillDtoRawData both mean exactly two values.
				if (itemPropertyType.getType().equals(PropertyTypeEnum.BOOLEAN)) {
					List<String> booleanValueSet = AnthologyTools.getBooleanValueSet();
					fieldByName.setValueSet(booleanValueSet);
				}
			}
			shareSubscriptionParams.put(fieldByName.getId(), param);
		}

		int gridy = 0;
		// One grid row per map entry in insertion order: icon in column 0, read-only HTML pane
		// filling column 1. Both share a click listener keyed by field id and the field name as
		// tooltip, and are stored in the params so later selections can refresh them.
		for (Map.Entry<Long, ShareSubscriptionParams> entry : shareSubscriptionParams.entrySet()) {
			ShareSubscriptionParams params = entry.getValue();
			JLabel iconLabel = new JLabel();
			JEditorPane valueLabel = new JEditorPane();
			valueLabel.setContentType("text/html");
			valueLabel.setEnabled(false);
			valueLabel.setEditable(false);
			valueLabel.setFont(HelvFont.NORMAL.getFont(12));
			iconLabel.addMouseListener(getMouseListener(entry.getKey()));
			iconLabel.setToolTipText(params.getTagType().getNameField());
			valueLabel.addMouseListener(getMouseListener(entry.getKey()));
			valueLabel.setToolTipText(params.getTagType().getNameField());
			params.setValuelabel(valueLabel);
			params.setIconLabel(iconLabel);
			panel.add(iconLabel, new GridBagConstraints(0, gridy, 1, 1, 0.0, 1.0, GridBagConstraints.NORTH,
					GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			panel.add(valueLabel, new GridBagConstraints(1, gridy, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
					GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
			gridy++;
		}

		// Called only after every row's labels are stored in the params.
		setChoosenValues();
	}

	/**
	 * Only clicks do anything. The params are looked up at click time, so the chooser receives the
	 * current selection and this dialog as owner.
	 */
	private MouseListener getMouseListener(final Long id) {
		MouseListener mouseListener = new MouseListener() {

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mouseReleased(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				ShareSubscriptionParams params = shareSubscriptionParams.get(id);
				AbstractInfoField tagType = params.getTagType();
				List<String> selectedValues = params.getSelectedValues();
				mainView.showQualityDialogForSubscriptions(AbstractSubscriptionDialog.this,
						model.getSubscriptionCatalog(), tagType, selectedValues, e);
			}
		};
		return mouseListener;
	}

	/**
	 * Builds the subscription DTO. Fields with no selection are skipped. A boolean field with both
	 * values selected is skipped as no filter; with one value it is encoded by prepareBooleanTag.
	 * A field whose property type is not ItemPropertyType gets the selection as its value set;
	 * other item properties are added as they are. The field objects are changed in place.
	 */
	protected RawData fillDtoRawData() {
		RawData subscriptionRawData = new RawData();
		subscriptionRawData.setAnthologyId(miniAnthologyModel.getAnthologyId());
		subscriptionRawData.setContentType(contentType);
		List<AbstractInfoField> tags = new LinkedList<>();
		for (ShareSubscriptionParams param : shareSubscriptionParams.values()) {
			AbstractInfoField tagType = param.getTagType();
			List<String> selectedValues = param.getSelectedValues();
			if (selectedValues == null || selectedValues.isEmpty())
				continue;
			if (tagType.getPropertyType() instanceof ItemPropertyType) {
				ItemPropertyType propertyType = (ItemPropertyType) tagType.getPropertyType();
				if (propertyType.getType().equals(PropertyTypeEnum.BOOLEAN)) {
					// both boolean values selected means no filter on this field
					if (selectedValues.size() == 2)
						continue;
					else {
						prepareBooleanTag(tagType, selectedValues, 0);
					}
				}
			} else {
				tagType.setValueSet(selectedValues);
			}
			tags.add(tagType);
		}
		// The active flag is always "true" and auto-download follows the toggle; each is added
		// only when the content type defines that field.
		AbstractInfoField subscrActive = clientTypeModel.getFieldByName(contentType,
				ItemPropertyTypeEnum.SUBSCRIPTION_ACTIVE.getType());
		if(subscrActive != null) {
			subscrActive.setValue(String.valueOf(Boolean.TRUE));
			tags.add(subscrActive);
		}
		AbstractInfoField subscrAutodwnld = clientTypeModel.getFieldByName(contentType,
				ItemPropertyTypeEnum.SUBSCRIPTION_AUTODOWNLOADING.getType());
		if(subscrAutodwnld != null) {
			subscrAutodwnld.setValue(String.valueOf(isAutoDownload));
			tags.add(subscrAutodwnld);
		}
		subscriptionRawData.setFields(tags);
		// The source category comes from the online catalog's current content filter.
		ClientContentFilter contentFilter = model.getOnlineCatalog().getContentFilter();
		subscriptionRawData.setSourceCategoryId(contentFilter.getCustomCategoryId());
		return subscriptionRawData;
	}

	/**
	 * Encodes one boolean choice as locale values: the array has one slot per LocaleId, and only
	 * the DEFAULT_LOCALE slot is set, to "true" when the value at index i equals the first boolean
	 * value ignoring case and "false" otherwise. The value set is cleared in every case, so only
	 * the locale value carries the choice.
	 */
	private void prepareBooleanTag(AbstractInfoField tagType, List<String> selectedValues, int i) {
		String[] locales = new String[LocaleId.values().length];
		if (selectedValues != null && !selectedValues.isEmpty()) {
			locales[LocaleId.DEFAULT_LOCALE] = String
					.valueOf(selectedValues.get(i).equalsIgnoreCase(AnthologyTools.getBooleanValueSet().get(0)));
			tagType.setLocales(locales);
		}
		tagType.setValueSet(null);
	}

	protected void prepareTagTypes(AbstractInfoField tag, List<String> selectedValues) {
		// do nothing
	}

	/**
	 * Recomputes the icon from the current selection and has the params refresh the value text.
	 */
	protected void setIconAndLabelValue(ShareSubscriptionParams param, AbstractInfoField tagType, JLabel iconLabel) {
		Icon imageIcon = getImageIcon(param.getSelectedValues(), tagType);
		iconLabel.setIcon(imageIcon);
		param.setSelectedValuesToLabel();
	}

}
