/*
 * Builds one fixed-height result row for an anthology item: a cover picture, a first line with the
 * name, year and season text and id, an optional quality summary, a shares button and two action
 * buttons. Data comes from the anthology's properties and from the MiniAnthologyModel, whose
 * images, share items and relationships feed the picture and the quality panel. The two action
 * buttons fire a ShowAddContentDialogEvent through the EventDispatcher with the same arguments
 * except the final flag, false versus true. The shares button changes the shared
 * MiniAnthologyModel before handing it to the MainView.
 */
package tv.tz.client.view;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.lang3.StringUtils;

import tv.tz.catalog.LocaleId;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.model.ImageModel;
import tv.tz.client.MainView;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.ShowAddContentDialogEvent;
import tv.tz.client.model.catalog.CatalogModel;
import tv.tz.client.view.catalog.QualityInfoPanel;
import tv.tz.tools.AnthologyTools;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.helper.ImagesPropertyHelper;
import tv.tzf.anthology.model.RelationshipModel;

public class FindAnthologyElement extends JPanel {

    /**
     * Read by the two action-button listeners when they build the dialog event.
     */
    private ContentTypeEnum contentType;
    /**
     * Relationships from the mini model, handed to the quality panel.
     */
    private RelationshipModel relationshipModel;

    public FindAnthologyElement(final Window mainView,
                                final Item anthology,
                                final ContentTypeEnum contentType,
                                final MiniAnthologyModel miniAnthologyModel,
                                int widthElement,
                                final EventDispatcher eventDispatcher,
                                final CatalogModel catalogModel) {

        this.contentType = contentType;

        this.setName("Panel.ContentElement");
        // Width comes from the caller; height is fixed at 101 px.
        Dimension dimension = new Dimension(widthElement, 101);

        this.setPreferredSize(dimension);
        this.setLayout(new GridBagLayout());

        // Share items of the mini model, used only by the quality panel below.
        Collection<Item> shares = miniAnthologyModel.getItems().getByType(ItemTypeEnum.SHARE.getId());
        this.relationshipModel = miniAnthologyModel.getRelationships();

        ItemProperty property;
        property = anthology.getProperty(ItemPropertyTypeEnum.COVERS.getId());

        JLabel pictureLabel = new JLabel();

        if(property != null) {
            String value = property.getValue();

            if (value != null && !(value.isEmpty())) {
                // The cover property value is turned into an image id that keys the mini model's
                // image map; the icon is set only if that image exists and has bytes.
                Long smallCovers = ImagesPropertyHelper.getSmallCovers(value);

                if(smallCovers != null) {
                    ImageModel imageModel = miniAnthologyModel.getImages().get(smallCovers);
                    if(imageModel != null && imageModel != null && imageModel.getImgByte() != null){
                        ImageIcon imageIcon = new ImageIcon(imageModel.getImgByte());
                        pictureLabel.setIcon(imageIcon);
                    }
                }
            }
        }

        // Any miss along the cover chain (no property, empty value, no id, no image or no bytes)
        // leaves the label without an icon, so the bundled placeholder is used.
        if(pictureLabel.getIcon() == null) {
            pictureLabel.setIcon(new ImageIcon(FirstView.loadImage("cover 72x105.png")));
        }

        final String anthologyName = AnthologyTools.getProperties(anthology, ItemPropertyTypeEnum.NAME, LocaleId.RU_RU);

        final JLabel name = new JLabel();
        String text = anthologyName;

        // Names over 25 characters are cut to 25 plus an ellipsis, with the full name as tooltip;
        // a 30-character name shows as 28 characters.
        if (text.length() > 25) {
            name.setToolTipText(anthologyName);
            text = text.substring(0, 25) + "...";
        }

        name.setText(text);
        name.setFont(HelvFont.MEDIUM.getFont(13));

        String additionalString = "";

        final String yearValue = AnthologyTools.getProperty(anthology, ItemPropertyTypeEnum.YEAR);
        String seasonValue = AnthologyTools.getItemPropertyNameAndValue(anthology, ItemPropertyTypeEnum.SEASON, " ");
        // Secondary text is the year, then a comma and the season text when both are present; with
        // a blank year only the season is shown, so year 2010 and season S give 2010,S.
        additionalString = yearValue;

        if (StringUtils.isNotBlank(seasonValue)) {
            if (StringUtils.isNotBlank(additionalString)) {
                additionalString += ",";
            }
            additionalString += seasonValue;
        }

        final Long id = anthology.getId();

        final JLabel anthologyId = new JLabel();

        // Without an id the label stays empty but is still added to the first line.
        if(id != null) {
            anthologyId.setText("(Номер антологии: " + id.toString() + ")");
            anthologyId.setFont(HelvFont.NORMAL.getFont(11));
        }

        JLabel additionalLabel = new JLabel(additionalString);
        additionalLabel.setFont(HelvFont.NORMAL.getFont(12));

        JPanel firstStringPanel = new JPanel();
        firstStringPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

        firstStringPanel.add(name);
        firstStringPanel.add(additionalLabel);
        firstStringPanel.add(anthologyId);

        // Shared size for both action buttons.
        final Dimension dimen = new Dimension(150, 24);

        JButton buttonAddToAnthology = new JButton("Добавить раздачу");
        buttonAddToAnthology.setPreferredSize(dimen);
        buttonAddToAnthology.setSize(dimen);
        buttonAddToAnthology.setName("Button.Green");
        buttonAddToAnthology.setFont(HelvFont.NORMAL.getFont(13));
        // Opens the add-content dialog for this anthology with the final flag false; the listener
        // reacts to a mouse press, so keyboard activation of the button does not reach it.
        buttonAddToAnthology.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                eventDispatcher.fireEvent(new ShowAddContentDialogEvent(FindAnthologyElement.this, FindAnthologyElement.this.contentType, miniAnthologyModel, anthology.getId(), null, null, false));
            }
        });

        JButton buttonCreateBasedOn = new JButton("Создать на основе");
        buttonCreateBasedOn.setPreferredSize(dimen);
        buttonCreateBasedOn.setSize(dimen);
        buttonCreateBasedOn.setName("Button.Blue");
        buttonCreateBasedOn.setFont(HelvFont.NORMAL.getFont(13));
        // Same event as the first button, but with the final flag set to true.
        buttonCreateBasedOn.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                eventDispatcher.fireEvent(new ShowAddContentDialogEvent(FindAnthologyElement.this, FindAnthologyElement.this.contentType, miniAnthologyModel, anthology.getId(), null, null, true));
            }
        });

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridBagLayout());

        // Both action buttons sit in one column, stacked in rows 0 and 1 and aligned to the line
        // end.
        buttonPanel.add(buttonAddToAnthology, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        buttonPanel.add(buttonCreateBasedOn, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        JPanel qualityInfoPanel = new JPanel();
        qualityInfoPanel.setLayout(new GridBagLayout());

        ItemProperty contentTypeProperty = anthology.getProperty(ItemPropertyTypeEnum.CONTENT_TYPE.getId());
        ContentTypeEnum contentTypeFromAnthology = null;

        // The quality summary is built only when the anthology has a content type property;
        // otherwise this panel stays empty.
        if(contentTypeProperty != null) {
            // The stored integer is used as an ordinal into ContentTypeEnum.values(), so its
            // meaning depends on constant order; a value outside the range throws
            // ArrayIndexOutOfBoundsException.
            contentTypeFromAnthology = ContentTypeEnum.values()[contentTypeProperty.getIntegerValue()];
            List<RelationshipTypeEnum> relations = AnthologyTools.getListWithPic(contentTypeFromAnthology);
            List<ItemPropertyTypeEnum> properties = AnthologyTools.getListWithPicItemProperties(contentTypeFromAnthology);

            // Relation and property lists come from the anthology's own type, while the panel gets
            // the contentType passed to this element; it is laid out in three columns.
            QualityInfoPanel qualityPanel = new QualityInfoPanel(contentType, anthology, this.relationshipModel,
                    shares, new Dimension(470, 35));
            qualityPanel.setCols(3);
            qualityPanel.init(relations, properties, null);
            qualityInfoPanel.add(qualityPanel);
        }

        JButton buttonShares = new JButton("Раздачи");
        buttonShares.setName("Button.Green");
        buttonShares.setFont(HelvFont.NORMAL.getFont(13));
        buttonShares.setPreferredSize(new Dimension(80, 24));
        buttonShares.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Does nothing unless the owning window is a MainView.
                if (mainView instanceof MainView) {
                    MainView main = (MainView) mainView;

                    // Sets the anthology id on the shared mini model before choseShareItem
                    // receives it, so every other holder of that model now sees this anthology id.
                    miniAnthologyModel.setAnthologyId(id);
                    main.choseShareItem(catalogModel, miniAnthologyModel, "");
                }
            }
        });

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        // Column 0 holds the picture across three rows; column 1 holds the first line, quality
        // panel and shares button in rows 0 to 2; column 2 holds the button panel across all three
        // rows.
        panel.add(pictureLabel, new GridBagConstraints(0, 0, 1, 3, 0.15, 0.0,
                GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 25), 0, 0));

        panel.add(firstStringPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));

        panel.add(qualityInfoPanel, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));

        panel.add(buttonShares, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));

        panel.add(buttonPanel, new GridBagConstraints(2, 0, 1, 3, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 0, 5), 0, 0));

        // The assembled row is wrapped with 10 px insets on every side.
        this.add(panel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
    }
}
