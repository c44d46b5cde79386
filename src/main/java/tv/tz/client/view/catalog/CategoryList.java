/*
 * Category column of the catalog: a scroll pane 200 pixels wide, wrapped for a wait indicator,
 * that holds the category tree. Each update() clears the panel, reinitialises the tree from the
 * current catalog model and adds it back to fill the cell. init() calls update() right away so the
 * tree appears without waiting for a catalog event.
 */
package tv.tz.client.view.catalog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.inject.Inject;
import javax.inject.Named;
import javax.swing.JComponent;

import org.springframework.context.annotation.Scope;

import tv.tz.client.model.catalog.CatalogModel;
import tv.tz.client.view.WaitComponentWrapper;

@Named
@Scope("prototype")
public class CategoryList extends CatalogViewScrollPane {

	private static final long serialVersionUID = 1L;

	private WaitComponentWrapper waitComponentWrapper = new WaitComponentWrapper();

	@Inject
	private CategoryTree categoryTree;

	public CategoryList() {

		waitComponentWrapper.warpComponent(scrollPane);
        setName("Panel.Black");

		// Setting the minimum size as well stops GridBagLayout from shrinking the column below 200
		// pixels wide.
		Dimension dimension = new Dimension(200, 10);
		scrollPane.setPreferredSize(dimension);
		scrollPane.setMinimumSize(dimension);

		setLayout(new GridBagLayout());
	}

	@Override
	public void init(CatalogModel catalogModel) {
		super.init(catalogModel);
		update();
	}

	@Override
	public void update() {
		// Removing everything first keeps repeated updates from stacking copies of the tree.
		removeAll();

		categoryTree.init(catalogModel);

        add(categoryTree, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		super.update();
	}

	   @Override
	   public JComponent getView() {
	      return waitComponentWrapper;
	   }
}
