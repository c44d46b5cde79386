/*
 * Builds one Swing row panel for a group of shares of a catalog entry. It takes the group's newest
 * share for the per-share details, and sums size, seeders, leechers, download counts and episode
 * lists over all shares in the group. The constructor builds every label and button once and
 * stores them in fields. closeAditional and openAditional then rebuild the panel from those same
 * components in a compact or an expanded form; the "Дополнительно" button switches between them by
 * comparing the preferred height with HEIGHT_PANEL. Buttons never change models directly: each one
 * fires an event through the shared EventDispatcher that carries the ids of every share in the
 * group. Which action buttons appear depends on the download states that DownloadsModel reports
 * for those shares.
 */
package tv.tz.client.view.catalog;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.content.model.ContentStatusEnum;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.event.AddContentToDiskEvent;
import tv.tz.client.event.ClickedDownloadButtonEvent;
import tv.tz.client.event.DeleteDownloadedContentEvent;
import tv.tz.client.event.EventBeforeDownloadRest;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.OpenDownloadedContentEvent;
import tv.tz.client.event.PlayContentEvent;
import tv.tz.client.event.ResumeDownloadEvent;
import tv.tz.client.event.ResumeDownloadRemovedEvent;
import tv.tz.client.event.ShowContentProblemDialogEvent;
import tv.tz.client.model.DownloadInfo;
import tv.tz.client.model.DownloadState;
import tv.tz.client.model.DownloadsModel;
import tv.tz.client.model.catalog.CatalogModel;
import tv.tz.client.model.catalog.CatalogModelType;
import tv.tz.client.view.ButtonType;
import tv.tz.client.view.ChoiceButtonDialog;
import tv.tz.client.view.DialogListener;
import tv.tz.client.view.FirstView;
import tv.tz.client.view.HelvFont;
import tv.tz.client.view.MyButton;
import tv.tz.client.view.ScreenshootBrowser;
import tv.tz.client.view.ScreenshootBrowserOffline;
import tv.tz.client.view.SimpleOptionDialog;
import tv.tz.client.view.TypeAnswerButton;
import tv.tz.tools.AnthologyTools;
import tv.tz.util.AplicationContextHolder;
import tv.tz.util.Utils;
import tv.tz.util.ViewBites;
import tv.tz.util.ViewTime;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.dto.client.DtoShareExtData;
import tv.tzf.anthology.model.RelationshipModel;

/**
 * Панель раздачи (группы раздач) в списке файлов контента.
 */
public class ContentFile extends JPanel {
    private static final Logger log = LoggerFactory.getLogger(ContentFile.class);

    private static final long serialVersionUID = -3975603498610587186L;
    /**
     * Height of the compact form in pixels. The toggle treats any preferred height above this
     * value as the expanded form, so openAditional must always produce a larger height.
     */
    private static final int HEIGHT_PANEL = 70;

    /**
     * The share with the latest date, chosen by getLatesByDate. Quality, date, author, number,
     * status and screenshots are read from this share alone, while size and counters are summed
     * over items.
     */
    private Item item;

    private JButton quality;
    private JLabel translateAuthor;
    private JLabel video3d;
    private JLabel downInfo;
    private JLabel date;
    private JLabel author;
    private JLabel numberShare;
    private JLabel size;
    private JLabel shape;
    private JLabel downloadCounterLabel;
    private JLabel episodes;
    private JLabel shareStatus;
    private JButton additional;
    private JButton download;
    private JButton chooseFolder;

    private ContentFilesWindow parentWindow;

    private DownloadsModel downloadsModel;

    /**
     * First entry of downloadsInfos, or null when the downloads model knows none of the group's
     * shares; "Найти в папке" uses it.
     */
    private DownloadInfo downloadInfo;

    /**
     * Закачки раздач этой панели, известные модели закачек.
     */
    private List<DownloadInfo> downloadsInfos = new ArrayList<>();
    private JButton watchButton;
    private EventDispatcher eventDispatcher;
    private MiniAnthologyModel miniAnthologyModel;
    private ScreenshootBrowser screenshootBrowser;
    private ContentTypeEnum contentType;
    private JPanel shareQuality;
    private JLabel seriesRange;
    private JButton screenshoots;
    /**
     * All shares of the group. Every event fired from this panel carries the ids of these shares,
     * not only the id of item.
     */
    private Collection<Item> items;
    private Font fontText = HelvFont.MEDIUM.getFont(12);
    private Font fontButton = HelvFont.MEDIUM.getFont(13);
    private Font downloadButton = HelvFont.LIGHT.getFont(14);
    private Font downloadBoldButton = HelvFont.MEDIUM.getFont(14);
    private Font sizeFont = HelvFont.MEDIUM.getFont(15);

    private CatalogModel catalogModel;

