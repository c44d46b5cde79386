/*
 * A Swing panel that renders one row of a catalog list. On the left is a cover picture, with an
 * optional marker for unviewed subscription content. On the right is a column of labels: name,
 * writer or performer, a joined description line, genre, platform parameters and a quality panel.
 * The two-argument constructor builds the grid layout and attaches one shared mouse adapter.
 * setContentInfo fills every label from a MiniAnthologyModel, and clear empties them again. A left
 * click fires an EventClickContentList that carries the row's content and a row offset derived
 * from the list's scrollbar value.
 */
package tv.tz.client.view.catalog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.LocaleId;
import tv.tz.catalog.content.model.CategoryTypeEnum;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.model.ImageModel;
import tv.tz.catalog.model.registration.Login;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.catalog.EventClickContentList;
import tv.tz.client.model.Model;
import tv.tz.client.model.catalog.CatalogModel;
import tv.tz.client.model.catalog.CatalogModelType;
import tv.tz.client.view.FirstView;
import tv.tz.client.view.HelvFont;
import tv.tz.tools.AnthologyTools;
import tv.tz.util.AplicationContextHolder;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.common.enums.AnthologyConstants;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.model.RelationshipModel;

public class ContentElement extends JPanel {

    /**
     * Row height in pixels. It sizes the picture, it is the preferred height of an empty row, and
     * it is the divisor that turns a scrollbar position into a row offset, so every row is taken
     * to be exactly this tall.
     */
    public static final int HEIGHT = 111;
    /**
     * Left inset shared by every label in column 1; the picture panel uses it plus 7, giving 16
     * pixels.
     */
    private static final int PANEL_LEFT_INSECT = 9;
    private static final Logger log = LoggerFactory.getLogger(ContentElement.class);

    private static final long serialVersionUID = 1L;

    protected EventDispatcher eventDispatcher;
    /**
     * Data for the row currently shown; null means an empty row, and both the picture painter and
     * the click handler return early in that case.
     */
    protected MiniAnthologyModel contentInfo;
    protected CatalogModel catalogModel;

    private MouseAdapter mouseAdapter;
    private JLabel mainPicture;
    private JLabel nameElement;
    private JLabel upDescription;
    private JLabel description;
    private JLabel paramaters;
    protected QualityInfoPanel qualityPanel;
    private JLabel genreLabel;

    /**
     * Taken from contentInfo in setContentInfo and read later by getDescriptionValues, so that
     * method only works after a non-null setContentInfo.
     */
    private RelationshipModel relationshipModel;

    private Font descriptionFont;
    private Font nameElementFont;

    private JScrollBar scrollbar;

    protected Item anthology;
    /**
     * Both fields are assigned only in the subscriptions branch of setContentInfo; a null isViewed
     * makes the painter skip the indicator.
     */
    private ImageIcon indicator;
    private Boolean isViewed;

    /**
     * Order in which description values are joined; it is unmodifiable, but subclasses can assign
     * a different list because the field is protected.
     */
    protected List<AnthologyConstants> descriptionOrder;

    /**
     * Only builds the description order and creates no components; the labels stay null until
     * initComponents runs, which the two-argument constructor does after chaining here.
     */
    public ContentElement() {
        List<AnthologyConstants> res = new ArrayList<AnthologyConstants>();
        res.add(ItemPropertyTypeEnum.YEAR);
        res.add(RelationshipTypeEnum.DEVELOPER);
        res.add(ItemPropertyTypeEnum.SEASON);
        res.add(ItemPropertyTypeEnum.MONTH);
        res.add(ItemPropertyTypeEnum.ISSUE_NUMBER);
        res.add(RelationshipTypeEnum.COUNTRY);
        descriptionOrder = Collections.unmodifiableList(res);
    }

    /**
     * The scrollbar must be non-null, because the click handler reads its value on every left
     * click.
     */
    public ContentElement(CatalogModel catalogModel, JScrollBar scrollbar) {
        this();
        this.catalogModel = catalogModel;
        this.scrollbar = scrollbar;
        initComponents();
    }

