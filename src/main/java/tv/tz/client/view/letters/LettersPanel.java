/*
 * Lays out the letters screen: a filter bar across the top and, below it, the category list,
 * letter list and description side by side in one GridBag row. Injected children exist only after
 * construction, so init() first runs each child's init() and then adds it. Finally update()
 * refreshes only the filter panel, and the parent's listeners rerun it after each model change.
 */
package tv.tz.client.view.letters;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.Scope;

import tv.tz.client.model.Model;
import tv.tz.client.view.filter.LetterFilterPanel;

@Named
@Scope(value = BeanDefinition.SCOPE_PROTOTYPE)
public class LettersPanel extends LettersViewPanel
{

	private static final long serialVersionUID = 1L;

	@Inject
	private LetterFilterPanel filterPanel;

	@Inject
	private LetterCategoryList categoryList;

	@Inject
	private LetterList lettersList;

	@Inject
	private LetterDescription description;

	@Inject
	protected Model model;

	public LettersPanel()
	{
		GridBagLayout layout = new GridBagLayout();
		setLayout(layout);
	}

	@Override
	public void init()
	{
		super.init();

		filterPanel.init();
		// A gridwidth of 0 is GridBagConstraints.REMAINDER, so the filter spans every column.
		add(filterPanel, new GridBagConstraints(0, 0, 0, 1, 1.0, 0.0,
				GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		categoryList.init();
		add(categoryList.getView(), new GridBagConstraints(0, 1, 1, 1, 0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 100));

		lettersList.init();
		// The letter list itself is added, while the other two children add their getView()
		// component.
		add(lettersList, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 851, 100));

		description.init();
		add(description.getView(), new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 1000, 100));

		update();

	}

	@Override
	protected void update()
	{
		filterPanel.updateFilterPanel();
	}

}
