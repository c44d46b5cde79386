/*
 * Shows a row of toggle buttons, one per non-hidden content type in sortId order, optionally led
 * by an all-types button whose data is null. Clicks go to the overridable onContentTypeSelect.
 * getSelectedContentType and the two update methods read or set selection through each button's
 * data. setEventDispatcher has to be called before init if buttons should follow
 * SubscriptionInfoEvent facet counts, because listeners are registered only while buttons are
 * created. initInCenter instead places the buttons on one centered grid row and reports double
 * clicks through onDoubleClick.
 */
package tv.tz.client.view.filter;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventListener;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.SubscriptionInfoEvent;
import tv.tz.client.view.HelvFont;
import tv.tz.client.view.MyToggleButton;
import tv.tz.client.view.PTSansFont;

public class ContentTypeSelector extends JPanel {

	private static final long serialVersionUID = -9092875468562572501L;

	/**
	 * Holds every button made by either creation path, in creation order; used to keep a single
	 * selection and to find the selected type.
	 */
	private List<MyToggleButton> contentTypeButtons = new LinkedList<MyToggleButton>();
	/**
	 * Optional; read only while buttons are created.
	 */
	private EventDispatcher eventDispatcher;

	/**
	 * A null caption omits the all-types button, and showTVOnline false skips IPTV.
	 */
	public void init(String allTypesCaption, boolean showTVOnline) {
		setLayout(new FlowLayout(FlowLayout.LEFT, 1, 2));
		if (allTypesCaption != null) {
			createFilterButton(null, allTypesCaption);
		}

		for (ContentTypeEnum contentType : makeSortList()) {

			if (ContentTypeEnum.IPTV == contentType && !showTVOnline) {
				continue;
			}

			createFilterButton(contentType, null);
		}

	}


	public void init(ContentTypeEnum contentType) {
		setLayout(new FlowLayout(FlowLayout.LEFT, 1, 2));
		createFilterButton(contentType, null);
	}	
	
	/**
	 * Типы контента, отсортированные по sortId
	 */
	private List<ContentTypeEnum> makeSortList() {
		final List<ContentTypeEnum> sortList = new LinkedList<ContentTypeEnum>();
		for (ContentTypeEnum contType : ContentTypeEnum.values()) {
			sortList.add(contType);
		}
		// Sorts ascending by getSortId. Collections.sort is stable, so types with equal sortIds
		// keep the declaration order of values().
		Collections.sort(sortList, new Comparator<ContentTypeEnum>() {
			@Override
			public int compare(ContentTypeEnum o1, ContentTypeEnum o2) {
				int c1 = o1.getSortId();
				int c2 = o2.getSortId();

				if (c1 < c2) {
					return -1;
				} else if (c1 > c2) {
					return 1;
				}
				return 0;
			}

		});
		return sortList;
	}