    /**
     * Builds column 0 as the picture panel spanning all rows, and rows 0 to 5 of column 1 as name,
     * writer or performer, description, genre, parameters and quality panel.
     */
    protected void initComponents() {
        // The dispatcher comes from the application context rather than a constructor argument, so
        // it must be registered there before any element is built.
        eventDispatcher = AplicationContextHolder.getBean(EventDispatcher.class);

        nameElementFont = HelvFont.MEDIUM.getFont(14);
        descriptionFont = HelvFont.NORMAL.getFont(11);

        setName("Panel.ContentElement");
        setLayout(new GridBagLayout());
        // Paints the icon itself so it can be centred vertically and overlaid with the indicator;
        // nothing is drawn while there is no content or icon.
        mainPicture = new JLabel() {
            private static final long serialVersionUID = -7224878359416842454L;

            @Override
            protected void paintComponent(Graphics g) {
                if (contentInfo == null) return;
                if (mainPicture == null) return;
                Icon icon = mainPicture.getIcon();
                if (icon == null) return;
                int iconHeight = icon.getIconHeight();
                int iconWidth = icon.getIconWidth();
                Image iconToImage = AnthologyTools.iconToImage(icon);
                // Centres the cover vertically: with a label height of 111 and a 105-pixel icon,
                // startY is (111 - 105) / 2 = 3, and the image is drawn at x = 2.
                int startY = (getHeight() - iconHeight) / 2;
                g.drawImage(iconToImage, 2, startY, iconWidth, iconHeight, this);
                // Unviewed subscription content gets an indicator drawn over the cover
                if (isViewed != null && isViewed == false && indicator != null) {
                    // The indicator is drawn at x = 0 and 2 pixels above the cover's top edge, so
                    // it overlaps the cover's upper-left corner.
                    int indHeight = indicator.getIconHeight();
                    int iconWidth2 = indicator.getIconWidth();
                    g.drawImage(indicator.getImage(), 0, startY - 2, iconWidth2, indHeight, this);
                }
            }
        };

        // Fixed 78 by 111 slot, used as preferred, current and minimum size so the picture column
        // never shrinks.
        Dimension dimension = new Dimension(78, HEIGHT);
        mainPicture.setPreferredSize(dimension);
        mainPicture.setSize(dimension);
        mainPicture.setMinimumSize(dimension);

        JPanel westPanel = new JPanel();
        westPanel.setLayout(new GridBagLayout());
        westPanel.setPreferredSize(dimension);
        // A gridwidth and gridheight of 0 equal GridBagConstraints.REMAINDER, so the picture fills
        // the whole inner panel.
        westPanel.add(
                mainPicture,
                new GridBagConstraints(0, 0, 0, 0, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0), 0, 0));

        // gridheight 0 (REMAINDER) makes the picture panel span every row of column 0, and its
        // weightx of 0 leaves all extra width to the labels.
        add(westPanel,
                new GridBagConstraints(0, 0, 1, 0, 0, 1.0,
                        GridBagConstraints.WEST, GridBagConstraints.BOTH,
                        new Insets(1, PANEL_LEFT_INSECT + 7, 0, 0), 0, 0));

        nameElement = new JLabel();
        nameElement.setVerticalAlignment(SwingConstants.TOP);
        nameElement.setVerticalTextPosition(SwingConstants.TOP);
        nameElement.setPreferredSize(new Dimension(50, 15));
        nameElement.setFont(nameElementFont);
        // The negative top border pulls the title text 3 pixels up, offsetting part of the
        // 10-pixel top inset in the constraints below.
        nameElement.setBorder(BorderFactory.createEmptyBorder(-3, 0, 0, 0));

