/*
 * Turns the category items of the current content type into a column of buttons, and rebuilds it
 * from scratch on every init. init keeps only the categories offered in this kind of catalog and
 * sorts them by weight. It then adds each root through addCategory, which recurses into the
 * children of expanded categories, and row numbers the buttons in that order. Expansion and the
 * last chosen category live in the injected stateModel, not in the buttons. A click updates
 * stateModel, fires CategorySelectEvent and calls init again, so the tree is redrawn from that
 * state. Every other method reads catalogModel, so init must run first. The prototype scope gives
 * each user its own tree.
 */
package tv.tz.client.view.catalog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.springframework.context.annotation.Scope;

import tv.tz.catalog.content.model.AnthologyCategoryTypeEnum;
import tv.tz.catalog.content.model.CategoryAvailableType;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.client.PlatformProvider;
import tv.tz.client.anthology.ClientAnthologyModel;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.catalog.CategorySelectEvent;
import tv.tz.client.model.catalog.CatalogModel;
import tv.tz.client.view.ButtonType;
import tv.tz.client.view.FirstView;
import tv.tz.client.view.MyButton;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.data.Relationship;

/**
 * Left column of a catalog: the categories of the current content type that this catalog offers,
 * as a tree of buttons (children through CATEGORY_GEN_SPEC relations, indented by level), each with
 * its number of contents when counts are known. A click selects the category; on a category with
 * children it also opens or closes them. Opened categories are kept per content type.
 */
@Named
@Scope("prototype")
public class CategoryTree extends JPanel {

	private static final long serialVersionUID = 4154700786216213571L;

	@Inject
	private ClientAnthologyModel anthologyModel;

	@Inject
	private EventDispatcher eventDispatcher;

	@Inject
	private CategoryTreeStateModel stateModel;

	private CatalogModel catalogModel;

	/**
	 * Next free grid row. init resets it, each button takes one row, and the filler panel gets the
	 * row after the last button.
	 */
	private int row;

	public CategoryTree() {
		setName("Panel.Black");
		setLayout(new GridBagLayout());
	}

