/*
 * Draws a fixed-width card for one anthology item. The top shows a cover picture with quality
 * badges painted over its bottom edge, and below it a small HTML label gives the title, year,
 * country and genre. The constructor builds everything only when the model has an anthology item;
 * otherwise the panel stays empty at its set size. The cover comes from the model's image map,
 * keyed by the large-cover id in the COVERS property, with a bundled placeholder used when any
 * step yields nothing. Pressing the mouse on the picture or on the text calls the listener's
 * clickButton1.
 */
package tv.tz.client.view.newspage;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.content.model.ImageTypeEnum;
import tv.tz.catalog.model.ImageModel;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.view.DialogListener;
import tv.tz.client.view.FirstView;
import tv.tz.client.view.PTSansFont;
import tv.tz.client.view.catalog.QualityInfoPanel;
import tv.tz.tools.AnthologyTools;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.helper.ImagesPropertyHelper;
import tv.tzf.anthology.model.RelationshipModel;

public class ContentView extends JPanel {

    private static final long serialVersionUID = -1999325732277748673L;

    private JLabel description;

    private QualityInfoPanel qualityInfoPanel;

    private JLabel bigPicture;

    private MiniAnthologyModel miniAnthologyModel;

    private Item antologyItem;

    private List<Image> images = new LinkedList<Image>();

    /**
     * Loaded once per instance and drawn as a strip behind the badges.
     */
    private final Image transparentField = FirstView.loadImage("transparentField.png");

    public ContentView(int heightImageIcon, MiniAnthologyModel miniAnthologyModel, EventDispatcher eventDispatcher,
            DialogListener listener) {
        super();
        this.miniAnthologyModel = miniAnthologyModel;
        antologyItem = miniAnthologyModel.getAnthology();

        // Width follows the COVER image type and the picture height comes from the caller, while
        // the card itself is fixed at 265 px tall.
        int width = ImageTypeEnum.COVER.getWidth();
        int height = heightImageIcon;
        Dimension dimensionPanel = new Dimension(width, 265);
        
        setPreferredSize(dimensionPanel);
        setMinimumSize(dimensionPanel);
        setSize(dimensionPanel);

        if (antologyItem != null) {

            // Overrides JLabel painting, so the icon is drawn by hand at x 0 and centred
            // vertically.
            bigPicture = new JLabel() {
                @Override
                protected void paintComponent(Graphics g) {
                    if (bigPicture.getIcon() != null) {
                        Icon icon = bigPicture.getIcon();
                        int iconHeight = icon.getIconHeight();
                        int iconWidth = icon.getIconWidth();

                        // 2. Отрисовка иконки
                        Image iconToImage = AnthologyTools.iconToImage(icon);
                        int startY = (getHeight() - iconHeight) / 2;
                        g.drawImage(iconToImage, 0, startY, iconWidth, iconHeight, this);

                        // Reads qualityInfoPanel, which is assigned further down the constructor.
                        // With no badge images, only the cover is drawn.
                        if (qualityInfoPanel.getImagesForCover() == null
                                || qualityInfoPanel.getImagesForCover().isEmpty()) {
                            return;
                        }

                        // 3. Отрисовка прозрачного квадрата
                        g.drawImage(transparentField, 0, iconHeight - transparentField.getHeight(bigPicture), iconWidth,
                                iconHeight, this);

                        // 4. Отрисовка значков
                        int x = 0;
                        // all is the total width of the 20 px gaps between badges and is used to
                        // centre the row. For example, 3 badges give all = 40, so the first badge
                        // starts at iconWidth/2 - 20 - 10, and each next one moves right by its
                        // own width plus 10.
                        int all = (qualityInfoPanel.getImagesForCover().size() - 1) * 20;
                        for (Image image : qualityInfoPanel.getImagesForCover()) {
                            int h = image.getHeight(bigPicture);
                            int w = image.getWidth(bigPicture);
                            // Each badge is vertically centred 18 px above the label's bottom
                            // edge.
                            g.drawImage(image, iconWidth / 2 - all / 2 + x - 10, getHeight() - 18 - h / 2, w, h, this);
                            x += w + 10;
                        }
                    }
                }
            };

            ImageIcon image = null;
            // Any step can end with no image: a missing COVERS property, an empty value, no
            // large-cover id, no ImageModel for that id, or no bytes in it.
            ItemProperty propertyCover = antologyItem.getProperty(ItemPropertyTypeEnum.COVERS.getId());
            if (propertyCover != null) {
                String formatedCovers = propertyCover.getValue();
                if (formatedCovers == null || formatedCovers.isEmpty()) {
                } else {
                    Long covers = ImagesPropertyHelper.getLargeCover(formatedCovers);

                    if (covers != null) {
                        ImageModel imageModel = miniAnthologyModel.getImages().get(covers);
                        if (imageModel == null) {
                        } else {
                            if (imageModel != null && imageModel.getImgByte() != null) {
                                image = new ImageIcon(imageModel.getImgByte());
                            }
                        }
                    }
                }
            }
            // The placeholder guarantees a cover whenever the item itself gives none.
            if (image == null) {
                image = new ImageIcon(FirstView.loadImage("cover 130x185.png"));
            }

            JPanel panelPicture = new JPanel();

            Dimension dimension = new Dimension(width, height);
            panelPicture.setLayout(new GridBagLayout());
            // image is non-null here because of the fallback above, so the picture is always
            // added.
            if (image != null) {
                bigPicture.setIcon(image);
                // Preferred size matches the icon, so the custom painting works in icon-sized
                // space.
                bigPicture.setPreferredSize(new Dimension(image.getIconWidth(), image.getIconHeight()));
                panelPicture.add(bigPicture, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.2,
                        GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            }

            panelPicture.setPreferredSize(dimension);
            panelPicture.setMinimumSize(dimension);
            panelPicture.setSize(dimension);

            add(panelPicture, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.2, GridBagConstraints.FIRST_LINE_START,
                    GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

            // Pressing on the cover and pressing on the description call the same listener method.
            bigPicture.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    listener.clickButton1();
                }
            });

            ContentTypeEnum contentType = miniAnthologyModel.getContentType();

            // Relationship types that the quality panel turns into badge images for this content
            // type.
            List<RelationshipTypeEnum> relations = AnthologyTools.getListWithPic(contentType, false, true);

            // The quality panel is only used as a source of badge images for the cover painting
            // and is not added to this card.
            qualityInfoPanel = new QualityInfoPanel(new Dimension(75, 43));
            qualityInfoPanel.setAnthology(contentType, antologyItem, miniAnthologyModel);
            qualityInfoPanel.init(relations, null, null);
            description = new JLabel();

            // Description
            description.setVerticalAlignment(1);
            description.setVerticalTextPosition(1);
            // The text gets what is left of 260 px after the picture, rounded down to a multiple
            // of 15. For example, height 185 gives 75, which stays 75, and height 190 gives 70,
            // which becomes 60.
            int heughtDesc = 260 - height;
            heughtDesc = heughtDesc / 15 * 15;
            description.setPreferredSize(new Dimension(width, heughtDesc));
            description.setFont(PTSansFont.REGULAR.getFont(11));
            description.addMouseListener(new MouseAdapter() {

                @Override
                public void mousePressed(MouseEvent e) {
                    listener.clickButton1();
                }
            });

            add(description, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

            // Must run after description is created, because fillDescription writes into it.
            fillDescription();

            repaint();
            validate();
        }
    }

