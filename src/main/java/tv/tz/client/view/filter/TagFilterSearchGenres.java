/*
 * Genre variant of the tag filter search that swaps the flat check-box popup for a genre tree
 * dialog. The superclass opens it only in value-list mode. Each click builds a new tree for the
 * stored content type, seeded with the field's current text. On confirm, the tree's selection
 * replaces the chosen list and is shown comma-joined. Every button callback drops the tree
 * reference.
 */
package tv.tz.client.view.filter;

import java.awt.Insets;
import java.awt.event.ActionListener;

import tv.tz.catalog.content.filter.AbstractInfoField;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.client.MainView;
import tv.tz.client.view.DialogListener;
import tv.tz.client.view.catalog.tree.TreeElementGenres;
import tv.tz.util.Utils;

public class TagFilterSearchGenres extends TagFilterSearch {

	private static final long serialVersionUID = 162981214206353726L;

	private ContentTypeEnum contentType;
	private TreeElementGenres treeElementGenres;

	public TagFilterSearchGenres(MainView mainView, AbstractInfoField tagType, ContentTypeEnum contentType, Integer widthField, ActionListener actionListener) {
		super(mainView, tagType, widthField, actionListener);
		// contentType is assigned after the superclass constructor has run. This is fine because
		// openChoice is reached only from a later mouse press.
		this.contentType = contentType;
	}

	@Override
	protected void openChoice(int x, int y) {
		int minNumber = this.tagType.getMinNumber();
		int maxNumber = this.tagType.getMaxNumber();
		// The field's current text is passed in as it stands, whether that is a joined selection
		// or the placeholder. The tag type's min and max counts go to the tree, as they do for the
		// flat popup.
		this.treeElementGenres = new TreeElementGenres(this.mainView, this.contentType, this.textField.getText(), minNumber, maxNumber, new DialogListener() {

				@Override
				public void clickButton3() {
					TagFilterSearchGenres.this.treeElementGenres = null;
				}

				@Override
				public void clickButton2() {
					TagFilterSearchGenres.this.treeElementGenres = null;
				}

				@Override
				public void clickButton1() {
					// The chosen list is replaced with the tree's selection rather than filled in
					// place, so getTag returns the new list afterwards.
					TagFilterSearchGenres.this.valueSetChosen = TagFilterSearchGenres.this.treeElementGenres.getSelectedValues();
					int size = TagFilterSearchGenres.this.valueSetChosen.size();
					if (size >= 1) {
						TagFilterSearchGenres.this.textField.setMargin(new Insets(3, 10, 2, 10));
						TagFilterSearchGenres.this.textField.setText(Utils.join(TagFilterSearchGenres.this.valueSetChosen, ", "));
						TagFilterSearchGenres.this.textField.setFont(TagFilterSearchGenres.this.font);
						TagFilterSearchGenres.this.closeSearchButton.setVisible(true);
						TagFilterSearchGenres.this.closeSearchButton.setEnabled(true);
					} else {
						TagFilterSearchGenres.this.textField.setText("");
						TagFilterSearchGenres.this.closeSearchButton.setVisible(false);
						TagFilterSearchGenres.this.closeSearchButton.setEnabled(false);
					}
					TagFilterSearchGenres.this.treeElementGenres = null;
				}
			});
		int xOnScreen = x;
		int yOnScreen = y;
		// The tree opens at the click point at a fixed 300×300, with no clamping to the screen
		// edges.
		int width = 300;
		int height = 300;
		this.treeElementGenres.setBounds(xOnScreen, yOnScreen, width, height);
		this.treeElementGenres.setVisible(true);
	}
}