    /**
     * The constructor needs getLatesByDate to return a share. That requires at least one share
     * whose date parses to a value above zero, because item is dereferenced without a null check.
     */
    public ContentFile(final Collection<Item> values, MiniAnthologyModel anthologyModel,
            String textButton, ScreenshootBrowser screenshootBrowser,
            ContentFilesWindow parent, boolean isPartner, CatalogModel catalogModel) {
        this.items = values;
        this.miniAnthologyModel = anthologyModel;
        this.catalogModel = catalogModel;
        this.downloadsModel = AplicationContextHolder.getBean(DownloadsModel.class);
        this.parentWindow = parent;
        this.eventDispatcher = AplicationContextHolder.getBean(EventDispatcher.class);
        this.screenshootBrowser = screenshootBrowser;
        // The newest share is chosen first because the quality, 3D flag, date, author and
        // screenshot checks below all read from it.
        this.item = getLatesByDate(values);
        // Computed once and read through the keys downloadsCounter, seriesTxt, sizeStr and
        // sidsAndLich; every key is always present in the returned map.
        HashMap<String, Object> summarisedPropertiesValueForDisplay = getSummarisedPropertiesValueForDisplay(
                miniAnthologyModel, values);
        contentType = miniAnthologyModel.getContentType();
        Long anthologyId = miniAnthologyModel.getAnthologyId();
        // This lookup may give null. The GAMES/SOFT branches and the relationship loop check for
        // that before using the anthology item.
        Item anthology = miniAnthologyModel.getItems().getById(anthologyId);
        // Shares with no DownloadInfo are skipped, so the list can be shorter than items or empty.
        // Whether it is empty later decides between the download buttons and the continue button.
        for (Item share : items) {
            DownloadInfo dInfo = downloadsModel.getDownloadInfoByShareId(share.getId());
            if (dInfo != null) {
                downloadsInfos.add(dInfo);
            }
        }
        // With several downloaded shares, only the first one found is kept here, and "Найти в
        // папке" opens that one.
        if (!downloadsInfos.isEmpty()) {
            downloadInfo = downloadsInfos.iterator().next();
        }

        // These settings are partly replaced at the end of the constructor, where closeAditional
        // switches to a vertical BoxLayout.
        setName("Panel.GreyUpLine");
        setPreferredSize(new Dimension(10, HEIGHT_PANEL));
        setSize(new Dimension(10, HEIGHT_PANEL));
        setLayout(new FlowLayout(FlowLayout.LEFT, 10, 5));

        RelationshipModel relationshipModel = miniAnthologyModel.getRelationships();
        boolean video3DValue = false;
        String propertyQuality = "";

        // The content type stored on the chosen share, not the model's contentType, selects the
        // relationship that supplies the quality text. The stored integer is used as an ordinal of
        // ContentTypeEnum. For example, a share typed MUSIC shows its AUDIO_FILE_FORMAT on the
        // quality button, while GAMES and SOFT take the platform from the anthology item.
        ItemProperty contentTypeProperty = item.getProperty(ItemPropertyTypeEnum.CONTENT_TYPE.getId());
        if (contentTypeProperty != null) {
            switch (ContentTypeEnum.values()[contentTypeProperty.getIntegerValue()]) {
            case MOVIES:
            case SERIALS:
            case MULTS:
            case ANIME:
            case TV_SHOWS:
                propertyQuality = AnthologyTools.getProperty(
                        relationshipModel,
                        RelationshipTypeEnum.VIDEO_QUALITY.getType(), item);
                // Boolean.parseBoolean gives true only for the text "true" in any letter case; any
                // other text, or null, leaves the 3D label empty.
                video3DValue = Boolean.parseBoolean(AnthologyTools.getProperties(
                        item,
                        ItemPropertyTypeEnum.VIDEO_3D.getType()));
                break;
            case MUSIC:
            case AUDIOBOOKS:
                propertyQuality = AnthologyTools.getProperty(
                        relationshipModel,
                        RelationshipTypeEnum.AUDIO_FILE_FORMAT.getType(), item);
                break;
            case GAMES:
            case SOFT:
                if (anthology != null) {
                    propertyQuality = AnthologyTools.getProperty(
                            relationshipModel,
                            RelationshipTypeEnum.PLATFORM.getType(), anthology);
                }
                break;
            case BOOKS:
            case MAGAZINES:
                propertyQuality = AnthologyTools.getProperty(
                        relationshipModel,
                        RelationshipTypeEnum.IMAGE_QUALITY.getType(), item);
                break;
            default:
                break;
            }
        }

        downloadCounterLabel = new JLabel();
        Dimension dimensionCounter = new Dimension(60, 20);
        downloadCounterLabel.setPreferredSize(dimensionCounter);
        // The summary always stores a Long here, starting at 0, so this branch always runs and the
        // label shows "0" when no share has download data.
        Long downloadsCounter = (Long) summarisedPropertiesValueForDisplay.get("downloadsCounter");
        if (downloadsCounter != null) {
            String downloadCounterText = String.valueOf(downloadsCounter.intValue());
            downloadCounterLabel.setText(downloadCounterText);
            if (downloadCounterText.length() >= 4) { // длинное число дублируем в подсказке
                downloadCounterLabel.setToolTipText(downloadCounterText);
            }
            downloadCounterLabel.setName("GreenText");
            downloadCounterLabel.setFont(fontText);
            downloadCounterLabel.setVerticalTextPosition(JLabel.TOP);
            Image downloadCountIcon = FirstView.loadImage("download_count.png");
            if (downloadCountIcon != null) {
                downloadCounterLabel.setIcon(new ImageIcon(downloadCountIcon));
            }
        }

        // Relationship types shown as text lines in the expanded form; the order of this list is
        // the order of the lines in shareQuality.
        List<RelationshipTypeEnum> listWithPict = Arrays.asList(new RelationshipTypeEnum[]{
            RelationshipTypeEnum.LANGUAGE,
            RelationshipTypeEnum.TRANSLATION_TYPE,
            RelationshipTypeEnum.SUBTITLES,
            RelationshipTypeEnum.AUDIO_QUALITY,
            RelationshipTypeEnum.AUDIO_FILE_FORMAT,
            RelationshipTypeEnum.PLATFORM,
            RelationshipTypeEnum.IMAGE_FILE_FORMAT,
            RelationshipTypeEnum.LANGUAGE_UI,
            RelationshipTypeEnum.LANGUAGE_VOICE,
            RelationshipTypeEnum.VIDEO_3D_FORMAT,
            RelationshipTypeEnum.VIDEO_3D_PERSPECTIVE_ORDER,
            RelationshipTypeEnum.SOFT_FILE_FORMAT,
            RelationshipTypeEnum.READER});

        // Properties read from the anthology item rather than from the share.
        List<ItemPropertyTypeEnum> listAnthologyItemProperties = Arrays.asList(new ItemPropertyTypeEnum[]{
            ItemPropertyTypeEnum.EPISODE_AVERAGE_DURATION});

        // EPISODE_AVERAGE_DURATION appears in both lists. Because this list is processed second, a
        // non-blank share value overwrites the anthology value in propertiesValues.
        List<ItemPropertyTypeEnum> listShareItemProperties = Arrays.asList(new ItemPropertyTypeEnum[]{
            ItemPropertyTypeEnum.VIDEO_FORMAT,
            ItemPropertyTypeEnum.SOUNDTRACKS,
            ItemPropertyTypeEnum.EPISODE_AVERAGE_DURATION});

        Map<RelationshipTypeEnum, String> relationsValues = new HashMap<>();
        Map<ItemPropertyTypeEnum, String> propertiesValues = new HashMap<>();

        // For each type, the raw comma-separated value is split, trimmed, de-duplicated in
        // first-seen order and joined again without spaces. For example, " a, b ,a" becomes "a,b".
        // Types that end up with no text are left out of the map, so they get no line.
        for (RelationshipTypeEnum type : listWithPict) {
            StringBuilder value = new StringBuilder();
            List<String> list = new ArrayList<>();
            String propertyValue = "";
            // For SOFT and GAMES the anthology item is asked first, and the share is asked only
            // when that gives empty text. If the anthology item is null the value stays empty and
            // the type is skipped. All other content types read the share alone.
            if (!miniAnthologyModel.getContentType().equals(ContentTypeEnum.SOFT)
                    && !miniAnthologyModel.getContentType().equals(ContentTypeEnum.GAMES)) {
                propertyValue = AnthologyTools.getProperty(relationshipModel,
                        type.getType(), item);
            } else {
                if (anthology != null) {
                    propertyValue = AnthologyTools.getProperty(relationshipModel,
                            type.getType(), anthology);
                    if (propertyValue.isEmpty()) {
                        propertyValue = AnthologyTools.getProperty(relationshipModel,
                                type.getType(), item);
                    }
                }
            }

            String[] tmpList = propertyValue.split(",");
            for (String tmp : tmpList) {
                if (!tmp.trim().isEmpty() && !list.contains(tmp.trim())) {
                    list.add(tmp.trim());
                    if (!value.toString().isEmpty()) {
                        value.append(",");
                    }
                    value.append(tmp.trim());
                }
            }

            if (!value.toString().isEmpty()) {
                relationsValues.put(type, value.toString());
            }
        }

        for (ItemPropertyTypeEnum ip : listAnthologyItemProperties) {
            String properties = AnthologyTools.getProperties(anthology, ip.getType());
            // Blank values are skipped, so no empty line is added for the property.
            if (StringUtils.isNotBlank(properties)) {
                propertiesValues.put(ip, properties);
            }
        }

        for (ItemPropertyTypeEnum ip : listShareItemProperties) {
            String properties = AnthologyTools.getProperties(item, ip.getType());
            if (StringUtils.isNotBlank(properties)) {
                propertiesValues.put(ip, properties);
            }
        }

        // There is one row per collected entry. Every key of relationsValues is in listWithPict,
        // and every key of propertiesValues is in listShareItemProperties, so the two loops below
        // add exactly that many labels in list order. With no entries, rows is 0, which GridLayout
        // accepts because columns is not zero.
        shareQuality = new JPanel();
        int columns = 1;
        int rows = relationsValues.size() + propertiesValues.size();
        shareQuality.setLayout(new GridLayout(rows, columns, 10, 5));
        for (RelationshipTypeEnum type : listWithPict) {
            addLabelToSharePropertiesPanel(downloadButton, relationsValues, type);
        }

        for (ItemPropertyTypeEnum ip : listShareItemProperties) {
            addLabelToSharePropertiesPanel(downloadButton, propertiesValues, ip);
        }

        String propertyDate = "";
        DownloadInfo di = null;

        // In offline mode the date shown is when the share was added to downloads; otherwise, or
        // when no download record exists, it is the share's approval time.
        if (screenshootBrowser instanceof ScreenshootBrowserOffline) {
            di = downloadsModel.getDownloadInfoByShareId(item.getId());
        }

        if (di != null) {
            long addedOn = di.getAddedOn();
            propertyDate = String.valueOf(addedOn);
        } else {
            propertyDate = AnthologyTools.getProperty(item, ItemPropertyTypeEnum.APPROVAL_TIME);
        }

        // If the number cannot be parsed, the raw text stays in propertyDate and is shown
        // unchanged; the failure is only logged at debug level.
        if (!propertyDate.isEmpty()) {
            try {
                propertyDate = ViewTime.viewDate(Long.parseLong(propertyDate));
            } catch (Exception e) {
                log.debug("Can't get 'Approval time'! " + e.getMessage());
            }
        }

        String propertyAuthor = AnthologyTools.getProperty(item, ItemPropertyTypeEnum.ITEM_CREATOR);
        quality = new JButton(propertyQuality);
        // The named style is applied only when there is text; an empty quality button keeps the
        // default look but is still placed in the row.
        if (!propertyQuality.isEmpty()) {
            quality.setName("Button.BlueQualityButton");
        }
        quality.setFont(fontText);
        int widthQuality = 70;
        quality.setPreferredSize(new Dimension(widthQuality, 20));

        // Translation authors are collected from every share of the group. Books use
        // BOOK_TRANSLATION_AUTHOR and all other types use SHARE_TO_TRANSLATION_AUTHOR. The set
        // drops an author item that is linked to several shares.
        String propertyTranslateAuthor = null;
        Set<Item> translateAuthorItem = new HashSet<>();
        for (Item share : items) {
            if (ContentTypeEnum.BOOKS == contentType) {
                translateAuthorItem.addAll(anthologyModel.getRelationships()
                        .getItems(
                                RelationshipTypeEnum.BOOK_TRANSLATION_AUTHOR
                                        .getType(),
                                share));
            } else {
                translateAuthorItem.addAll(anthologyModel.getRelationships()
                        .getItems(
                                RelationshipTypeEnum.SHARE_TO_TRANSLATION_AUTHOR
                                        .getType(), share));
            }
        }
        if (!translateAuthorItem.isEmpty()) {
            List<Item> list = new ArrayList<>(translateAuthorItem);
            // Authors are sorted by ascending weight so the joined text has a fixed order; every
            // weight must be non-null for compareTo.
            Collections.sort(list, new Comparator<Item>() {
                @Override
                public int compare(Item item1, Item item2) {
                    return item1.getWeight().compareTo(item2.getWeight());
                }
            });

            // Names are joined with commas and no spaces. For example, authors X with weight 2 and
            // Y with weight 1 give "Y,X", shown as "Перевод: Y,X". With no authors the value stays
            // null, so the label text is empty and no tooltip is set.
            for (Item item : list) {
                if (propertyTranslateAuthor == null) {
                    propertyTranslateAuthor = "";
                } else {
                    propertyTranslateAuthor = propertyTranslateAuthor + ",";
                }
                // Every author item must carry a NAME property, because its value is read without
                // a null check.
                propertyTranslateAuthor = propertyTranslateAuthor
                        + item.getProperty(ItemPropertyTypeEnum.NAME.getId())
                                .getValue();
            }
        }
        translateAuthor = new JLabel();
        translateAuthor.setName("Label.GreyDarkText");
        translateAuthor.setFont(fontText);
        translateAuthor.setPreferredSize(new Dimension(650, 20));
        translateAuthor.setText(propertyTranslateAuthor != null ? ("Перевод: " + propertyTranslateAuthor
                .toString()) : "");
        translateAuthor.setToolTipText(propertyTranslateAuthor);

        video3d = new JLabel();
        video3d.setName("Label.GreyDarkText");
        video3d.setFont(fontButton);
        video3d.setPreferredSize(new Dimension(17, 20));
        if (video3DValue) {
            video3d.setText("3D");
        }

        shape = new JLabel();
        Image shapeImage = FirstView.loadImage("shapeForContentElement.png");
        shape.setIcon(new ImageIcon(shapeImage));
        // The label takes exactly the image's pixel size. openAditional adds this height when it
        // sums the expanded height.
        shape.setPreferredSize(new Dimension(shapeImage.getWidth(null), shapeImage.getHeight(null)));

        Dimension dim = new Dimension(300, 12);

        numberShare = new JLabel();
        Long numShare = item.getId();
        // A share without an id shows "-" instead of a number.
        String numStr = "Номер раздачи: " + (numShare == null ? "-" : String.valueOf(numShare));
        numberShare.setText(numStr);
        numberShare.setPreferredSize(dim);
        numberShare.setFont(downloadButton);

        seriesRange = new JLabel();
        // The summary always holds a string for seriesTxt, possibly empty, so toString is never
        // called on null here.
        String seriesTxt = summarisedPropertiesValueForDisplay.get("seriesTxt").toString();
        if (seriesTxt.length() > 0) {
            seriesRange.setText(seriesTxt);
            seriesRange.setFont(downloadBoldButton);
        }

        size = new JLabel(summarisedPropertiesValueForDisplay.get("sizeStr").toString());
        size.setName("GreenDarkText");
        size.setFont(sizeFont);
        size.setPreferredSize(new Dimension(80, 20));

        downInfo = new JLabel(summarisedPropertiesValueForDisplay.get("sidsAndLich").toString());
        downInfo.setName("Label.GreyDarkText");
        downInfo.setFont(fontText);
        downInfo.setPreferredSize(new Dimension(125, 20));

        date = new JLabel(propertyDate);
        date.setName("Label.GreyDarkText");
        date.setFont(fontText);
        date.setPreferredSize(new Dimension(62, 20));

        author = new JLabel(propertyAuthor);
        author.setName("Label.GreyDarkText");
        author.setFont(fontText);
        // The tooltip repeats the author only for names longer than 8 characters, since the label
        // is just 50 pixels wide.
        if (!propertyAuthor.isEmpty() && propertyAuthor.length() > 8) {
            author.setToolTipText(propertyAuthor);
        }
        author.setPreferredSize(new Dimension(50, 20));

        episodes = new JLabel();
        episodes.setName("Label.GreyDarkText");
        episodes.setFont(fontText);
        episodes.setPreferredSize(new Dimension(145, 20));
        // The same episode text goes to two labels: episodes is used in the compact form and
        // seriesRange in the expanded form.
        if (StringUtils.isNotBlank(seriesTxt)) {
            episodes.setText(seriesTxt.toString());
        } else {
            episodes.setSize(new Dimension(0, 0));
        }

        // The status label exists only for partners, and closeAditional adds it only when it is
        // non-null. The status id is used as an ordinal of ContentStatusEnum.
        if (isPartner) {
            shareStatus = new JLabel();
            shareStatus.setName("Label.GreyDarkText");
            shareStatus.setFont(fontText);
            shareStatus.setPreferredSize(new Dimension(145, 20));
            shareStatus.setText(ContentStatusEnum.values()[item.getStatusId().intValue()].getName());
        }

        additional = new JButton("Дополнительно");
        additional.setName("Button.WithLine");
        additional.setFont(fontButton);
        additional.setPreferredSize(new Dimension(95, 20));

        screenshoots = new JButton();
        boolean isScreens = false;
        // Screenshots count as present only when the value has characters other than "/". For
        // example, "/" or "//" leaves the button in its disabled style with no listener.
        ItemProperty property = item.getProperty(ItemPropertyTypeEnum.SCREENSHOTS.getId());
        if (property != null) {
            String value = property.getValue();
            if (value != null
                    && !value.replace("/", "").isEmpty()) {
                isScreens = true;
            }
        }

        if (isScreens) {
            screenshoots.setName("Button.Screenshot");
            screenshoots.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    showScreenShootBrowser();
                }
            });
        } else {
            screenshoots.setName("Button.ScreenshotDisabled");
        }
        screenshoots.setToolTipText("Скриншоты");
        screenshoots.setPreferredSize(new Dimension(29, 24));

        download = new JButton("Скачать");
        download.setName("Button.GreenWithArrow");
        download.setFont(downloadButton);
        download.setPreferredSize(new Dimension(85, 30));
        // Both download buttons send the ids of every share in the group taken from values, the
        // same collection as items.
        download.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                eventDispatcher.fireEvent(new ClickedDownloadButtonEvent(
                        this, getItemsIds(values), false)); // скачиваем в папку по умолчанию
            }
        });

        chooseFolder = new JButton("");
        chooseFolder.setName("Button.GreenWithArrow");
        chooseFolder.setPreferredSize(new Dimension(28, 30));
        chooseFolder.setToolTipText("Скачать в ...");
        chooseFolder.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                eventDispatcher.fireEvent(new ClickedDownloadButtonEvent(
                        this, getItemsIds(values), true)); //  с выбором папки
            }
        });

        watchButton = new JButton("Смотреть");
        watchButton.setFont(downloadButton);
        watchButton.setName("Button.BlueWatch");
        watchButton.setPreferredSize(new Dimension(95, 30));
        // The watch button is created for every row but added only when the content type is
        // playable (see addActionPanel).
        watchButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(final MouseEvent e) {
                eventDispatcher.fireEvent(new PlayContentEvent(watchButton,
                        getItemsIds(values), miniAnthologyModel));
            }
        });

        // Preferred height tells the two forms apart: closeAditional sets exactly HEIGHT_PANEL,
        // and openAditional always sets more.
        additional.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                int heightPanel = getPreferredSize().height;
                if (heightPanel > HEIGHT_PANEL) {
                    closeAditional();
                } else {
                    openAditional();
                }
            }
        });
        // Each row starts in the compact form.
        closeAditional();

    }

    /**
     * Adds a label only when the map holds the type, so panel rows match the count set in the
     * constructor. The text is set only for non-empty values, which the constructor's maps always
     * hold.
     */
    private void addLabelToSharePropertiesPanel(Font font,
            Map<RelationshipTypeEnum, String> mapWithPics,
            RelationshipTypeEnum name) {
        if (mapWithPics.containsKey(name)) {
            JLabel label = new JLabel();
            String value = mapWithPics.get(name);
            if (value != null && !value.isEmpty()) {
                label.setText(name.getNameRu() + ": " + value);
                label.setFont(font);
            }
            shareQuality.add(label);
        }
    }

    /**
     * Same as the relationship overload, keyed by item property type.
     */
    private void addLabelToSharePropertiesPanel(Font font,
            Map<ItemPropertyTypeEnum, String> mapWithPics,
            ItemPropertyTypeEnum name) {
        if (mapWithPics.containsKey(name)) {
            JLabel label = new JLabel();
            String value = mapWithPics.get(name);
            if (value != null && !value.isEmpty()) {
                label.setText(name.getNameRu() + ": " + value);
                label.setFont(font);
            }
            shareQuality.add(label);
        }
    }

    /**
     * Removes all children and re-adds the same component instances in two rows. A Swing component
     * has only one parent, so this moves them out of the expanded layout. addActionPanel runs
     * again each time, so the action buttons reflect the download states the model reports at that
     * moment.
     */
    private void closeAditional() {
        setName("Panel.GreyUpLine");
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        removeAll();

        JPanel panelUp = new JPanel();
        panelUp.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 8));
        panelUp.setPreferredSize(new Dimension(100, 35));
        panelUp.setSize(new Dimension(100, 35));
        panelUp.add(quality);
        panelUp.add(video3d);
        panelUp.add(downloadCounterLabel);
        panelUp.add(size);
        panelUp.add(downInfo);
        panelUp.add(date);
        panelUp.add(additional);
        panelUp.add(addActionPanel());

        JPanel panelDown = new JPanel();
        panelDown.setPreferredSize(new Dimension(100, 15));
        panelDown.setSize(new Dimension(100, 15));
        panelDown.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        panelDown.add(episodes);
        // getHeightElement in openAditional clears this label's preferred size, so the fixed
        // 650x20 is restored here before the label is shown again.
        translateAuthor.setPreferredSize(new Dimension(650, 20));
        panelDown.add(translateAuthor);
        if (shareStatus != null) {
            panelDown.add(shareStatus);
        }
        add(panelUp);
        add(panelDown);
        // Exactly HEIGHT_PANEL, which is the value the toggle compares against.
        setPreferredSize(new Dimension(10, HEIGHT_PANEL));
        revalidate();
        repaint();
    }

    /**
     * The first row repeats the compact top row. Below it come the divider image, the share number
     * with an error button, the episodes, the translators and the property list. The total height
     * is summed by hand from each part's preferred height plus a 10 pixel gap and set as the
     * panel's preferred height. For example, with a 70 pixel first row and a 4 pixel divider, the
     * running total is already 84 before the text rows are added.
     */
    protected void openAditional() {
        setName("Panel.LightGreyUpLine");
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        removeAll();

        JPanel first = new JPanel();
        first.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 8));
        first.setPreferredSize(new Dimension(10, HEIGHT_PANEL));
        first.setSize(new Dimension(10, HEIGHT_PANEL));

        first.add(quality);
        first.add(video3d);
        first.add(downloadCounterLabel);
        first.add(size);
        first.add(downInfo);
        first.add(date);
        first.add(additional);
        first.add(addActionPanel());
        add(first);
        // first was given a preferred height of HEIGHT_PANEL just above, so the sum starts at 70.
        int height = first.getPreferredSize().height;

        JPanel second = new JPanel();
        second.setLayout(new BoxLayout(second, BoxLayout.Y_AXIS));
        second.add(getHorizontalPanel(shape));
        height += shape.getPreferredSize().height + 10;

        JPanel bigPanel = new JPanel();
        bigPanel.setLayout(new GridBagLayout());
        bigPanel.add(numberShare,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                        new Insets(0, 8, 0, 0), 0, 0));
        bigPanel.add(getErrorButton(), new GridBagConstraints(1, 0, 1, 1, 1.0,
                1.0,
                GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
                new Insets(2, 0, 0, 18), 0, 0));

        second.add(bigPanel);
        // Text heights are measured at the panel's current width minus 20; before the panel has
        // been laid out, getWidth is 0.
        height += getHeightElement(numberShare, getWidth() - 20) + 10;
        if (!seriesRange.getText().isEmpty()) {
            second.add(getHorizontalPanel(seriesRange));
            getErrorButton();
            height += getHeightElement(seriesRange, getWidth() - 20) + 10;
        }
        if (!translateAuthor.getText().isEmpty()) {
            // A copy of the label is shown, so translateAuthor itself is not moved out of the
            // compact layout. The height is measured on the original label.
            JLabel jLabel = new JLabel(translateAuthor.getText());
            jLabel.setFont(downloadButton);
            second.add(getHorizontalPanel(jLabel));
            height += getHeightElement(translateAuthor, getWidth() - 20) + 10;
        }
        second.add(getHorizontalPanel(shareQuality));
        height += shareQuality.getPreferredSize().height + 10;

        add(second);
        // The total is always above HEIGHT_PANEL because the divider height and gaps are added to
        // the first row's 70, so the next toggle collapses the panel.
        setPreferredSize(new Dimension(10, height));

        revalidate();
        repaint();
    }

    /**
     * Clears any fixed preferred size, sets the width and a very tall height, and returns the
     * preferred height the component then reports. The component keeps a null preferred size
     * afterwards.
     */
    private int getHeightElement(JComponent component, int widthElem) {
        component.setPreferredSize(null);
        component.setSize(new Dimension(widthElem, Short.MAX_VALUE));
        Dimension preferredSize = component.getPreferredSize();
        return preferredSize.height;
    }

    /**
     * Wraps one component in a left-aligned flow panel with gaps of 8 pixels across and 2 pixels
     * down.
     */
    private JPanel getHorizontalPanel(JComponent label) {
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT, 8, 2));
        panel.add(label);
        return panel;
    }

    /**
     * The screenshot button always comes first. If any share of the group has a download record,
     * one continue button is added when some share has no record or is REMOVED or STOPPED; for
     * example, two shares with one STOPPED get a continue button. If every share is in another
     * state, no download-type button is shown. With no records at all, the two download buttons
     * are shown instead. The watch and menu buttons follow.
     */
    private JPanel addActionPanel() {
        JPanel panel = new JPanel();
        panel.add(screenshoots);
        if (!downloadsInfos.isEmpty()) {
            for (Item share : items) {
                DownloadInfo dInfo = downloadsModel.getDownloadInfoByShareId(share.getId());
                if (dInfo == null) {
                    panel.add(createContinueButton());
                    break;
                } else {
                    DownloadState downloadState = dInfo.getDownloadState();
                    if (DownloadState.REMOVED == downloadState
                            || DownloadState.STOPPED == downloadState) {
                        panel.add(createContinueButton());
                        break;
                    }
                }
            }

        } else {
            panel.add(download);
            if (chooseFolder != null) {
                panel.add(chooseFolder);
            }
        }
        if (contentType.isPlayable()) {
            panel.add(watchButton);
        }
        List<JButton> valueSet = getAdditionalButtons();
        if (!valueSet.isEmpty()) {
            panel.add(createAdditionalButton(valueSet));
        }
        return panel;
    }

    /**
     * Opens a ChoiceButtonDialog listing the given buttons, placed by the mouse event. The dialog
     * callbacks are empty because each listed button runs its own action listener.
     */
    protected MyButton createAdditionalButton( List<JButton> valueSet) {
        MyButton button = new MyButton(ButtonType.IMAGE_BUTTON);
        button.setName("Button.Additional");
        button.setPreferredSize(new Dimension(35, 30));
        button.setHorizontalTextPosition(SwingConstants.RIGHT);
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                ChoiceButtonDialog dialog = new ChoiceButtonDialog(parentWindow, valueSet, e, new DialogListener() {
                    
                    @Override
                    public void clickButton3() {
                    }
                    
                    @Override
                    public void clickButton2() {
                    }
                    
                    @Override
                    public void clickButton1() {
                    }
                });
                dialog.setVisible(true);
            }
        });
        return button;
    }

    /**
     * Returns the four menu buttons as soon as one known download is not REMOVED, and an empty
     * list otherwise. The order is files, find in folder, record to disc, delete. The break
     * ensures the buttons are added only once, however many downloads qualify.
     */
    protected List<JButton> getAdditionalButtons() {
        List<JButton> valueSet = new LinkedList<>();
        for (DownloadInfo dInfo : downloadsInfos) {
            DownloadState downloadState = dInfo.getDownloadState();
            if (DownloadState.REMOVED == downloadState) {
                continue;
            }
            valueSet.add(createShowTorrentFiles());
            valueSet.add(createFindInFolder());
            valueSet.add(createRecordDisc());
            valueSet.add(createDeleteButton());
            break;
        }
        return valueSet;
    }

    /**
     * Asks for all shares of the group to be written to disc.
     */
    private JButton createRecordDisc() {
        JButton actionButtonFiles = new JButton("Записать на диск");
        actionButtonFiles.setFont(HelvFont.LIGHT.getFont(14));
        actionButtonFiles.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                eventDispatcher.fireEvent(new AddContentToDiskEvent(this,
                        miniAnthologyModel, getItemsIds(items)));
            }
        });
        return actionButtonFiles;
    }

    /**
     * Catalogs of type COLLECTION fire EventBeforeDownloadRest. All others fire
     * ClickedDownloadButtonEvent through its constructor that takes the flag before the ids.
     */
    private JButton createShowTorrentFiles() {
        JButton actionButtonFiles = new JButton("Файлы");
        actionButtonFiles.setFont(HelvFont.LIGHT.getFont(14));
        actionButtonFiles.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (catalogModel.getCatalogModelType() == CatalogModelType.COLLECTION) {
                    eventDispatcher.fireEvent(new EventBeforeDownloadRest(this, miniAnthologyModel, getItemsIds(items)));
                } else {
                    eventDispatcher.fireEvent(new ClickedDownloadButtonEvent(this, true, getItemsIds(items)));
                }
            }
        });
        return actionButtonFiles;
    }

    /**
     * This button is built only by getAdditionalButtons, which needs at least one DownloadInfo, so
     * downloadInfo is set by then. Only the first downloaded share's folder is opened.
     */
    private JButton createFindInFolder() {
        JButton button = new JButton("Найти в папке");
        button.setHorizontalTextPosition(SwingConstants.RIGHT);
        button.setFont(HelvFont.LIGHT.getFont(14));
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                eventDispatcher.fireEvent(new OpenDownloadedContentEvent(this, downloadInfo.getShareId(), null));
            }
        });
        return button;
    }

    /**
     * For a single-share group, the state is read again at click time: REMOVED fires
     * ResumeDownloadRemovedEvent, STOPPED fires ResumeDownloadEvent, and a missing record or any
     * other state does nothing. For a group of several shares, a download event with the folder
     * flag set is fired instead.
     */
    private JButton createContinueButton() {
        JButton button = new JButton("Продолжить");
        button.setName("Button.SimpleGreen");
        button.setFont(HelvFont.LIGHT.getFont(14));
        button.setPreferredSize(new Dimension(100, 30));
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (items.size() == 1) {
                    DownloadInfo dInfo = downloadsModel.getDownloadInfoByShareId(items.iterator().next().getId());
                    if (dInfo == null) {
                        return;
                    }
                    if (DownloadState.REMOVED == dInfo.getDownloadState()) {
                        eventDispatcher.fireEvent(new ResumeDownloadRemovedEvent(this, miniAnthologyModel, getItemsIds(items)));
                        return;
                    }

                    if (DownloadState.STOPPED == dInfo.getDownloadState()) {
                        eventDispatcher.fireEvent(new ResumeDownloadEvent(this, miniAnthologyModel, getItemsIds(items)));
                        return;
                    }
                } else {
                    eventDispatcher.fireEvent(new ClickedDownloadButtonEvent(this, true, getItemsIds(items)));
                }
            }
        });
        return button;
    }

    /**
     * The dialog is kept in a listener field so the callbacks can hide it. Button 1 deletes from
     * the collection only (flag false), button 2 deletes from the computer too (flag true), and
     * button 3 only closes the dialog. The dialog is centred on the parent window; for example, a
     * parent at x=100 and 1000 pixels wide places the 390-pixel dialog at x=100+(1000-390)/2=405.
     */
    private JButton createDeleteButton() {
        JButton deleteButton = new JButton("Удалить");
        deleteButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        deleteButton.addActionListener(new ActionListener() {
            private SimpleOptionDialog dialog;
            @Override
            public void actionPerformed(ActionEvent e) {
                int widthDialog = 390;
                int heightDialog = 155;
                Rectangle bounds = parentWindow.getBounds();
                dialog = new SimpleOptionDialog(parentWindow, "Удаление",
                        "Вы уверены что хотите удалить файл из Коллекции?", widthDialog, heightDialog,
                        "Вы уверены что хотите удалить файл из Коллекции?",
                        "<html>Удалить из<br>коллекции</html>", "<html>Удалить из<br>компьютера</html>",
                        TypeAnswerButton.CANCEL.getName(), new DialogListener() {
                            @Override
                            public void clickButton3() {
                                dialog.setVisible(false);
                            }

                            @Override
                            public void clickButton2() {
                                eventDispatcher.fireEvent(new DeleteDownloadedContentEvent(ContentFile.this,
                                        miniAnthologyModel, getItemsIds(items), true));
                                dialog.setVisible(false);
                            }

                            @Override
                            public void clickButton1() {
                                eventDispatcher.fireEvent(new DeleteDownloadedContentEvent(ContentFile.this,
                                        miniAnthologyModel, getItemsIds(items), false));
                                dialog.setVisible(false);
                            }
                        });
                dialog.setBounds(bounds.x + (bounds.width - widthDialog) / 2,
                        bounds.y + (bounds.height - heightDialog) / 2, widthDialog, heightDialog);
                dialog.setVisible(true);
            }
        });
        return deleteButton;
    }

    /**
     * Both branches load the newest share's details. Only when the browser is not yet showing is
     * setVisible deferred with invokeLater, so the window appears after the current mouse event
     * has been handled.
     */
    protected void showScreenShootBrowser() {
        if (getScreenshootBrowser().isShowing()) {
            getScreenshootBrowser().setContentDetails(miniAnthologyModel,
                    item.getId());
        } else {
            getScreenshootBrowser().setContentDetails(miniAnthologyModel,
                    item.getId());
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    getScreenshootBrowser().setVisible(true);
                }
            });
        }
    }

    public ScreenshootBrowser getScreenshootBrowser() {
        return screenshootBrowser;
    }

    /**
     * Builds a new 160x20 button on each call. On click it marks the newest share as current in
     * the model, then fires the problem dialog event with the anthology id and all share ids.
     */
    public JButton getErrorButton() {
        JButton reportButton = new JButton("Сообщить об ошибке");
        reportButton.setName("Button.GreyError");
        reportButton.setFont(HelvFont.NORMAL.getFont(12));
        Dimension d = new Dimension(160, 20);
        reportButton.setSize(d);
        reportButton.setPreferredSize(d);
        reportButton.setMinimumSize(d);
        reportButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                miniAnthologyModel.setCurrentShareId(item.getId());
                eventDispatcher.fireEvent(new ShowContentProblemDialogEvent(
                        this, miniAnthologyModel.getAnthologyId(),
                        getItemsIds(items)));
            }
        });
        return reportButton;
    }

    /**
     * Returns the share with the strictly greatest date; on a tie the earlier share in iteration
     * order wins. For example, dates 5, 9, 9 select the second share. Dates of 0 or below, and
     * text that cannot be parsed, never win, so the result is null when no share has a positive
     * date. In offline mode a download record's added-on time is used instead.
     */
    private Item getLatesByDate(Collection<Item> values) {
        Item result = null;
        long bestDate = 0L;
        long propertyDate = 0L;
        DownloadInfo di = null;
        for (Item nextValue : values) {
            if (screenshootBrowser instanceof ScreenshootBrowserOffline) {
                di = downloadsModel.getDownloadInfoByShareId(nextValue.getId());
            }
            if (di != null) {
                propertyDate = di.getAddedOn();
            } else {
                try {
                    // Long.parseLong throws NumberFormatException for null, empty and non-numeric
                    // text alike, so all of those count as date 0.
                    propertyDate = Long.parseLong(AnthologyTools.getProperty(nextValue, ItemPropertyTypeEnum.APPROVAL_TIME));
                } catch (NumberFormatException e) {
                    log.debug("Can't get 'Approval time'! " + e.getMessage());
                    propertyDate = 0L;
                }
            }
            if (bestDate < propertyDate) {
                bestDate = propertyDate;
                result = nextValue;
            }
        }
        return result;
    }

    /**
     * Sums values over all shares. Episode lists are parsed into integers, sizes are added only
     * when they parse, seeders and leechers are added when extended data exists, and downloads are
     * added only when non-null. The map always holds the four keys used by the constructor.
     */
    private HashMap<String, Object> getSummarisedPropertiesValueForDisplay(
            MiniAnthologyModel contentInfo, Collection<Item> values) {
        HashMap<String, Object> result = new HashMap<>();

        StringBuilder seriesTxt = new StringBuilder();
        List<Integer> splitToIntegerList = new ArrayList<>();
        Long summarySize = 0L;
        StringBuilder sidsAndLich = new StringBuilder();
        Long seeders = 0L, leechers = 0L, downloadCounter = 0L;
        for (Item nextValue : values) {
            String eachShareSeries = AnthologyTools.getProperty(nextValue, ItemPropertyTypeEnum.LIST_OF_EPISODES);
            if (StringUtils.isNotBlank(eachShareSeries)) {
                splitToIntegerList.addAll(Utils.splitToIntegerList(eachShareSeries));
            }

            String sizeStr = AnthologyTools.getProperty(nextValue, ItemPropertyTypeEnum.SIZE);
            Long sizeValue = null;
            try {
                sizeValue = Long.parseLong(sizeStr);
            } catch (Exception e) {
                log.debug("Can't parse to long! " + e.getMessage());
            }
            if (sizeValue != null) {
                summarySize += sizeValue;
            }
            DtoShareExtData shareExtData = contentInfo.getShareExtData(nextValue.getId());
            if (shareExtData != null) {
                seeders += shareExtData.getSeeders();
                leechers += shareExtData.getLeechers();
            }
            if (shareExtData != null
                    && shareExtData.getDownloads() != null) {
                downloadCounter += shareExtData.getDownloads();
            }
        }
        // Episodes from all shares are merged, duplicates are dropped through a set, the rest are
        // sorted and passed to Utils.toIntervalString. For example, [1,2,3] and [3,4] become
        // [1,2,3,4]. The comma appended after the interval text is removed right away.
        if (!splitToIntegerList.isEmpty()) {
            Set<Integer> seriesSet = new HashSet<>(splitToIntegerList);
            seriesTxt.append(ItemPropertyTypeEnum.LIST_OF_EPISODES.getNameRu() + ": ");
            splitToIntegerList = new ArrayList<>(seriesSet);
            Collections.sort(splitToIntegerList);
            seriesTxt.append(Utils.toIntervalString(splitToIntegerList) + ",");
            seriesTxt.deleteCharAt(seriesTxt.length() - 1);
        }
        result.put("seriesTxt", seriesTxt.toString());
        // The size shows "-" when the total is 0, including when no share's size parses; otherwise
        // ViewBites formats the total.
        result.put("sizeStr", summarySize == 0 ? "-" : ViewBites
                .changeViewBites(summarySize));
        // The value is stored as a StringBuilder, and the constructor reads it through toString.
        sidsAndLich.append("Сиды: " + seeders.intValue() + " / ");
        sidsAndLich.append("Личи: " + leechers.intValue());
        result.put("sidsAndLich", sidsAndLich);
        result.put("downloadsCounter", downloadCounter);
        return result;
    }

    /**
     * Returns a new list of ids in iteration order on each call, so an event never shares a list
     * with another event; a share without an id adds null.
     */
    private Collection<Long> getItemsIds(Collection<Item> values) {
        ArrayList<Long> result = new ArrayList<>(values.size());
        for (Item item : values) {
            result.add(item.getId());
        }
        return result;
    }
}