	public void init(CatalogModel catalogModel) {
		this.catalogModel = catalogModel;
		// Clearing first keeps a rebuild from stacking a second tree below the first.
		removeAll();
		row = 0;
		ContentTypeEnum contentType = catalogModel.getContentFilter().getContentType();
		List<Item> categories = new ArrayList<Item>();
		for (Item item : anthologyModel.getCategoryItems(contentType)) {
			if (isAvailable(item)) {
				categories.add(item);
			}
		}
		// Collections.sort is stable, so equal weights keep the model's order, and a null weight
		// counts as 0. Weights null, 5 and -1 sort as -1, null, 5. Children keep this order, since
		// getChildren walks the sorted list.
		Collections.sort(categories, new Comparator<Item>() {
			@Override
			public int compare(Item o1, Item o2) {
				Integer weight1 = o1.getWeight() == null ? 0 : o1.getWeight().intValue();
				Integer weight2 = o2.getWeight() == null ? 0 : o2.getWeight().intValue();
				return weight1.compareTo(weight2);
			}
		});
		for (Item category : categories) {
			// A category is a root unless another offered category is its parent, so a category
			// whose parent was filtered out shows as a root.
			if (isRoot(category, categories)) {
				addCategory(contentType, category, categories, 0);
			}
		}
		// Keeps the buttons at the top.
		add(new JPanel(), new GridBagConstraints(0, row, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		revalidate();
		repaint();
	}

	/**
	 * Whether the category is offered in this kind of catalog.
	 */
	private boolean isAvailable(Item category) {
		// A category without this property is never offered.
		ItemProperty property = category.getProperty(ItemPropertyTypeEnum.CATEGORY_AVAILABLE_TYPE.getId());
		if (property == null) {
			return false;
		}
		// The stored integer is used as an index into CategoryAvailableType.values(); a value
		// outside the enum throws ArrayIndexOutOfBoundsException.
		CategoryAvailableType availableType = CategoryAvailableType.values()[property.getIntegerValue()];
		switch (catalogModel.getCatalogModelType()) {
		case COLLECTION:
			return availableType.isCollection();
		case SUBSCRIPTIONS:
			return availableType.isSubscription();
		// Any catalog kind other than COLLECTION and SUBSCRIPTIONS uses the catalog flag.
		default:
			return availableType.isCatalog();
		}
	}

	private boolean isRoot(Item category, List<Item> categories) {
		for (Relationship relationship : getRelations(category)) {
			// Only a relation into this category from a different item that is itself offered
			// makes a parent; relations from the category to itself are ignored.
			if (relationship.getToItemId().equals(category.getId())
					&& !relationship.getFromItemId().equals(category.getId())
					&& containsId(categories, relationship.getFromItemId())) {
				return false;
			}
		}
		return true;
	}

	private boolean containsId(List<Item> categories, Long id) {
		for (Item item : categories) {
			if (item.getId().equals(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Children come out in the sorted order of categories, because the outer loop walks that list;
	 * the category is never its own child.
	 */
	private List<Item> getChildren(Item category, List<Item> categories) {
		List<Item> children = new ArrayList<Item>();
		for (Item item : categories) {
			if (item.getId().equals(category.getId())) {
				continue;
			}
			for (Relationship relationship : getRelations(category)) {
				if (relationship.getFromItemId().equals(category.getId())
						&& relationship.getToItemId().equals(item.getId())) {
					children.add(item);
					break;
				}
			}
		}
		return children;
	}

	private Collection<Relationship> getRelations(Item category) {
		return anthologyModel.getRelationships().getByTypeAndItem(category,
				RelationshipTypeEnum.CATEGORY_GEN_SPEC.getId());
	}

	private void addCategory(final ContentTypeEnum contentType, final Item category, List<Item> categories,
			int level) {
		// Children are found even for a collapsed category, since both the arrow icon and the
		// click toggle depend on whether any exist.
		final List<Item> children = getChildren(category, categories);
		final Long id = category.getId();
		MyButton button = new MyButton(ButtonType.CATEGORY_LEFTFRAME_BUTTON);
		button.setLevel(level);
		button.setData(category);
		button.setFont(PlatformProvider.getCurrentPlatform().getCategoryButtonFont());
		button.setHorizontalAlignment(SwingConstants.LEFT);
		// The indent grows by 15 px a level: level 0 starts at 20 px, level 2 at 50 px.
		button.setMargin(new Insets(0, 20 + level * 15, 0, 0));
		button.setText(getText(category));
		if (!children.isEmpty()) {
			button.setIconImage(FirstView.loadImage("arrow_to_right.png"));
		}
		// The highlight follows the filter's custom category id, not the selection saved in
		// stateModel.
		button.setSelected(id.equals(catalogModel.getContentFilter().getCustomCategoryId()));
		Dimension dimension = new Dimension(180, 30);
		button.setPreferredSize(dimension);
		button.setMinimumSize(dimension);
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only a category with children opens or closes; a leaf is just selected.
				if (!children.isEmpty()) {
					if (stateModel.isExpanded(contentType, id)) {
						stateModel.deleteExpandedState(contentType, id);
					} else {
						stateModel.saveExpandedState(contentType, id);
					}
				}
				stateModel.saveSelectedState(contentType, id);
				eventDispatcher.fireEvent(new CategorySelectEvent(CategoryTree.this, catalogModel, id));
				// Rebuilding discards this button and listener and draws the new expansion state;
				// the children list held here is never reused.
				init(catalogModel);
			}
		});
		// row++ gives rows in preorder: each category, then its expanded children beneath it.
		add(button, new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		// Collapsed children get no buttons at all rather than hidden ones.
		if (stateModel.isExpanded(contentType, id)) {
			for (Item child : children) {
				addCategory(contentType, child, categories, level + 1);
			}
		}
	}

	private String getText(Item category) {
		ItemProperty name = category.getProperty(ItemPropertyTypeEnum.NAME.getId());
		// A category without a name shows only the count, such as " (12)"; "Drama" with 12 gives
		// "Drama (12)".
		String text = name == null ? "" : name.getValue();
		Long count = getCount(category);
		if (count != null) {
			text += " (" + count + ")";
		}
		return text;
	}

	/**
	 * Only while the filter asks for counts, as the search collects them: a genre category's under
	 * its genre item id, a folder's the count of all (the online answer's, or the one the offline
	 * search leaves on the filter); none for other categories.
	 */
	private Long getCount(Item category) {
		ItemProperty type = category.getProperty(ItemPropertyTypeEnum.CATEGOTY_TYPE.getId());
		if (type == null || !catalogModel.getContentFilter().isShowFacets()) {
			return null;
		}
		// The stored integer is compared with the enum ordinal, so the stored values must follow
		// the enum's declaration order.
		if (type.getIntegerValue() == AnthologyCategoryTypeEnum.FOLDER.ordinal()) {
			Long countAll = catalogModel.getCountAll();
			// When the catalog model has no total, the filter's all-count is used.
			return countAll != null ? countAll : catalogModel.getContentFilter().getAllCount();
		}
		ItemProperty genre = category.getProperty(ItemPropertyTypeEnum.CATEGORY_GENRE_ID.getId());
		// Categories that are neither folders nor genres, and genres without a genre id, get no
		// count.
		if (type.getIntegerValue() != AnthologyCategoryTypeEnum.GENRE.ordinal() || genre == null) {
			return null;
		}
		return catalogModel.getContentCountByCategory(genre.getLongValue());
	}
}
