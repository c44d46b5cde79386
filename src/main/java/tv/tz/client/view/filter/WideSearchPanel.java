/*
 * Builds an extended search form: a flow of filter fields for one content type above a row of
 * find, clear and close buttons. init wires the buttons and stores the find listener, which update
 * then hands to every filter field, so init should run before update. update rebuilds the fields
 * only when the content type changes, and it orders and sizes them by their display names.
 * getFilters reads the fields back as a list of tags and converts yes/no values into locale
 * entries.
 */
package tv.tz.client.view.filter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.springframework.context.annotation.Scope;

import tv.tz.catalog.LocaleId;
import tv.tz.catalog.content.filter.AbstractInfoField;
import tv.tz.catalog.content.filter.AbstractTypeInterface;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.client.view.AbstractViewPanel;
import tv.tz.client.view.PTSansFont;
import tv.tz.tools.AnthologyTools;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.type.ItemPropertyType;
import tv.tzf.anthology.type.PropertyTypeEnum;

@Named
@Scope("prototype")
public class WideSearchPanel extends AbstractViewPanel {

	private JPanel panelForFilters;

	private ContentTypeEnum contentType;

	private Font textFont;

	/**
	 * These lists are matched against each field's getNameField value. update gives 175 pixels to
	 * twoThirdsWidth names, 135 to halfWidth and 93 to thirdWidth, checked in that order, and a
	 * null width to every other field.
	 */
	private List<String> halfWidth = Arrays.asList(RelationshipTypeEnum.AUDIO_QUALITY.getNameRu(),
			RelationshipTypeEnum.VIDEO_QUALITY.getNameRu(), RelationshipTypeEnum.AUDIO_FILE_FORMAT.getNameRu());

	private List<String> thirdWidth = Arrays.asList(ItemPropertyTypeEnum.SEASON.getNameRu(),
			ItemPropertyTypeEnum.YEAR.getNameRu(), 
			ItemPropertyTypeEnum.VIDEO_3D.getNameRu()
			);

	private List<String> twoThirdsWidth = Arrays.asList(RelationshipTypeEnum.VIDEO_3D_FORMAT.getNameRu(),
			RelationshipTypeEnum.VIDEO_3D_PERSPECTIVE_ORDER.getNameRu(),RelationshipTypeEnum.STUDIO.getNameRu(),RelationshipTypeEnum.DIRECTOR.getNameRu());

	/**
	 * Kept so that update can pass it to each filter field it creates; it is null until init runs.
	 */
	private ActionListener findListener;

	/**
	 * Fields with these names are placed before all other fields, in this order.
	 */
	private List<String> orderList = Arrays.asList(ItemPropertyTypeEnum.NAME.getNameRu(),
			RelationshipTypeEnum.PERFORMER.getNameRu(), RelationshipTypeEnum.WRITER.getNameRu(),
			ItemPropertyTypeEnum.YEAR.getNameRu(), ItemPropertyTypeEnum.SEASON.getNameRu(),
			RelationshipTypeEnum.ACTOR.getNameRu(), RelationshipTypeEnum.DIRECTOR.getNameRu());

