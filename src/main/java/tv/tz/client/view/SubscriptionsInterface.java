package tv.tz.client.view;

import tv.tz.client.anthology.MiniAnthologyModel;

/**
 * Contract for subscription dialogs: init with a model, preset field values, build the buttons.
 */
public interface SubscriptionsInterface
{
  void init(MiniAnthologyModel miniAnthologyModel);


	// здесь выставляем значение label и выводим на доску
	public void setChoosenValues();

	public void setButtonsPanel();
}
