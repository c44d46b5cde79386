/*
 * Dialog for editing an existing subscription, built on AbstractSubscriptionDialog. The
 * two-argument init stores the relationship filter values, runs the base init, and clears canEdit
 * when the subscription item's creator id is -1. setChoosenValues takes the first subscription
 * item of the mini anthology model and restores the auto-download toggle, the 3D choice and, for
 * relationship fields, the names of the chosen items sorted by weight. setButtonsPanel adds the
 * delete button (with a confirmation dialog) and the save button only when canEdit is false, and
 * always adds cancel. Delete and save each fire an event that carries the first subscription item.
 */
package tv.tz.client.view;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.apache.commons.lang3.StringUtils;

import tv.tz.catalog.MultiValueHashMap;
import tv.tz.catalog.content.RawData;
import tv.tz.catalog.content.filter.AbstractInfoField;
import tv.tz.client.MainView;
import tv.tz.client.Platform;
import tv.tz.client.anthology.AbstractInfoFieldsFactory;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.event.DeleteSubscriptionEvent;
import tv.tz.client.event.EditSubscriptionEvent;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.model.Model;
import tv.tz.tools.AnthologyTools;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.type.ItemPropertyType;
import tv.tzf.anthology.type.RelationshipType;
import tv.tzf.anthology.type.RelationshipTypeConstraint;

public class SubscriptionEditDialog extends AbstractSubscriptionDialog
{
  private static final long serialVersionUID = 1L;

  private javax.swing.JButton btnDelete;
  private JButton btnOk;
  private JButton btnCancel;
  private SimpleDialog dialog;
  /**
   * Starts true; only init clears it, for a creator id of -1. setButtonsPanel reads it to decide
   * which buttons exist.
   */
  private boolean canEdit = true;
  /**
   * Maps a relationship type to the items chosen for it. setChoosenValues dereferences it for
   * relationship fields, so the two-argument init must set it first.
   */
  private MultiValueHashMap<RelationshipType, Item> filtersValue;

  public SubscriptionEditDialog(MainView pFrame, Model pModel, AbstractInfoFieldsFactory clientTypeModel,  Platform platform, EventDispatcher eventDispatcher)
  {
    super(pFrame, pModel, clientTypeModel, "Изменение подписки", platform, eventDispatcher);
  }

  @Override
  public void setChoosenValues(){
    // Without a subscription item nothing is restored, and every field keeps its current state.
    Collection<Item> byType = miniAnthologyModel.getItems().getByType(ItemTypeEnum.SUBSCRIPTION.getId());
    if (byType == null || byType.isEmpty()){
      return;
    }
    Item subscriptionItem = byType.iterator().next();

    // The auto-download flag and its toggle change only when the property is present.
    ItemProperty property = subscriptionItem.getProperty(ItemPropertyTypeEnum.SUBSCRIPTION_AUTODOWNLOADING.getId());
    if(property!=null){
      isAutoDownload = property.getBooleanValue();
      changeStateButton.setSelected(isAutoDownload);
    }

    for(Map.Entry<Long, ShareSubscriptionParams> entry: shareSubscriptionParams.entrySet()){
      // A fresh list is made for each field, so a field that is neither the 3D property nor a
      // relationship ends up with an empty selection.
      List<String> selectedValues = new ArrayList<>();
      ShareSubscriptionParams param = entry.getValue();
      JLabel iconLabel = param.getIconLabel();
      AbstractInfoField tagType = param.getTagType();

      if(tagType.getPropertyType() instanceof ItemPropertyType){
        ItemPropertyType ipt = (ItemPropertyType)tagType.getPropertyType();
        // Among item-property fields, only the 3D property is restored.
        if (ipt.getId().equals(ItemPropertyTypeEnum.VIDEO_3D.getId())){
          List<String> booleanValueSet = AnthologyTools.getBooleanValueSet();
          ItemProperty property3d =  subscriptionItem.getProperty(ItemPropertyTypeEnum.VIDEO_3D.getId());
          if (property3d != null){
            boolean booleanValue = property3d.getBooleanValue();
            // true selects the element at index 0 of the boolean value set and false the element
            // at index 1. A missing property selects the whole set.
            selectedValues = Arrays.asList(booleanValue? booleanValueSet.get(0) :booleanValueSet.get(1));
          } else { //по умолчанию поднимаем "не важно"
            selectedValues = booleanValueSet;
          }
        }
      }

      if(tagType.getPropertyType() instanceof RelationshipTypeConstraint){
        RelationshipTypeConstraint rtc = (RelationshipTypeConstraint)tagType.getPropertyType();

        //ищем выбранные значения в filtersValue, если не находим - берем все элементы нужного типа из модели
        Collection<Item> items = filtersValue.values(rtc.getRelationshipType());
        // With no stored choice for this relationship type, every item of the target item type
        // from the client anthology model is used, so all values appear selected.
        if(items.isEmpty()){
          items = miniAnthologyModel.getClientAnthologyModel().getItems().getByType(rtc.getRelationshipType().getToItemType().getId());
        }

        // Sorting by weight fixes the order in which the names are added to the selection.
        List<Item> sortItemsByWeight = AnthologyTools.sortItemsByWeight(items);
        getNameItemPropertyByItemId(selectedValues, sortItemsByWeight);
      }
      param.setSelectedValues(selectedValues);

      //наполняем iconLabel
      setIconAndLabelValue(param, tagType, iconLabel);
      param.setSelectedValuesToLabel();

    }

  }

