/*
 * Shows an undecorated pop-up tree of genre check boxes for one content type. The constructor lays
 * out a scroll pane and an OK button, fetches the anthology model and then calls build. build
 * picks root genres and calls buildTree recursively to attach child genres, each node sorted by
 * weight and pre-checked when its name appears in the given selection text. The tree's callback
 * toggles the OK button, and callers read the checked names through getSelectedValues.
 */
package tv.tz.client.view.catalog.tree;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;

import tv.tz.catalog.content.model.AnthologyCategoryTypeEnum;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.client.PlatformProvider;
import tv.tz.client.anthology.ClientAnthologyModel;
import tv.tz.client.view.DialogListener;
import tv.tz.client.view.PTSansFont;
import tv.tz.util.AplicationContextHolder;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.data.Relationship;

public class TreeElementGenres extends JDialog {

	private static final long serialVersionUID = -7459819060735535602L;
	private TreeCheckBox tree;
	private JPanel rootPanel;
	private JButton buttonOk;
	private ContentTypeEnum contentType;
	private ClientAnthologyModel anthologyModel;
	/**
	 * Raw text of earlier choices; isSelected only searches it and never splits it.
	 */
	private String selectedValues;

	public TreeElementGenres(final Window parent,
			ContentTypeEnum contentTypeEnum, String selectedValues,
			int minNumber, int maxNumber, final DialogListener dialogListener) {
		super(parent);
		contentType = contentTypeEnum;
		this.selectedValues = selectedValues;

		setUndecorated(true);
		setResizable(false);
		setSize(300, 300);
		setModal(false);

		SwingUtilities.getWindowAncestor(parent);
		// Losing focus, pressing Escape or clicking OK all hide the dialog rather than dispose it,
		// so the same instance can be shown again.
		addWindowFocusListener(new WindowAdapter() {
			@Override
			public void windowLostFocus(WindowEvent arg0) {
				setVisible(false);
			}
		});
		rootPanel = new JPanel();
		rootPanel.setName("Panel.PanelChoice");
		rootPanel.setLayout(new GridBagLayout());
		setContentPane(rootPanel);
		PlatformProvider.getCurrentPlatform().setPaneOpacity(this);
		PlatformProvider.getCurrentPlatform().setWindowOpacity(this);

		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		ActionListener actionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				setVisible(false);
			}
		};
		getRootPane().registerKeyboardAction(actionListener, stroke,
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		PlatformProvider.getCurrentPlatform().setDraggableProperty(getRootPane());
		
		JPanel emptyPanel = new JPanel();
		emptyPanel.setLayout(new GridBagLayout());
		
		JScrollPane scrollPane = new JScrollPane(emptyPanel,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		scrollPane.getVerticalScrollBar().setName("ScrollBar.White");
		scrollPane.getHorizontalScrollBar().setName(
				"ScrollBar.White.Horizontal");
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		rootPanel.add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1, 1,
				GridBagConstraints.NORTH, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 0), 0, 0));
		
		buttonOk = new JButton("OK");
		// The starting state follows whether any earlier choice was passed in; after that the tree
		// callback alone enables or disables OK.
		buttonOk.setEnabled(selectedValues != null && !selectedValues.isEmpty());

		buttonOk.setName("Button.Green");
		buttonOk.setFont(PTSansFont.REGULAR.getFont(14));
		rootPanel.add(buttonOk, new GridBagConstraints(0, 1, 1, 1, 1, 0,
				GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL,
				new Insets(0, 10, 5, 10), 0, 0));
		buttonOk.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The listener runs before the dialog hides, so it can still read
				// getSelectedValues while the tree is intact.
				dialogListener.clickButton1();
				TreeElementGenres.this.setVisible(false);
			}
		});

		// minNumber and maxNumber go straight to TreeCheckBox, and its boolean event sets whether
		// OK can be pressed.
		tree = new TreeCheckBox(minNumber, maxNumber,
				new TreeChekBoxListener() {

					@Override
					public void fireEvent(boolean value) {
						
						buttonOk.setEnabled(value);
					}
				}) {

			private static final long serialVersionUID = 3256559414229396242L;

			@Override
			public String convertValueToText(Object value, boolean sel,
					boolean expanded, boolean leaf, int row, boolean hasFocus) {
				// Nodes holding an Item show the item's NAME property; any other node falls back
				// to toString.
				if (!(value instanceof MainDefaultMutableTreeNode))
					return value.toString();
				MainDefaultMutableTreeNode node = (MainDefaultMutableTreeNode) value;
				if (!(node.getData() instanceof Item))
					return value.toString();
				Item item = (Item) node.getData();
				ItemProperty nameProperty = item
						.getProperty(ItemPropertyTypeEnum.NAME.getId());
				return nameProperty.getValue();
			}

		};
		tree.setName("Tree.Genres");
		emptyPanel.add(tree, new GridBagConstraints(0, 0, 1, 1, 1, 1,
				GridBagConstraints.NORTH, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));

		// This must be set before build(), which reads categories and relationships from it.
		anthologyModel = AplicationContextHolder
				.getBean(ClientAnthologyModel.class);

		build();
	}

	/**
	 * Only selected values that are Item instances contribute; anything else is skipped. Each kept
	 * item adds its NAME property, in the order the tree returns them.
	 */
	public List<String> getSelectedValues() {
		ArrayList<String> res = new ArrayList<String>();

		for (Object value : tree.getSelectedValues()) {
			if (value instanceof Item) {

				Item item = (Item) value;
				ItemProperty property = item.getProperty(ItemPropertyTypeEnum.NAME
						.getId());
				res.add(property.getValue());
			}
		}

		return res;
	}

	/**
	 * Keeps only genre categories and treats a genre as a root unless one of its CATEGORY_GEN_SPEC
	 * relationships has a different from-item that is also a genre. Each root then grows its
	 * subtree through buildTree.
	 */
	private void build() {
		List<Item> categories = anthologyModel.getCategoryItems(contentType);
		// Sorting before filtering keeps root genres in ascending weight order.
		Collections.sort(categories, getComparator());

		List<Item> rootElements = new ArrayList<Item>();
		for (Item category : categories) {
			if (!isGenre(category))
				continue;
			boolean root = true;
			Collection<Relationship> byType = anthologyModel.getRelationships()
					.getByTypeAndItem(category,
							RelationshipTypeEnum.CATEGORY_GEN_SPEC.getId());
			for (Relationship relationship : byType) {
				if ((category.getId().longValue() != relationship
						.getFromItemId().longValue())
						&& (isGenre(relationship.getFromItem()))) {
					root = false;
					break;
				}
			}
			if (root) {
				rootElements.add(category);
			}
		}

		DefaultTreeModel model = (DefaultTreeModel) tree.getModel();

		// A plain labelled node with no Item data, so convertValueToText shows its own text.
		MainDefaultMutableTreeNode rootNode = new MainDefaultMutableTreeNode("Жанры");
		model.setRoot(rootNode);

		for (Item item : rootElements) {
			MainDefaultMutableTreeNode category = createNode(item);
			buildTree(category);
			rootNode.add(category);
		}
		// Children were added to the nodes directly rather than through the model, so the reload
		// is what makes the tree show them.
		model.reload(rootNode);
	}

	/**
	 * The check box starts checked when isSelected finds the item's name in the earlier selection,
	 * and the Item is stored as node data for later lookup.
	 */
	private MainDefaultMutableTreeNode createNode(Item item) {
		ItemProperty property = item.getProperty(ItemPropertyTypeEnum.NAME
				.getId());
		TreeNodeCheckBox checkBox = new TreeNodeCheckBox(property.getValue(),
				isSelected(property.getValue()));
		MainDefaultMutableTreeNode category = new MainDefaultMutableTreeNode(checkBox);
		category.setData(item);
		return category;
	}

	/**
	 * Matches the name as a whole word. An occurrence counts only if the nearest non-whitespace
	 * character on each side is missing or is not a letter or digit. For example, with "Drama,
	 * Comedy", "Drama" matches at 0 because nothing comes before it and a comma follows it. "Com"
	 * fails because the next character 'e' is a letter.
	 */
	private boolean isSelected(String name) {
		if (selectedValues == null || name == null || name.isEmpty())
			return false;
		int index = selectedValues.indexOf(name);
		while (index >= 0) {
			int before = index - 1;
			while (before >= 0 && Character.isWhitespace(selectedValues.charAt(before)))
				before--;
			int after = index + name.length();
			while (after < selectedValues.length()
					&& Character.isWhitespace(selectedValues.charAt(after)))
				after++;
			if ((before < 0 || !Character.isLetterOrDigit(selectedValues.charAt(before)))
					&& (after >= selectedValues.length()
							|| !Character.isLetterOrDigit(selectedValues.charAt(after))))
				return true;
			// The search restarts one character further on, so overlapping occurrences are still
			// tested.
			index = selectedValues.indexOf(name, index + 1);
		}
		return false;
	}

	/**
	 * Returns false when the category has no type property. Otherwise the property's integer value
	 * is used as an index into AnthologyCategoryTypeEnum.values(), and the method returns true
	 * only for GENRE.
	 */
	private boolean isGenre(Item category) {
		ItemProperty typeProperty = category
				.getProperty(ItemPropertyTypeEnum.CATEGOTY_TYPE.getId());
		if (typeProperty == null)
			return false;
		AnthologyCategoryTypeEnum categoryType = AnthologyCategoryTypeEnum
				.values()[typeProperty.getIntegerValue()];
		if (!(AnthologyCategoryTypeEnum.GENRE == categoryType))
			return false;
		return true;
	}

	/**
	 * Children are the to-items of this item's CATEGORY_GEN_SPEC relationships that are genres,
	 * sorted by weight. Each child is filled in recursively before it is attached.
	 */
	private void buildTree(MainDefaultMutableTreeNode root) {
		Item item = (Item) root.getData();
		if (item == null)
			return;
		Collection<Relationship> relationships = anthologyModel
				.getRelationships().getByTypeAndItem(item,
						RelationshipTypeEnum.CATEGORY_GEN_SPEC.getId());
		if (relationships.isEmpty())
			return;
		List<Item> list = new ArrayList<Item>();
		for (Relationship relationship : relationships) {
			// Skips relationships that point back to this item, so the item never lists itself as
			// its own child.
			if (relationship.getToItemId().equals(item.getId()))
				continue;
			Long toItemId = relationship.getToItemId();
			Item byId = anthologyModel.getItems().getById(toItemId);
			if (isGenre(byId)) {
				list.add(byId);
			}
		}
		Collections.sort(list, getComparator());
		for (Item i : list) {
			MainDefaultMutableTreeNode newNode = createNode(i);
			buildTree(newNode);
			root.add(newNode);
		}
	}

	/**
	 * Orders by weight ascending, with a null weight counted as 0. Collections.sort is stable, so
	 * items with equal weights keep the model's order.
	 */
	private Comparator<Item> getComparator() {
		Comparator<Item> comparator = new Comparator<Item>() {

			@Override
			public int compare(Item o1, Item o2) {
				Integer weight1 = o1.getWeight() == null ? 0 : o1.getWeight().intValue();
				Integer weight2 = o2.getWeight() == null ? 0 : o2.getWeight().intValue();
				return weight1.compareTo(weight2);
			}
		};
		return comparator;
	}

}
