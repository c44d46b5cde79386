/*
 * Adds extra buttons to the inherited content description panel and shows no recommended panels.
 * The find-in-catalog button is always added; the find-in-collection button is added only when
 * haveDownloads() reports true.
 */
package tv.tz.client.view.catalog;

import java.util.LinkedList;
import java.util.List;

import javax.inject.Named;
import javax.swing.JButton;

import org.springframework.context.annotation.Scope;

import tv.tzf.anthology.data.Item;

@Named
@Scope("prototype")
public class SubscribedContentDescription extends ContentDescription {

	private static final long serialVersionUID = 2712393156604069214L;

	public SubscribedContentDescription() {
		super();
	}

	@Override
	protected List<JButton> getAdditionalButtons() {
		// The list order is the order the base class receives the buttons, so the catalog button
		// always comes before the collection button.
		List<JButton> valueSet = new LinkedList<JButton>();
		valueSet.add(createFindInCatalogButton());
		if (haveDownloads())
			valueSet.add(createFindInCollectionButton());
		return valueSet;
	}

	/**
	 * The body is empty, so recommendations passed in are ignored.
	 */
	@Override
	protected void showRecommendedPanels(int widthMainBoxPanel, List<Item> recommendations) {
	}

}
