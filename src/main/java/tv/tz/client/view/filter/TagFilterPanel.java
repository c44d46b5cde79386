/*
 * Prototype-scoped Swing panel with a fixed 675×22 size and a left-aligned flow layout. update
 * records the content type from the client filter and then delegates to the superclass refresh.
 * showTagTypeSelector builds a popup that lists the filterable info fields for that content type,
 * plus one extra hand-made entry, and sizes the popup from the longest name. showTagTypeSelector
 * relies on update having already stored a non-null contentType, because it calls
 * contentType.ordinal().
 */
package tv.tz.client.view.filter;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Collection;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.context.annotation.Scope;

import tv.tz.catalog.content.filter.AbstractInfoField;
import tv.tz.catalog.content.model.CategoryTypeEnum;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.client.ClientContentFilter;
import tv.tz.client.MainView;
import tv.tz.client.view.AbstractViewPanel;
import tv.tz.client.view.MainMenuItem;

@Named
@Scope(value = "prototype")
public class TagFilterPanel extends AbstractViewPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Popup from the last showTagTypeSelector call; it is hidden before a replacement is built, so
	 * at most one is shown at a time.
	 */
	private SelectorDialog<AbstractInfoField> tagTypeSelectDialog;
	private FilterPanelListener filterPanelListener;
	private ContentTypeEnum contentType;
	private CategoryTypeEnum categoryType;

	@Inject
	private MainView mainView;

	public TagFilterPanel() {
		super();
		// The same size is set as preferred, current and minimum, so layouts cannot shrink the
		// panel below 675×22.
		Dimension dimension = new Dimension(675, 22);
		this.setPreferredSize(dimension);
		this.setSize(dimension);
		this.setMinimumSize(dimension);
	}

	public void init(FilterPanelListener pFilterPanelListener) {
		filterPanelListener = pFilterPanelListener;
		// The listener is stored before super.init() runs, so it is already in place during the
		// superclass initialisation.
		super.init();
		setLayout(new FlowLayout(FlowLayout.LEFT, 6, 0));
	}

	private void showTagTypeSelector() {
		if (tagTypeSelectDialog != null) {
			tagTypeSelectDialog.removeAll();
			tagTypeSelectDialog.setVisible(false);
		}
		ArrayList<Selectable<AbstractInfoField>> values = new ArrayList<Selectable<AbstractInfoField>>();
		// Only fields flagged isFiltrable are listed. A null collection leaves just the extra
		// entry added below.
		Collection<AbstractInfoField> tagTypes = typeModel.getContentFields(contentType);
		// Seven is the floor on the longest name length, so very short names still give a usable
		// width.
		int maxWidth = 7;
		if (tagTypes != null) {
			for (final AbstractInfoField tagType : tagTypes) {
				if (tagType.isFiltrable()) {
					int length = tagType.getNameField().length();
					if (length > maxWidth) {
						maxWidth = length;
					}
					values.add(new Selectable<AbstractInfoField>(tagType) {
							@Override
							public String getDisplayValue() {
								return tagType.getNameField();
							}
						});
				}
			}
		}
		// Synthetic entry with id -1 and the label "Алфавит", appended after the real fields; the
		// -1 id keeps it apart from them.
		final AbstractInfoField model = new AbstractInfoField() {
		};
		model.setId(-1L);
		model.setContentType(contentType.ordinal());
		model.setNameField("Алфавит");
		// -- добавляем в список вручную описанный TagType
		values.add(new Selectable<AbstractInfoField>(model) {
				@Override
				public String getDisplayValue() {
					return model.getNameField();
				}
			});
		tagTypeSelectDialog = new SelectorDialog<AbstractInfoField>(mainView,
																	values) {

				@Override
				protected void onValueSelect(AbstractInfoField value) {
				}
			};
		// -- размер и расположение окна выбора рубрики
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		double widthScreen = screenSize.getWidth();
		// Thirty-five pixels are kept free at the bottom of the screen when clamping the popup
		// vertically.
		double heightScreen = screenSize.getHeight() - 35;
		int xOnScreen = mainView.getBounds().x + 8;
		int yOnScreen = mainView.getBounds().y + 135;
		// Width is six pixels per character plus 55. For example, a longest name of 12 characters
		// gives 12*6+55 = 127.
		int width = maxWidth * 6 + 55;
		int maxHorizontalElements = 20;
		// Height is 16 pixels per row, capped at 20 rows, plus 40. Five entries give 5*16+40 =
		// 120, and 30 entries give 20*16+40 = 360.
		int height = Math.min(values.size(), maxHorizontalElements) * 16 + 40;
		if (xOnScreen + width > widthScreen) {
			// The popup is pulled left so its right edge sits one pixel inside the screen. With a
			// 1280-wide screen, x = 1200 and width = 127, x becomes 1280-127-1 = 1152.
			xOnScreen = (int) (widthScreen - width - 1);
		}
		if (yOnScreen + height > heightScreen) {
			yOnScreen = (int) (heightScreen - height);
		}
		tagTypeSelectDialog.setBounds(xOnScreen, yOnScreen, width, height);
		tagTypeSelectDialog.setVisible(true);
	}

	protected void update(ClientContentFilter contentFilter,
						  MainMenuItem mainMenuItem) {
		// Existing child components are removed before the superclass rebuilds the panel for the
		// new filter.
		removeAll();
		// -- contentType
		contentType = contentFilter.getContentType();
		if (contentType == null || ContentTypeEnum.IPTV == contentType) {
			mainMenuItem = (MainMenuItem.DOWNLOADS);
		}
		super.update();
	}
}
