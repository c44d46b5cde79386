/*
 * Dialog for creating a new subscription, built on AbstractSubscriptionDialog, which supplies the
 * per-field parameter map, the model, the content type, the shared fonts and the button panels
 * used here. setChoosenValues pre-fills every field. A boolean item-property field gets the second
 * value of the boolean value set. Any other field takes its values from the user's preferred
 * quality filter with the same id for this content type, or else the field's full value set. The
 * subscribe button builds the request data, then fires events that create the subscription and,
 * when the mini anthology model reports a new hit subscription, delete the current one.
 */
package tv.tz.client.view;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;

import tv.tz.catalog.content.RawData;
import tv.tz.catalog.content.filter.AbstractInfoField;
import tv.tz.client.MainView;
import tv.tz.client.Platform;
import tv.tz.client.anthology.AbstractInfoFieldsFactory;
import tv.tz.client.content.filter.preferred.PreferredInfoField;
import tv.tz.client.event.DeleteSubscriptionEvent;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.NewSubscriptionEvent;
import tv.tz.client.model.Model;
import tv.tz.tools.AnthologyTools;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.type.ItemPropertyType;
import tv.tzf.anthology.type.PropertyTypeEnum;

public class SubscriptionAddDialog extends AbstractSubscriptionDialog
{
	private static final long serialVersionUID = 1L;
	private JButton btnOk;
	private JButton btnCancel;

	public SubscriptionAddDialog(MainView pFrame, Model pModel, AbstractInfoFieldsFactory clientTypeModel, Platform platform, EventDispatcher eventDispatcher)
	{
          super(pFrame, pModel, clientTypeModel, "Подписка", platform, eventDispatcher);
	}

  @Override
  public void setChoosenValues(){
    Collection<PreferredInfoField> prefFilters = model.getQualityMap().values(contentType);
    HashMap<Long, PreferredInfoField> prefFiltersMap = new HashMap<Long, PreferredInfoField>(); //отображение id поля filter типа контента (видео, аудио)
    //to prefFiltersMap
    for(PreferredInfoField filter: prefFilters){
      // Keying by field id lets each dialog field find its preferred filter with one lookup. A
      // duplicate id keeps the last filter.
      prefFiltersMap.put(filter.getId(),filter);
    }
    //если значения полей из prefFiltersMap пустые, то значения выбираем из полей, определяемых contentType
    for(Map.Entry<Long, ShareSubscriptionParams> entry: shareSubscriptionParams.entrySet()){
      ShareSubscriptionParams param = entry.getValue();
        AbstractInfoField tagType = param.getTagType();
        JLabel iconLabel = param.getIconLabel();

      //если тип - логический, то выставляем значение по умолчанию - второе из набора логических значений
      boolean isSetDefaultValue3d = false;
      // Only item-property fields can be booleans. Relationship and other field types go straight
      // to the preference lookup below.
      if(tagType.getPropertyType() instanceof ItemPropertyType){
        ItemPropertyType itemPropertyType =(ItemPropertyType)tagType.getPropertyType();
        PropertyTypeEnum propertyTypeEnum = itemPropertyType.getType();
        if(propertyTypeEnum.equals(PropertyTypeEnum.BOOLEAN)){
          List<String> booleanValueSet = AnthologyTools.getBooleanValueSet();
          // The default is the element at index 1 of the boolean value set: for a set [x, y] only
          // y is selected.
          param.setSelectedValues(Arrays.asList(booleanValueSet.get(1)));
          setIconAndLabelValue(param, tagType, iconLabel);
          // This flag stops the preference branch below from overwriting the boolean default.
          isSetDefaultValue3d = true;
        }
      }

      if(!isSetDefaultValue3d){
        //в prefFiltersMap ищем поле по id поля из contentType
        PreferredInfoField preferredInfoField = prefFiltersMap.get(tagType.getId());

        //если есть поля с выбранными значениями, то по умолчанию подставляем эти значения, в противном случае подставляем полный
        //набор значений
        if(preferredInfoField != null){
          List<Long> selectedValues = preferredInfoField.getSelectedValues();
          List<String> selectedSet = new LinkedList<String>();
          //если запись включена, то выводим только выбранные значения, в противном слачае - все.
          if(preferredInfoField.getIsEnabled()){
            Item item;
            String string;
            // Each chosen id is resolved to an item through the filter's values map and then to
            // its name; the names keep the order of the selected id list.
            for(Long key: selectedValues){
              //для каждого id находим нужный термин через "мапу"
              item = preferredInfoField.getValuesMap().get(key);
              string = preferredInfoField.getNamePropertyValue(item);

              //добавляем стринг в конечный список
              selectedSet.add(string);
            }
          }
          else{
            selectedSet = preferredInfoField.getValueSet();
          }

          param.setSelectedValues(selectedSet);
        }
        else{
          // With no preference for this field, every value of the field is selected.
          param.setSelectedValues(tagType.getValueSet());
         }
        // The icon and label are refreshed once the selection is set, whichever branch set it.
        setIconAndLabelValue(param, tagType, iconLabel);
      }
    }
  }

  @Override
  public void setButtonsPanel(){
    panelRightButtons.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 0));
    btnOk = new JButton("Подписаться");
    btnOk.setName("Button.Green");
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
        RawData rawData = fillDtoRawData();
        // For a new hit subscription, the delete event for the current subscription is fired
        // before the new-subscription event.
        if(miniAnthologyModel.isNewHitSubscription()){
          eventDispatcher.fireEvent(new DeleteSubscriptionEvent(this, miniAnthologyModel.getAnthologyId(), miniAnthologyModel.getSubscription()));
        }
        eventDispatcher.fireEvent(new NewSubscriptionEvent(this, rawData));
        // The dialog is only hidden here, not disposed.
        SubscriptionAddDialog.this.setVisible(false);
      }
    });

    btnCancel = new JButton("Отмена");
    btnCancel.setName("Button.Black");
    btnCancel.setFont(fontButtons);
    btnCancel.setPreferredSize(mainButtomDimension);
    btnCancel.setMinimumSize(mainButtomDimension);
    btnCancel.setSize(mainButtomDimension);
    panelRightButtons.add(btnCancel);
    // Cancel uses the shared listener supplied by the parent dialog.
    btnCancel.addActionListener(actionListener);
  }
}
