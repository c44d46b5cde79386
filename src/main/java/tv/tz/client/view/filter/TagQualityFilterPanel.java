/*
 * Shows a row of preference icons for the current content type, one per quality field, and opens a
 * quality-choice dialog when an icon is pressed. init must run before update, because update adds
 * the caption label that init creates. update rebuilds the whole row from the model on every call
 * and sorts the fields by id. It picks each icon through getImageIcon, which shows a highlighted
 * variant for a field with a partial selection.
 */
package tv.tz.client.view.filter;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.springframework.context.annotation.Scope;

import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.client.ClientContentFilter;
import tv.tz.client.MainView;
import tv.tz.client.content.filter.preferred.PreferredInfoField;
import tv.tz.client.model.Model;
import tv.tz.client.view.AbstractViewPanel;
import tv.tz.client.view.FirstView;
import tv.tz.client.view.HelvFont;
import tv.tz.client.view.MainMenuItem;
import tv.tzf.anthology.type.RelationshipTypeConstraint;

@Named
@Scope("prototype")
public class TagQualityFilterPanel extends AbstractViewPanel {

	private static final long serialVersionUID = 1L;

	private ContentTypeEnum contentType;
	
	@Inject
	private MainView mainView;
	
	@Inject
	private Model model;

	private JLabel labelName;

	private FilterPanelListener listener;

	/**
	 * Preferred, current and minimum size are all fixed at 630 by 26, which matches the 26-pixel
	 * height given to the caption label.
	 */
	public TagQualityFilterPanel() {
		Dimension dimension = new Dimension(630, 26);
		setPreferredSize(dimension);
		setSize(dimension);
		setMinimumSize(dimension);
	}

	public void init(FilterPanelListener filterPanelListener) {
		this.listener = filterPanelListener;

		super.init();

		// A left-aligned flow with a 7-pixel horizontal gap and no vertical gap keeps the caption
		// and icons on one line.
		setLayout(new FlowLayout(FlowLayout.LEFT, 7, 0));

		labelName = new JLabel();
		labelName.setFont(HelvFont.NORMAL.getFont(11));
		labelName.setName("Label.GreyDarkText");
		labelName.setPreferredSize(new Dimension(80, 26));

	}

	protected void update(ClientContentFilter contentFilter) {
		// All children are removed first so that repeated calls replace the row instead of
		// appending to it; the caption label is added back below.
		removeAll();

		this.contentType = contentFilter.getContentType();
		labelName.setText("Предпочтения");

		Collection<PreferredInfoField> values = model.getQualityMap().values(contentType);
		List<PreferredInfoField> sorted = new ArrayList<>(values);
		// Sorting by id fixes the left-to-right icon order, whatever order the map returns its
		// values in.
		Collections.sort(sorted, new Comparator<PreferredInfoField>() {
			@Override
			public int compare(PreferredInfoField o1, PreferredInfoField o2) {
				return o1.getId().compareTo(o2.getId());
			}
		});

		if (sorted != null) {
			add(labelName);

			for (PreferredInfoField prefField : sorted) {
				Icon imageIcon = null;

				imageIcon = getImageIcon(prefField);

				// A field whose image cannot be loaded gets no label, so it cannot be clicked.
				if (imageIcon != null) {
					JLabel qualityLabel = new JLabel();
					qualityLabel.setIcon(imageIcon);
					add(qualityLabel);

					final PreferredInfoField tag = prefField;
					qualityLabel.addMouseListener(new MouseAdapter() {
						@Override
						public void mousePressed(MouseEvent e) {
							if (tag != null) {
								openChooseQualityDialog(e, tag);
							}
						}
					});
				}
			}
		}

		super.update();
	}

	/**
	 * The dialog gets the catalog of the current menu item, offline or online; for any other menu
	 * item a press does nothing.
	 */
	protected void openChooseQualityDialog(MouseEvent e, PreferredInfoField infoField) {
		MainMenuItem currentMenuItem = model.getCurrentMenuItem();
		if (MainMenuItem.OFFLINE_CATALOG == currentMenuItem) {
			mainView.showQualityDialog(model.getOfflineCatalog(), infoField, e, contentType);
		} else if (MainMenuItem.ONLINE_CATALOG == currentMenuItem) {
			mainView.showQualityDialog(model.getOnlineCatalog(), infoField, e, contentType);
		}
	}

	/**
	 * The property type is cast to RelationshipTypeConstraint, so a field with any other property
	 * type throws ClassCastException here. Example: an enabled field with 3 entries in its value
	 * set and 2 selected gives name + "_filter_blue.png"; with all 3 selected, or when the field
	 * is disabled, it gives name + "_filter.png". Null is returned when no image loads.
	 */
	protected Icon getImageIcon(PreferredInfoField prefField) {
		Image image = null;
		RelationshipTypeConstraint relConstraint = (RelationshipTypeConstraint) prefField.getPropertyType();
		String name = relConstraint.getRelationshipType().getName();
		boolean chosen = prefField.getIsEnabled();
		List<Long> selectedValues = prefField.getSelectedValues();
		List<String> valueSet = prefField.getValueSet();
		if (selectedValues.size() != valueSet.size() && chosen) {
			image = FirstView.loadImage(name + "_filter_blue.png");
		} else {
			image = FirstView.loadImage(name + "_filter.png");
		}
		if (image != null) {
			return new ImageIcon(image);
		}

		return null;
	}
}