    /**
     * Builds the label text as HTML: the title in bold black followed by a period, then year,
     * country and genre in grey, joined by commas, with empty values skipped.
     */
    private void fillDescription() {
        RelationshipModel relationships = miniAnthologyModel.getRelationships();
        String contentTypeValue = AnthologyTools.getProperty(antologyItem, ItemPropertyTypeEnum.CONTENT_TYPE);
        int contentTypeOrdinal = 0;
        try {
            // If CONTENT_TYPE is missing or not a number, the ordinal stays 0 and the first
            // ContentTypeEnum constant is used for the genre lookup.
            contentTypeOrdinal = new Integer(contentTypeValue);
        } catch (Exception e) {
        }
        ContentTypeEnum contentType = ContentTypeEnum.values()[contentTypeOrdinal];

        StringBuilder text = new StringBuilder("<html><body><font color='black'><b>");
        String title = AnthologyTools.getProperties(antologyItem, ItemPropertyTypeEnum.NAME.getType());
        // Expects getProperties to return a string, possibly empty, never null.
        if (!title.isEmpty()) {
            text.append(title.trim()).append(". ");
        }
        text.append("</b></font><font color='0x959494'>");
        List<String> list = new LinkedList<String>();
        String year = AnthologyTools.getProperties(antologyItem, ItemPropertyTypeEnum.YEAR.getType());
        if (!year.isEmpty()) {
            list.add(year);
        }
        String country = AnthologyTools.getProperty(relationships, RelationshipTypeEnum.COUNTRY.getType(), antologyItem);
        if (!country.isEmpty()) {
            list.add(country);
        }
        String genre = AnthologyTools.getGenre(relationships, antologyItem, contentType);
        if (!genre.isEmpty()) {
            list.add(genre);
        }

        // The counter avoids a trailing comma. With only year and genre present, the grey part
        // reads "year, genre".
        int size = list.size();
        int i = 0;
        for (String str : list) {
            text.append(str);
            if (++i != size) {
                text.append(", ");
            }
        }

        text.append("</font></body></html>");
        // The HTML wrapper makes the JLabel render the markup and wrap the text within its
        // preferred width.
        description.setText(text.toString());
    }
}