	/**
	 * A null type creates the all-types button from allTypesCaption; a hidden type returns before
	 * anything is added or registered.
	 */
	private void createFilterButton(final ContentTypeEnum type, String allTypesCaption) {
		final MyToggleButton myButton;

		if (type == null) {
			myButton = new MyToggleButton(allTypesCaption);
		} else {
			if (type.isHiden()) {
				return;
			}
			myButton = new MyToggleButton(type.getName());
		}

		myButton.setName("Button.Down");
		myButton.setFont(PTSansFont.REGULAR.getFont(13));

		myButton.setData(type);
		contentTypeButtons.add(myButton);
		add(myButton);
		myButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Selects the clicked button and clears every other one, so one button stays
				// selected even when the clicked one was already on.
				for (MyToggleButton bb : contentTypeButtons) {
					bb.getModel().setSelected(bb == myButton);
				}

				ContentTypeEnum contFilter = (ContentTypeEnum) myButton.getData();
				onContentTypeSelect(contFilter);
			}
		});

		// One SubscriptionInfoEvent listener is added per created button, and each listener
		// relabels every button in contentTypeButtons.
		myButton.setVisible(true);
		// EventDispatcher может остаться null, если не инициализировать
		if (eventDispatcher != null)
			eventDispatcher.addListener(SubscriptionInfoEvent.class, new AppEventListener() {
				@Override
				public void handleAppEvent(AppEvent appEvent) {
					SubscriptionInfoEvent evt = (SubscriptionInfoEvent) appEvent;
					Map<Integer, Long> facets = evt.getContentTypeFacets();
					for (MyToggleButton bb : contentTypeButtons) {
						String f = "";
						ContentTypeEnum ctype = (ContentTypeEnum) bb.getData();
						if (facets != null) {
							// Facet keys are content-type ordinals: a type with ordinal 2 and
							// count 15 is labelled with its name plus " (15)", and a missing key
							// leaves the bare name.
							Long sc = facets.get(ctype.ordinal());
							if (sc != null) {
								f = " (" + String.valueOf(sc) + ")";
							}
						}
						String label = ctype.getName()+f;
						bb.setText(label);
					}

				}
			});
	}

	/**
	 * Returns the data of the first selected button in creation order; null means either nothing
	 * is selected or the all-types button is.
	 */
	public ContentTypeEnum getSelectedContentType() {
		for (MyToggleButton bb : contentTypeButtons) {
			if (bb.getModel().isSelected()) {
				ContentTypeEnum ctype = (ContentTypeEnum) bb.getData();
				return ctype;
			}
		}
		return null;
	}

	public void update(ContentTypeEnum contFilter, String searchString) {
		for (Component comp : getComponents()) {
			// Every child is cast to MyToggleButton. Buttons with enum or null data are selected
			// only when their data equals contFilter, so a null contFilter selects the all-types
			// button.
			MyToggleButton button = (MyToggleButton) comp;
			Object data = button.getData();
			if (data instanceof ContentTypeEnum || data == null) {
				button.getModel().setSelected(data == contFilter);
				button.setVisible(true);
			} else if (data instanceof String) {
				// A button holding String data is selected whenever a search string is given.
				button.getModel().setSelected(searchString != null);
			}
		}
	}

	/**
	 * Кликнули по кнопке мыши
	 * 
	 * @param type
	 *            - тип контента
	 */
	protected void onContentTypeSelect(ContentTypeEnum type) {

	}

	protected void onDoubleClick() {
	}

	/**
	 * Установка без фасетного поиска
	 */
	public void initInCenter(boolean showTVOnline) {
		setLayout(new GridBagLayout());
		for (ContentTypeEnum contentType : makeSortList()) {
			if (ContentTypeEnum.IPTV == contentType && !showTVOnline) {
				continue;
			}
			createFilterButtonInCenter(contentType);
		}
	}

	/**
	 * Unlike createFilterButton, this registers no facet listener and does not clear the other
	 * buttons when one is clicked.
	 */
	private void createFilterButtonInCenter(final ContentTypeEnum type) {
		if (type.isHiden()) {
			return;
		}
		final MyToggleButton myButton = new MyToggleButton(type.getName());
		myButton.setName("Button.ContentSet");
		myButton.setFont(HelvFont.MEDIUM.getFont(13));
		myButton.setData(type);

		contentTypeButtons.add(myButton);
		add(myButton, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		myButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ContentTypeEnum contType = (ContentTypeEnum) myButton.getData();
				// The data is compared with itself, so the clicked button always ends selected
				// even if the toggle had just turned it off; other buttons keep their state.
				myButton.getModel().setSelected(myButton.getData() == contType);
				onContentTypeSelect(contType);
			}
		});
		myButton.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A double click on any type except IPTV calls onDoubleClick.
				if (e.getClickCount() == 2 && myButton.getData() != ContentTypeEnum.IPTV) {
					onDoubleClick();
				}
			}
		});
		myButton.setVisible(true);
	}

	/**
	 * При фасетном поиске обновляем состояние
	 * 
	 * @param contentType
	 *            текущий тип контента
	 * @param searchString
	 *            строка поиска
	 * @param facets
	 *            фасеты с количеством для категорий
	 */
	public void update(ContentTypeEnum contentType, String searchString, Map<ContentTypeEnum, Integer> facets) {
		// A type that is absent from facets or has count 0 shows its bare name and is disabled.
		// Otherwise it is enabled and labelled with no space, for example name(12).
		for (Component comp : getComponents()) {
			MyToggleButton button = (MyToggleButton) comp;
			Object data = button.getData();
			if (data instanceof ContentTypeEnum || data == null) {
				if (data != null) {
					ContentTypeEnum ctype = (ContentTypeEnum) data;
					Integer count = facets.get(ctype);
					if (count == null || count == 0) {
						button.setText(ctype.getName());
						button.setEnabled(false);
						button.setText(ctype.getName());
					} else {
						button.setEnabled(true);
						button.setText(ctype.getName() + "(" + count + ")");
					}
				}

				// Selection is set first and then cleared for disabled buttons, so a current type
				// with no facet count ends up unselected.
				button.getModel().setSelected(button.getData() == contentType);
				if (!button.isEnabled()) {
					button.getModel().setSelected(false);
				}
				button.setVisible(true);
			} else if (data instanceof String) {
				button.getModel().setSelected(searchString != null);
			}
		}
	}

	public void setEventDispatcher(EventDispatcher eventDispatcher) {
		this.eventDispatcher = eventDispatcher;
	}
}