	public WideSearchPanel() {
		setPreferredSize(new Dimension(10, 110));
		setLayout(new GridBagLayout());

		textFont = PTSansFont.REGULAR.getFont(13);

		panelForFilters = new JPanel();
		panelForFilters.setLayout(new FlowLayout(FlowLayout.LEFT, 30, 10));

		// Filters sit in row 0 and take all spare space; the buttons go in row 1 at the
		// bottom-right corner.
		add(panelForFilters, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
	}

	public void init(ActionListener findListener, ActionListener closeListener) {
		this.findListener = findListener;
		super.init();

		final Dimension buttonDimension = new Dimension(80, 24);

		JButton findButton = new JButton("Найти");
		findButton.setName("Button.Green");
		findButton.setFont(textFont);
		findButton.addActionListener(findListener);
		findButton.setPreferredSize(buttonDimension);

		JButton cleanButton = new JButton("Очистить");
		cleanButton.setName("Button.Black");
		cleanButton.setFont(textFont);
		cleanButton.setPreferredSize(buttonDimension);
		// Clear empties every filter field and then runs the find listener with the same event, so
		// the results refresh without the filters.
		cleanButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				clearFilters();
				findListener.actionPerformed(e);
			}
		});

		JButton closeButton = new JButton("Закрыть");
		closeButton.setName("Button.Black");
		closeButton.setFont(textFont);
		closeButton.setPreferredSize(buttonDimension);
		closeButton.addActionListener(closeListener);

		JPanel buttonsPanel = new JPanel();
		buttonsPanel.setPreferredSize(new Dimension(258, 24));
		buttonsPanel.setMinimumSize(new Dimension(258, 24));
		buttonsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 6, 0));
		buttonsPanel.add(findButton);
		buttonsPanel.add(cleanButton);
		buttonsPanel.add(closeButton);

		add(buttonsPanel, new GridBagConstraints(0, 1, 1, 1, 0.1, 0.1, GridBagConstraints.LAST_LINE_END,
				GridBagConstraints.NONE, new Insets(0, 0, 10, 30), 0, 0));
	}

	public void clearFilters() {
		// Only TagFilterSearch children are cleared, and no search is run here, unlike with the
		// clear button.
		for (Component comp : panelForFilters.getComponents()) {
			if (comp instanceof TagFilterSearch) {
				((TagFilterSearch) comp).clear();
			}
		}
	}

	public void update(ContentTypeEnum contentType) {
		// For the same content type the method returns at once, which keeps whatever the user
		// typed into the existing fields.
		if (this.contentType != contentType) {
			this.contentType = contentType;
			panelForFilters.removeAll();

			Map<Long, String> tagNamesById = new HashMap<>();
			List<AbstractInfoField> contentFields = typeModel.getContentFields(contentType);
			ArrayList<AbstractInfoField> tagTypes = new ArrayList<>();
			if (contentFields != null) {
				tagTypes.addAll(contentFields);
			}
			if (tagTypes != null) {
				// Fields are sorted by the ordinal of their tag class, then by property type id;
				// this is the base order for fields not named in orderList.
				Collections.sort(tagTypes, new Comparator<AbstractInfoField>() {
					@Override
					public int compare(AbstractInfoField o1, AbstractInfoField o2) {
						Integer ordinal1 = o1.getPropertyType().getTagClass().ordinal();
						Integer ordinal2 = o2.getPropertyType().getTagClass().ordinal();
						int compareTo = ordinal1.compareTo(ordinal2);
						if (compareTo == 0) {
							return o1.getPropertyType().getId()
									.compareTo(o2.getPropertyType().getId());
						} else {
							return compareTo;
						}
					}
				});
				// Fields named in orderList go first, and a name matched by several fields adds
				// all of them in sorted order. The remaining fields follow in sorted order, and
				// the contains check relies on equals of the field objects.
				ArrayList<AbstractInfoField> sortedTagTypes = new ArrayList<>();
				for (String sortName : orderList) {
					for (AbstractInfoField tagType : tagTypes) {
						if (tagType.getNameField().equals(sortName)) {
							sortedTagTypes.add(tagType);
						}
					}
				}
				for (AbstractInfoField tagType : tagTypes) {
					if (!sortedTagTypes.contains(tagType)) {
						sortedTagTypes.add(tagType);
					}
				}
				// Only filterable fields get a component. A field is skipped when a field with the
				// same property type id and the same type name was already added; the map keeps
				// only the last type name for each id.
				for (AbstractInfoField tagType : sortedTagTypes) {
					if (tagType.isFiltrable()) {
						boolean isAlready = false;
						Long key = tagType.getPropertyType().getId();
						String name = tagType.getType().name();
						String nameField = tagType.getNameField();
						if (tagNamesById.containsKey(key)) {
							String nameFromMap = tagNamesById.get(key);
							if (name.equals(nameFromMap)) {
								isAlready = true;
							}
						}
						if (!isAlready) {
							Integer widthField = null;
							if (twoThirdsWidth.contains(nameField)) {
								widthField = 175;
							} else if (halfWidth.contains(nameField)) {
								widthField = 135;
							} else if (thirdWidth.contains(nameField)) {
								widthField = 93;
							}
							// Boolean item properties get their value set from
							// AnthologyTools.getBooleanValueSet(), and getFilters later reads the
							// first entry of that set.
							AbstractTypeInterface propertyType = tagType.getPropertyType();
							if (propertyType instanceof ItemPropertyType
									&& ((ItemPropertyType) propertyType).getType().equals(PropertyTypeEnum.BOOLEAN)) {
								tagType.setValueSet(AnthologyTools.getBooleanValueSet());
							}
							// 3D format and perspective order fields get a number range of 1 to
							// 99.
							if (tagType.getNameField().equals(RelationshipTypeEnum.VIDEO_3D_FORMAT.getNameRu())
									|| tagType.getNameField().equals(RelationshipTypeEnum.VIDEO_3D_PERSPECTIVE_ORDER.getNameRu())) {
								tagType.getPropertyType().setMinNumber(1);
								tagType.getPropertyType().setMaxNumber(99);
							}
							TagFilterSearch comp = null;
							// The genre field uses TagFilterSearchGenres, the only component here
							// that also receives the content type.
							if (tagType.getNameField().equals(RelationshipTypeEnum.MOVIE_GENRE.getNameRu())) {
								comp = new TagFilterSearchGenres(mainView, tagType, contentType, widthField,
										findListener);
							} else {
								comp = new TagFilterSearch(mainView, tagType, widthField, findListener);
							}

							panelForFilters.add(comp);
							tagType.getType().name();

							// Records this id with its type name for the duplicate check above.
							tagNamesById.put(key, name);
						}
					}
				}
			}
			// The panel is laid out again and redrawn so that the new set of fields appears.
			validate();
			repaint();
		}
	}

	public List<AbstractInfoField> getFilters() {
		List<AbstractInfoField> list = new LinkedList<>();

		// Tags come back in panel order; components other than TagFilterSearch, and null tags, are
		// skipped.
		for (Component comp : panelForFilters.getComponents()) {
			if (comp instanceof TagFilterSearch) {
				TagFilterSearch filter = (TagFilterSearch) comp;

				AbstractInfoField tag = filter.getTag();

				if (tag != null) {
					AbstractTypeInterface propertyType = tag.getPropertyType();
					// For a boolean property the value set becomes a locale array. The entry at
					// LocaleId.DEFAULT_LOCALE is "true" when the first value equals "да" ignoring
					// case, and "false" for any other first value. The value set is then set to
					// null even when it was empty. All of these changes are made on the tag object
					// returned by getTag, before it is added to the list.
					if (propertyType instanceof ItemPropertyType
							&& ((ItemPropertyType) propertyType).getType().equals(PropertyTypeEnum.BOOLEAN)) {
						String[] locales = new String[LocaleId.values().length];
						List<String> valueSet = tag.getValueSet();
						if (valueSet != null && !valueSet.isEmpty()) {
							locales[LocaleId.DEFAULT_LOCALE] = String.valueOf(valueSet.get(0).equalsIgnoreCase("да"));
							tag.setLocales(locales);
						}
						tag.setValueSet(null);
					}
					list.add(tag);
				}
			}
		}

		return list;
	}

}
