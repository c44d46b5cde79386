/*
 * Builds a grid of labels, each with an optional icon, summarising an item's relationships and
 * picture properties, and collects larger "top_" images for a cover. The caller supplies data
 * through a constructor or a setAnthology overload. The caller may also set rows, columns, label
 * name, font, mouse handler and display order, then calls init. init turns relations and
 * properties into labels keyed by localized name, and sizes a GridLayout from their count. It adds
 * labels in listOrderLabels order and then the rest, loading the matching cover images as it goes.
 */
package tv.tz.client.view.catalog;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.view.FirstView;
import tv.tz.tools.AnthologyTools;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.Relationship;
import tv.tzf.anthology.model.RelationshipModel;

public class QualityInfoPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private ContentTypeEnum contentType;
    private Item anthology;
    private RelationshipModel relationshipModel;
    /**
     * When non-null, relation values come from each share and the MiniAnthologyModel path is
     * skipped.
     */
    private Collection<Item> shares;
    private MiniAnthologyModel miniAnthologyModel;
    private String nameForElements;
    private Font labelFont;
    private MouseAdapter mouseAdapter;
    // Задаём последовательность отображения элементов панели
    private LinkedList<String> listOrderLabels = new LinkedList<>();
    /**
     * init appends the cover images of the labels it adds. Nothing here clears the list, so a
     * second init appends again.
     */
    private List<Image> imagesForCover = new LinkedList<>();
    /**
     * Maps a relation's localized name to "top_" plus its icon file name. Only relations that
     * computed a path get an entry; properties never do.
     */
    HashMap<String, String> bigImagesNames = new HashMap<String, String>();
    /**
     * A value of 0 means init computes it: columns default to 2 and rows follow from the label
     * count. Because these are fields, a second init reuses the values computed by the first.
     */
    int rows = 0;
    int cols = 0;

    public QualityInfoPanel(ContentTypeEnum contentType, Item anthology, RelationshipModel relationshipModel,
            Collection<Item> shares, Dimension dimension) {
        this.contentType = contentType;
        this.anthology = anthology;
        this.relationshipModel = relationshipModel;
        this.shares = shares;
        setPanelDimension(dimension);
    }

    public QualityInfoPanel(Dimension dimension) {
        setPanelDimension(dimension);
    }

    /**
     * Leaves miniAnthologyModel as it was.
     */
    public void setAnthology(ContentTypeEnum contentType, Item anthology, RelationshipModel relationshipModel,
            Collection<Item> shares) {
        this.contentType = contentType;
        this.anthology = anthology;
        this.relationshipModel = relationshipModel;
        this.shares = shares;
    }

    /**
     * relationshipModel is replaced only when a model is given, and shares keeps its earlier
     * value. If shares is non-null, the shares path still wins over the mini model.
     */
    public void setAnthology(ContentTypeEnum contentType, Item anthology, MiniAnthologyModel miniAnthologyModel) {
        this.contentType = contentType;
        this.anthology = anthology;
        this.miniAnthologyModel = miniAnthologyModel;
        if (miniAnthologyModel != null) {
            relationshipModel = miniAnthologyModel.getRelationships();
        }
    }

    /**
     * @param relations -
     *            список Названий отношений, которые должны попасть в панель
     * @param properties -
     *            список свойств, которые нужно добавить в панель
     * @param usedPropertiesAndRelations -
     *            список, в который добавляются названия использованных свойств
     */
    public void init(List<RelationshipTypeEnum> relations, List<ItemPropertyTypeEnum> properties,
            List<String> usedPropertiesAndRelations) {
        HashMap<String, JLabel> qualityLabels = new HashMap<String, JLabel>();
        // With no relations, the map starts empty and holds only property labels.
        if (relations != null) {
            qualityLabels = getQualityLabelWithIcon(relations, anthology, relationshipModel, shares, contentType);
        }

        if (properties != null) {
            Map<ItemPropertyTypeEnum, String> mapWithPicItemProperties = AnthologyTools.getMapWithPicItemProperties(
                    properties, anthology, shares);
            for (ItemPropertyTypeEnum itemProperty : properties) {
                if (usedPropertiesAndRelations != null) {
                    // Every requested property name is recorded, whether or not it has a value.
                    usedPropertiesAndRelations.add(itemProperty.getNameRu());
                }
                // A key with a null or empty value still yields a label, with no text or icon,
                // that takes a grid cell.
                if (mapWithPicItemProperties.containsKey(itemProperty)) {
                    JLabel label = new JLabel();
                    String value = mapWithPicItemProperties.get(itemProperty);
                    if (value != null && !value.isEmpty()) {
                        label.setText(value);
                        label.setToolTipText(itemProperty.getNameRu() + ": " + value);
                        // Получаем имя файла с иконкой
                        String path = itemProperty.toString().toLowerCase() + ".png";
                        Image imageLabel = FirstView.loadImage(path);
                        if (imageLabel != null) {
                            label.setIcon(new ImageIcon(imageLabel));
                        }
                    }
                    qualityLabels.put(itemProperty.getNameRu(), label);
                }
            }
        }

        // For example, 5 labels with 2 columns give 5/2 = 2 full rows plus 1 for the remainder, so
        // 3 rows. Values set explicitly are kept.
        if (cols == 0) {
            cols = 2;
        }
        if (rows == 0) {
            rows = qualityLabels.size() / cols + (qualityLabels.size() % cols > 0 ? 1 : 0);
        }

        // With rows non-zero, GridLayout derives the column count from the number of components,
        // so the cols value only shapes the row calculation above.
        setLayout(new GridLayout(rows, cols, 0, 3));
        // Сначала элементы в заданном порядке, затем остальные в любом
        if (listOrderLabels.isEmpty()) {
            // The default order is filled in only when no order has been supplied.
            setListOrderLabels();
        }
        // Order names with no label in the map are skipped.
        for (String order : listOrderLabels) {
            JLabel jLabel = qualityLabels.get(order);
            if (jLabel != null) {
                add(jLabel);
                addToImages(bigImagesNames.get(order));
            }
        }

        // Labels outside the order come from a HashMap, so they appear in no fixed order.
        for (Map.Entry<String, JLabel> entry : qualityLabels.entrySet()) {
            if (!listOrderLabels.contains(entry.getKey())) {
                add(entry.getValue());
                addToImages(bigImagesNames.get(entry.getKey()));
            }
        }
    }

    private void addToImages(String path) {
        Image loadImage = FirstView.loadImage(path);
        if (loadImage != null) {
            imagesForCover.add(loadImage);
        }
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public int getCols() {
        return cols;
    }

    public void setCols(int cols) {
        this.cols = cols;
    }

    /**
     * Установка размеров панели
     * 
     * @param dimension
     */
    protected void setPanelDimension(Dimension dimension) {
        setPreferredSize(dimension);
        setMinimumSize(dimension);
        setSize(dimension);
    }

    /**
     * В результате данной работы формируется HashMap, где в качестве ключа выступает названием данного отношения, а в
     * качестве значения, собственно отформатированный JLabel Также здесь же устанавливаем зависимость - качество
     * видеофайла определяет и соответственноую иконку
     * 
     * @param listRelationshipTypes -
     *            список отношений, которые хотим добавить на панель
     * @param anthology -
     *            храним данные антологии
     * @param relationshipModel -
     *            храним отношения, взятые из этой же антологии
     * @param shares -
     *            в этом списке у каждой шары свои отношения, такие данные не влезли в relationshipModel
     * @param contentType -
     *            Какой тип у данного контента
     * @return
     */
    protected HashMap<String, JLabel> getQualityLabelWithIcon(List<RelationshipTypeEnum> listRelationshipTypes,
            Item anthology, RelationshipModel relationshipModel, Collection<Item> shares, ContentTypeEnum contentType) {
        // Список из пар - 'Название отношения': JLabel
        // Используем эти пары для вывода на общую панель

        HashMap<String, JLabel> labelList = new HashMap<String, JLabel>();

        // For each type, values is keyed by item id, so an item found on the anthology and on
        // several shares counts once. maxQuality stays null until some item has a quality group.
        for (RelationshipTypeEnum type : listRelationshipTypes) {
            // null - качество ещё не определено (например, у титров)
            Integer maxQuality = null;
            StringBuilder value = new StringBuilder();
            Map<Long, Item> values = new HashMap<Long, Item>();
            // anthology must be non-null, because its id is read here before the check below.
            Long anthologyId = anthology.getId();

            // The anthology's own relations are read only when this type applies to the
            // anthology's type id.
            if (anthologyId != null && anthology != null
                    && AnthologyTools.isApplicableRelType(type.getType(), anthology.getTypeId())) {
                // Вспомним, какие отношения присутсвуют в антологии
                Collection<Item> items = relationshipModel.getItems(type.getType(), anthology);
                for (Item itemValue : items) {
                    maxQuality = getValuesAndQualityGroup(maxQuality, values, itemValue);
                }
            }

            if (shares != null) {
                for (Item item : shares) {
                    //
                    // Получим данные в шарах
                    //
                    if (AnthologyTools.isApplicableRelType(type.getType(), item.getTypeId())) {
                        Collection<Item> items = relationshipModel.getItems(type.getType(), item);
                        for (Item itemValue : items) {
                            maxQuality = getValuesAndQualityGroup(maxQuality, values, itemValue);
                        }
                    }
                }
            } else if (miniAnthologyModel != null && anthologyId != null) {
                // Each relationship of this type that touches the anthology is followed to its
                // other end. Relationships not linked to the anthology leave item null and are
                // skipped.
                Collection<Relationship> byType = relationshipModel.getByType(type.getType().getId());
                for (Relationship relation : byType) {
                    Long fromItemId = relation.getFromItemId();
                    Long toItemId = relation.getToItemId();
                    Item item = null;
                    if (anthologyId.equals(toItemId)) {
                        item = miniAnthologyModel.getItems().getById(fromItemId);
                    } else if (anthologyId.equals(fromItemId)) {
                        item = miniAnthologyModel.getItems().getById(toItemId);
                    }

                    if (item != null) {
                        maxQuality = getValuesAndQualityGroup(maxQuality, values, item);
                    }

                }
            }

            // Names are trimmed and joined with a bare comma in weight order; for example, "A "
            // and "B" become "A,B".
            List<Item> sortItemsByWeight = AnthologyTools.sortItemsByWeight(values.values());
            // Теперь добавляем в строку нужные данные
            String val = "";
            for (Item item : sortItemsByWeight) {
                if (!val.isEmpty()) {
                    val += ",";
                }

                val += item.getProperty(ItemPropertyTypeEnum.NAME.getId()).getValue().trim();

            }
            value.append(val);
            // Инициализируем label
            JLabel label = new JLabel();

            // Добавление к значению локализованного названия в подсказке
            if (!value.toString().isEmpty()) {
                label.setText(value.toString());
                label.setToolTipText(type.getNameRu() + ": " + value);
            }

            Image imageLabel = null;
            String bigPictName = null;
            String path = null;
            // Имя иконки строится из названия отношения
            if (type.equals(RelationshipTypeEnum.PLATFORM)) {
                path = type.toString().toLowerCase() + "_" + contentType.name().toLowerCase() + ".png";
                imageLabel = FirstView.loadImage(path);
            } else {
                String defaultPath = type.toString().toLowerCase() + ".png";
                // For the five listed content types with a known maxQuality, the icon name adds
                // the colour name for that quality group. Otherwise the case falls through to the
                // default icon, leaving path null.
                switch (contentType) {
                    case MOVIES:
                    case SERIALS:
                    case MULTS:
                    case ANIME:
                    case TV_SHOWS:
                        if (maxQuality != null) {
                            path = type.toString().toLowerCase() + "_"
                                    + AnthologyTools.getColorNameByOrdinal(maxQuality) + ".png";
                            imageLabel = FirstView.loadImage(path);
                            break;
                        }
                    default:
                        imageLabel = FirstView.loadImage(defaultPath);
                        break;
                }
            }
            // Only PLATFORM icons and quality-coloured icons have a path, so only these get a
            // cover image entry.
            bigPictName = path;
            // Если нашли иконку и поле не пусто, то устанавливаем
            if (imageLabel != null && !value.toString().isEmpty()) {
                label.setIcon(new ImageIcon(imageLabel));
            }

            // Дополнительные настройки
            setLabelAttr(label);
            // Добавляем обработчик кликов
            addMouseListener(label);

            labelList.put(type.getNameRu(), label);
            if (bigPictName != null) {
                bigImagesNames.put(type.getNameRu(), "top_" + bigPictName);
            }

        }
        return labelList;
    }

    /**
     * Keeps the smallest quality group seen, ignoring null groups; for example, groups 3, then 1,
     * then null leave 1. Every item is also stored in values under its id.
     */
    private Integer getValuesAndQualityGroup(Integer maxQuality, Map<Long, Item> values, Item itemValue) {
        Integer qualityGroup = AnthologyTools.getQualityGroup(itemValue);
        // Нужно хранить все данные для поиска значения, где вес в 'sort' минимален
        values.put(itemValue.getId(), itemValue);
        // Теперь проверяем, нужно ли для данного исходя из меню качества добавить иконку
        if (qualityGroup != null && (maxQuality == null || maxQuality.intValue() > qualityGroup.intValue())) {
            maxQuality = qualityGroup;
        }
        return maxQuality;
    }

    private void setLabelAttr(JLabel label) {
        if (nameForElements != null) {
            label.setName(nameForElements);
        }

        if (labelFont != null) {
            label.setFont(labelFont);
        }
    }

    private void addMouseListener(JLabel label) {
        if (mouseAdapter != null) {
            label.addMouseListener(mouseAdapter);
        }
    }

    // ====================== setters/getters Name and Font ==========================
    public String getNameForElements() {
        return nameForElements;
    }

    public void setNameForElements(String nameForElements) {
        this.nameForElements = nameForElements;
    }

    public Font getLabelFont() {
        return labelFont;
    }

    public void setLabelFont(Font labelFont) {
        this.labelFont = labelFont;
    }

    // ================================= Mouse Listener ==================================
    public MouseAdapter getMouseAdapter() {
        return mouseAdapter;
    }

    public void setMouseAdapter(MouseAdapter mouseAdapter) {
        this.mouseAdapter = mouseAdapter;
    }

    /**
     * If the given list is empty, init appends the default order to that same list.
     */
    public void setListOrderLabels(LinkedList<String> listOrderLabels) {
        this.listOrderLabels = listOrderLabels;
    }

    /**
     * Задаём порядок вывода иконок
     */
    public void setListOrderLabels() {
        listOrderLabels.add(RelationshipTypeEnum.VIDEO_QUALITY.getNameRu());
        listOrderLabels.add(ItemPropertyTypeEnum.VIDEO_3D.getNameRu());
        listOrderLabels.add(RelationshipTypeEnum.TRANSLATION_TYPE.getNameRu());
        listOrderLabels.add(RelationshipTypeEnum.LANGUAGE.getNameRu());
        listOrderLabels.add(RelationshipTypeEnum.AUDIO_QUALITY.getNameRu());
        listOrderLabels.add(RelationshipTypeEnum.SUBTITLES.getNameRu());
    }

    /**
     * Returns the live list that init appends to.
     */
    public List<Image> getImagesForCover() {
        return imagesForCover;
    }
}
