/*
 * Builds one clickable recommendation tile for a catalog item: a cover picture, its Russian name,
 * its English name when present and a season line when one is set, stacked in a single column.
 * Cover bytes come from the MiniAnthologyModel's image map, keyed by the small-cover id parsed
 * from the item's covers property, with a bundled placeholder picture when that lookup yields
 * nothing. A left click on the tile or any of its labels opens the item in the online catalog
 * through a CatalogOpenContent event.
 */
package tv.tz.client.view.catalog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import tv.tz.catalog.LocaleId;
import tv.tz.catalog.model.ImageModel;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.catalog.CatalogOpenContent;
import tv.tz.client.model.Model;
import tv.tz.client.view.FirstView;
import tv.tz.client.view.HelvFont;
import tv.tz.client.view.MainMenuItem;
import tv.tz.tools.AnthologyTools;
import tv.tz.util.AplicationContextHolder;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.helper.ImagesPropertyHelper;

public class ContentRecommendationElement extends JPanel {

	private static final long serialVersionUID = -4482295924521106891L;

	private EventDispatcher eventDispatcher;

	private MiniAnthologyModel miniAnthologyModel;

	private Model model;

	private Item item;

    private MouseListener mouseListener;

	public ContentRecommendationElement(MiniAnthologyModel miniAnthologyModel, Item item) {
		this.miniAnthologyModel = miniAnthologyModel;
		// Dispatcher and Model are looked up from the application context, so that context must be
		// running before any tile is built.
		this.eventDispatcher = AplicationContextHolder.getBean(EventDispatcher.class);
		this.item = item;
		this.model = AplicationContextHolder.getBean(Model.class);

		setLayout(new GridBagLayout());

        // Must run before the labels are made: each of them adds mouseListener, which would still
        // be null otherwise.
        registerMouseListener();

        ImageIcon imageCover = null;
        // Any step of the lookup can come up empty (no property, empty value, no parsed id, no
        // image, no bytes), leaving imageCover null for the fallback below.
        ItemProperty propertyCover = item.getProperty(ItemPropertyTypeEnum.COVERS.getId());
        if (propertyCover != null) {
            String value = propertyCover.getValue();
            if (value != null && !value.isEmpty()) {
                Long covers = ImagesPropertyHelper.getSmallCovers(value);
                if (covers != null) {

                    ImageModel imageModel = miniAnthologyModel.getImages().get(covers);
                    if (imageModel != null) {
                        if (imageModel != null) {
                            if (imageModel.getImgByte() != null) {
                                imageCover = new ImageIcon(imageModel.getImgByte());
                            }
                        }
                    }
                }
            }
        }

		if (imageCover == null) {
			imageCover = new ImageIcon(FirstView.loadImage("cover 72x105.png"));
		}

		String nameRu = AnthologyTools.getProperties(item, ItemPropertyTypeEnum.NAME, LocaleId.RU_RU);
		String nameEn = AnthologyTools.getProperties(item, ItemPropertyTypeEnum.NAME, LocaleId.EN_US);
		String season = AnthologyTools.getProperties(item, ItemPropertyTypeEnum.SEASON.getType());

		final JLabel bigPicture = new JLabel();
		if (imageCover != null) {
			bigPicture.setIcon(imageCover);
            bigPicture.addMouseListener(mouseListener);
			// Preferred size equal to the icon keeps GridBagLayout from shrinking the picture.
			bigPicture.setPreferredSize(new Dimension(imageCover.getIconWidth(), imageCover.getIconHeight()));
			bigPicture.setToolTipText(nameRu);
			add(bigPicture, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.2, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		}

		JLabel nameRuLabel = new JLabel();
		nameRuLabel.setText(nameRu);
		nameRuLabel.setFont(HelvFont.MEDIUM.getFont(10));
		nameRuLabel.setHorizontalAlignment(JLabel.CENTER);
		nameRuLabel.setToolTipText(nameRu);
		nameRuLabel.addMouseListener(mouseListener);
		// RELATIVE puts each label in the row below the last one added, all in column 0.
		add(nameRuLabel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.2, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(4, 0, 0, 0), 0, 0));

		if (nameEn != null && !nameEn.isEmpty()) {
			JLabel nameEnLabel = new JLabel();
			nameEnLabel.setText(nameEn);
			nameEnLabel.setFont(HelvFont.NORMAL.getFont(10));
			nameEnLabel.addMouseListener(mouseListener);
			add(nameEnLabel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.2, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		}

		// The season line appears only when the trimmed season text is not empty.
		if (!season.trim().isEmpty()) {
			JLabel seasonLabel = new JLabel(String.format("Cезон %s", season));
			seasonLabel.setFont(HelvFont.NORMAL.getFont(10));
            seasonLabel.addMouseListener(mouseListener);
			add(seasonLabel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.2, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		}
	}

    /**
     * One shared listener reacts only to clicks; it is added to the panel and to every child,
     * because a Swing component with its own mouse listener takes the events that would otherwise
     * reach its parent.
     */
    private void registerMouseListener() {
        this.mouseListener = new MouseListener() {
            @Override
            public void mouseClicked(MouseEvent e) {
                fireEvent(e);
            }

            @Override
            public void mousePressed(MouseEvent e) {

            }

            @Override
            public void mouseReleased(MouseEvent e) {

            }

            @Override
            public void mouseEntered(MouseEvent e) {

            }

            @Override
            public void mouseExited(MouseEvent e) {

            }
        };
        addMouseListener(mouseListener);
    }

    /**
     * Fires only for the left button and when a MiniAnthologyModel was given; the event carries
     * the model's online catalog, the item and the ONLINE_CATALOG menu entry.
     */
    private void fireEvent(MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e) && miniAnthologyModel != null) {
            eventDispatcher.fireEvent(new CatalogOpenContent(this,
                    model.getOnlineCatalog(), item,
                    MainMenuItem.ONLINE_CATALOG));
        }
    }
}