  /**
   * Appends the non-blank NAME property of each non-null item to the given list, in iteration
   * order. It returns true when at least one name was added and false for an empty collection or
   * one with no usable names.
   */
  private boolean getNameItemPropertyByItemId(List<String> selectedValues, Collection<Item> items)
  {
    boolean res = false;
    for(Item item : items)
    {
      if (item != null)
      {
        ItemProperty prop = item.getProperty(ItemPropertyTypeEnum.NAME.getId());
        if (prop != null) {
          String propValue = prop.getValue();
            if (StringUtils.isNotBlank(propValue)) {
          selectedValues.add(propValue);
          res = true;
          }
        }
      }
    }
    return res;
  }

  @Override
  public void setButtonsPanel(){
    // Both the delete and the save buttons are created inside this block, so they appear only when
    // canEdit is false. Cancel, after the block, is always added.
    if(!canEdit){
    final Dimension delDim = new Dimension(140,30);
    btnDelete = new JButton("Отменить подписку");
    btnDelete.setName("Button.Black");
    btnDelete.setFont(fontButtons);
    btnDelete.setPreferredSize(delDim);
    btnDelete.setMinimumSize(delDim);
    btnDelete.setSize(delDim);
    panelLeftButtons.add(btnDelete);
    btnDelete.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // In the confirmation dialog, clickButton2 performs the delete, clickButton3 only hides
        // the confirmation, and clickButton1 does nothing.
        dialog = new SimpleDialog(SubscriptionEditDialog.this, "Подтверждение удаления подписки", 380, 150,
            "Вы действительно хотите удалить эту подписку?", "", null,
            TypeAnswerButton.DELETE, TypeAnswerButton.CANCEL, new DialogListener()
            {
              @Override
              public void clickButton1()
              {
              }

              @Override
              public void clickButton3()
              {
                dialog.setVisible(false);
              }

              @Override
              public void clickButton2()
              {
                Collection<Item> subscriptions = SubscriptionEditDialog.this.miniAnthologyModel.getItems().getByType(ItemTypeEnum.SUBSCRIPTION.getId());
                // iterator().next() throws NoSuchElementException on an empty collection, so this
                // needs at least one subscription item in the model.
                Item subscription = subscriptions.iterator().next();

                DeleteSubscriptionEvent deleteSubscriptionEvent = new DeleteSubscriptionEvent(this, miniAnthologyModel.getAnthologyId(), subscription);
                eventDispatcher.fireEvent(deleteSubscriptionEvent);

                dialog.setVisible(false);
                // Once the delete event is fired, both the confirmation and the edit dialog are
                // hidden.
                SubscriptionEditDialog.this.setVisible(false);
              }
            });
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
      }
    });

    btnOk = new JButton("Сохранить");
    btnOk.setName("Button.GreenDiskette");
    btnOk.setFont(fontButtons);
    btnOk.setPreferredSize(mainButtomDimension);
    btnOk.setMinimumSize(mainButtomDimension);
    btnOk.setSize(mainButtomDimension);
    panelRightButtons.add(btnOk);
    btnOk.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // The data built from the current selections is sent together with the existing
        // subscription item, so this is an edit event rather than a new subscription.
        RawData rawData = fillDtoRawData();
        Collection<Item> subscriptions = SubscriptionEditDialog.this.miniAnthologyModel.getItems().getByType(ItemTypeEnum.SUBSCRIPTION.getId());
        Item subscription = subscriptions.iterator().next();
        EditSubscriptionEvent editSubscriptionEvent = new EditSubscriptionEvent(this, rawData, subscription);
        eventDispatcher.fireEvent(editSubscriptionEvent);
        SubscriptionEditDialog.this.setVisible(false);
      }
    });
  }

    btnCancel = new JButton("Отмена");
    btnCancel.setName("Button.Black");
    btnCancel.setFont(fontButtons);
    btnCancel.setPreferredSize(mainButtomDimension);
    btnCancel.setMinimumSize(mainButtomDimension);
    btnCancel.setSize(mainButtomDimension);
    panelRightButtons.add(btnCancel);
    btnCancel.addActionListener(actionListener);
  }

  /**
   * filtersValue is stored before the base init runs, so anything that init triggers already sees
   * the new filters.
   */
  public void init(MiniAnthologyModel miniAnthologyModel, MultiValueHashMap<RelationshipType, Item> filtersValue)
  {
    this.filtersValue = filtersValue;
    init(miniAnthologyModel);
    Collection<Item> byType = miniAnthologyModel.getItems().getByType(ItemTypeEnum.SUBSCRIPTION.getId());
    if (byType == null || byType.isEmpty()){
      return;
    }
    Item subscriptionItem = byType.iterator().next();
    if(subscriptionItem != null)
    {
      Long createdUserId = subscriptionItem.getCreatedUserId();
      // The null check guards the unboxing in the comparison. A creator id of -1 is the only value
      // that clears canEdit.
      if (createdUserId != null && createdUserId == -1)
      {
        canEdit = false;
      }
    }
  }
}