        add(nameElement,
                new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(10, 0 + PANEL_LEFT_INSECT, 2, 5), 15, 0));

        upDescription = new JLabel();
        upDescription.setName("Label.GreyDarkText");
        upDescription.setVerticalAlignment(SwingConstants.TOP);
        upDescription.setVerticalTextPosition(SwingConstants.TOP);
        upDescription.setFont(descriptionFont);
        upDescription.setPreferredSize(new Dimension(50, 12));

        description = new JLabel();
        description.setName("Label.GreyDarkText");
        description.setVerticalAlignment(SwingConstants.TOP);
        description.setVerticalTextPosition(SwingConstants.TOP);
        description.setFont(descriptionFont);
        description.setPreferredSize(new Dimension(50, 12));

        // upDescription takes row 1 and description takes row 2; both have weightx 1.0, so they
        // stretch with the panel width.
        add(upDescription, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(1, 0 + PANEL_LEFT_INSECT, 0, 0), 0, 0));
        add(description, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
                GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(1, 0 + PANEL_LEFT_INSECT, 0, 0), 0, 0));

        genreLabel = new JLabel();
        genreLabel.setName("Label.GreyDarkText");
        genreLabel.setVerticalAlignment(SwingConstants.TOP);
        genreLabel.setVerticalTextPosition(SwingConstants.TOP);
        genreLabel.setPreferredSize(new Dimension(50, 12));
        genreLabel.setFont(descriptionFont);
        add(genreLabel, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0 + PANEL_LEFT_INSECT, 0, 0), 0, 0));

        paramaters = new JLabel();
        Dimension dimensionParameters = new Dimension(50, 12);
        paramaters.setName("Label.GreyDarkText");
        paramaters.setPreferredSize(dimensionParameters);
        paramaters.setFont(descriptionFont);
        paramaters.setVerticalAlignment(SwingConstants.TOP);
        paramaters.setVerticalTextPosition(SwingConstants.TOP);
        add(paramaters, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0 + PANEL_LEFT_INSECT, 0, 0), 0, 0));

        // The quality panel has a fixed 30 by 43 size and takes the same label name and font as
        // the other grey labels.
        qualityPanel = new QualityInfoPanel(new Dimension(30, 43));
        qualityPanel.setNameForElements("Label.GreyDarkText");
        qualityPanel.setLabelFont(descriptionFont);
        add(qualityPanel, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0 + PANEL_LEFT_INSECT, 3, 0), 0, 0));
        // Must run last, because the listener is attached to the children that exist at that
        // moment.
        registerMouseListener();
    }

    /**
     * A single adapter is shared by the panel, the quality panel and every direct child, so a
     * press anywhere on the row gives the same event. Nested components, such as the picture label
     * inside the west panel, are not added individually.
     */
    protected void registerMouseListener() {
        mouseAdapter = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    if (contentInfo == null) return;

                    // Index of the first visible row in the scrolled list
                    int offset = (scrollbar.getValue()) / HEIGHT;
                    // The event carries this panel, the catalog model, the content and the offset,
                    // so listeners can tell which row and which scroll position produced the
                    // click.
                    eventDispatcher.fireEvent(new EventClickContentList(
                            ContentElement.this, ContentElement.this.catalogModel, contentInfo, offset));
                }
            }
        };
        addMouseListener(mouseAdapter);
        qualityPanel.setMouseAdapter(mouseAdapter);
        for (Component component : getComponents())
            component.addMouseListener(mouseAdapter);
    }

    public JLabel getDescription() {
        return description;
    }

    /**
     * Resets every label and drops contentInfo, which also stops the picture painter and the click
     * handler. The preferred size is left unchanged.
     */
    public void clear() {
        mainPicture.setIcon(null);
        upDescription.setText("");
        description.setText("");
        nameElement.setText("");
        genreLabel.setText("");
        paramaters.setText("");
        qualityPanel.removeAll();
        contentInfo = null;
        setName(null);
    }

    /**
     * With null content, only the preferred size (10 by HEIGHT) and the name are reset and the
     * labels keep their text. With non-null content, catalogModel and the content's anthology must
     * be non-null, because the anthology id is read directly below.
     */
    public void setContentInfo(MiniAnthologyModel contentInfo) {
        this.contentInfo = contentInfo;
        if (contentInfo != null) {
            // The style depends only on contentInfo and catalogModel, so it can be set before any
            // label is filled.
            setSelectedStyle();

            ContentTypeEnum contentType = contentInfo.getContentType();

            // Cover priority: embedded image bytes first, then a bundled icon for IPTV content,
            // then a generic cover image.
            ImageModel smalCover = contentInfo.getSmalCover();
            if (smalCover != null && smalCover.getImgByte() != null) {
                ImageIcon imageIcon = new ImageIcon(smalCover.getImgByte());
                mainPicture.setIcon(imageIcon);
            } else if (ContentTypeEnum.IPTV == contentType) {
                mainPicture.setIcon(new ImageIcon(FirstView.loadImage("futuron-icon64.png")));
            } else {
                mainPicture.setIcon(new ImageIcon(FirstView.loadImage("cover 72x105.png")));
            }

            relationshipModel = contentInfo.getRelationships();
            anthology = contentInfo.getAnthology();

            Model model = catalogModel.getModel();
            // The unviewed marker is considered only in the subscriptions catalog, and only when
            // the user is logged in and has a subscription item for this content.
            if (catalogModel.getCatalogModelType() == CatalogModelType.SUBSCRIPTIONS
                    && anthology != null) {
                Login login = model.getLogin();
                if (login != null) {
                    final Item subscription = contentInfo.getSubscriptionByUserId(login.getUserId());
                    if (subscription != null) {
                        ItemProperty viewedProperty = subscription
                                .getProperty(ItemPropertyTypeEnum.SUBSCRIPTION_VIEWED.getId());
                        // A missing viewed property counts as not viewed, so the indicator is
                        // shown.
                        isViewed = viewedProperty != null && viewedProperty.getBooleanValue();
                        if (!isViewed) {
                            String iconName = "new_content.png";
                            // In the NEW_HITS category the hit icon replaces the default
                            // new-content icon.
                            if (catalogModel.getContentFilter() != null &&
                                catalogModel.getContentFilter().getCategoryType() != null &&
                                catalogModel.getContentFilter().getCategoryType().equals(CategoryTypeEnum.NEW_HITS))
                                iconName = "hit_content.png";
                            indicator = new ImageIcon(FirstView.loadImage(iconName));
                        }
                    }
                }
            }

            // The name is read in the RU_RU locale and also set as the tooltip, so the full text
            // stays reachable when the label is too narrow.
            String name = AnthologyTools.getProperties(anthology,
                    ItemPropertyTypeEnum.NAME, LocaleId.RU_RU);
            nameElement.setText(name);
            nameElement.setToolTipText(name);

            // getGenre must return a non-null string, because it is lower-cased here without a
            // check.
            String genre = AnthologyTools.getGenre(relationshipModel, anthology, contentType);
            genreLabel.setText(genre.toLowerCase());
            genreLabel.setToolTipText(genre.toLowerCase());

            // The values are collected into a map and then joined in descriptionOrder; subclasses
            // can change either step by overriding getDescriptionValues or
            // processDescriptionValues.
            Map<AnthologyConstants, String> descriptionMap = new HashMap<AnthologyConstants, String>();
            getDescriptionValues(descriptionMap);
            String processDescriptionValues = processDescriptionValues(descriptionMap, descriptionOrder);

            description.setText(processDescriptionValues);
            description.setToolTipText(processDescriptionValues);

            if (ContentTypeEnum.IPTV == contentType)
                description.setFont(descriptionFont);

            // Each role is written only when non-empty, so when both exist the performer set next
            // replaces the writer.
            String writer = AnthologyTools.getProperty(relationshipModel,
                    RelationshipTypeEnum.WRITER, anthology.getId());
            if (!writer.isEmpty())
                upDescription.setText(writer);

            String performer = AnthologyTools.getProperty(relationshipModel,
                    RelationshipTypeEnum.PERFORMER, anthology.getId());
            if (!performer.isEmpty())
                upDescription.setText(performer);

            // With neither role present, the label is given a zero size so that it takes no
            // visible space.
            if (upDescription.getText().isEmpty())
                upDescription.setSize(new Dimension(0, 0));

            // Relationship types that are shown as pictures, passed to qualityPanel.init below.
            List<RelationshipTypeEnum> relations = AnthologyTools
                    .getListWithPic(contentType, false, true);

            qualityPanel.setCols(1);
            // An offline catalog passes the share items taken from the content's items; an online
            // catalog passes the whole content model instead.
            if (!catalogModel.isOnline()){
                Collection<Item> shares = contentInfo.getItems().getByType(ItemTypeEnum.SHARE.getId());
                qualityPanel.setAnthology(contentType, anthology, relationshipModel, shares);
            } else {
                qualityPanel.setAnthology(contentType, anthology, contentInfo);
            }
            qualityPanel.init(relations, null, null);

            // Only PLATFORM is shown here as text. Each non-empty value becomes a line such as
            // "name: value" with a <br>, and if none exist the label still gets the HTML wrapper
            // with an empty body.
            List<RelationshipTypeEnum> listWithoutPict = Arrays.asList(
                    RelationshipTypeEnum.PLATFORM);

            StringBuilder param = new StringBuilder(
                    "<html><body><font color=\"#424240\">");
            for (RelationshipTypeEnum type : listWithoutPict) {
                String property = AnthologyTools.getProperty(relationshipModel, type.getType(), anthology);
                if (!property.isEmpty()) {
                    param.append(type.getNameRu()).append(": ");
                    param.append(property).append("<br>");
                }
            }
            param.append("</body></html>");
            paramaters.setText(param.toString());
            paramaters.setToolTipText(param.toString());
            // Returns early so that the empty-row sizing below applies only to null content.
            return;
        }
        setPreferredSize(new Dimension(10, HEIGHT));
        setName(null);
    }

    /**
     * Marks the row as chosen when its anthology id equals the catalog's current content id; any
     * other case, including no current id, gives the normal name.
     */
    public synchronized void setSelectedStyle() {

        if (contentInfo == null) {
            setName(null);
            return;
        }
        if (catalogModel.getCurrentContentInfoId() != null
                && contentInfo.getAnthologyId().equals(catalogModel.getCurrentContentInfoId()))
            setName("Panel.ChosenContentElement");
        else
            setName("Panel.ContentElement");
    }

    /**
     * True only when both models and both anthology ids are non-null and the ids are equal; every
     * other combination returns false.
     */
    public boolean isContainsContent(MiniAnthologyModel contentDetails) {
        if (contentInfo == null)
            return false;
        if (contentDetails == null)
            return false;

        Long anthologyId = contentInfo.getAnthologyId();
        if (anthologyId == null)
            return false;
        if (contentDetails.getAnthologyId() == null)
            return false;
        return anthologyId.equals(contentDetails.getAnthologyId());
    }

    public void setDescriptionText(String text) {
        description.setText(text);
    }

    public MiniAnthologyModel getCurrentMiniAnthologyModel() {
        return contentInfo;
    }

    /**
     * Fills the map with one entry per key. Values are looked up on the anthology item or through
     * the relationship model by anthology id, and anthology must be non-null.
     */
    protected void getDescriptionValues(Map<AnthologyConstants, String> descriptionMap) {
        descriptionMap.put(ItemPropertyTypeEnum.YEAR, AnthologyTools.getProperty(
                anthology, ItemPropertyTypeEnum.YEAR));
        descriptionMap.put(ItemPropertyTypeEnum.SEASON_YEAR, AnthologyTools.getProperty(
                anthology, ItemPropertyTypeEnum.SEASON_YEAR));
        descriptionMap.put(RelationshipTypeEnum.DEVELOPER, AnthologyTools.getProperty(
                relationshipModel, RelationshipTypeEnum.DEVELOPER, anthology.getId()));
        descriptionMap.put(ItemPropertyTypeEnum.SEASON, AnthologyTools.getProperty(
                anthology, ItemPropertyTypeEnum.SEASON));
        descriptionMap.put(ItemPropertyTypeEnum.MONTH, AnthologyTools.getProperty(
                                   anthology, ItemPropertyTypeEnum.MONTH));
        descriptionMap.put(ItemPropertyTypeEnum.ISSUE_NUMBER, AnthologyTools.getProperty(
                anthology, ItemPropertyTypeEnum.ISSUE_NUMBER));
        descriptionMap.put(RelationshipTypeEnum.COUNTRY, AnthologyTools.getProperty(
                relationshipModel, RelationshipTypeEnum.COUNTRY, anthology.getId()));
    }




    /**
     * Joins the values in the given order with ", ". Null or empty values are skipped, so no empty
     * separators appear. SEASON, and LIST_OF_EPISODES when a subclass order includes it, are
     * prefixed with their Russian name and ": ". For example, YEAR "1999", DEVELOPER "" and SEASON
     * "2" give "1999, " followed by the season name, ": " and "2".
     */
    protected String processDescriptionValues(Map<AnthologyConstants, String> descriptionMap, List<AnthologyConstants> order) {
        StringBuilder descrText = new StringBuilder();
        for (AnthologyConstants anthologyConstants : order) {
            String value = descriptionMap.get(anthologyConstants);
            if (value == null || value.isEmpty())
                continue;
            // The separator goes in only once something has been written, so the first kept value
            // never starts with a comma.
            if (!descrText.toString().isEmpty())
                descrText.append(", ");
            if (anthologyConstants == ItemPropertyTypeEnum.SEASON)
                descrText
                        .append(ItemPropertyTypeEnum.SEASON.getNameRu()).append(
                                ": ");
            if (anthologyConstants == ItemPropertyTypeEnum.LIST_OF_EPISODES)
                descrText
                        .append(ItemPropertyTypeEnum.LIST_OF_EPISODES.getNameRu()).append(
                                ": ");

            descrText.append(value);
        }
        return descrText.toString();
    }

}
