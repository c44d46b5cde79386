package tv.tz.client.view.filter;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JPanel;

import tv.tz.client.view.MyToggleButton;
import tv.tz.client.view.PTSansFont;
import tv.tz.client.view.settings.SettingsButtons;

/**
 * Панель выбора типа страницы настроек.
 * @see SettingsButtons
 */
@SuppressWarnings("serial")
public class SettingsTypeSelector extends JPanel {
    private List<MyToggleButton> typeButtons = new LinkedList<MyToggleButton>();

    /**
     * Инициализация контрола - создание кнопки для каждого
     * значения SettingsButtons
     * @see SettingsButtons
     */
    public void init() {
        // Call once; each call adds another full set of buttons.
        setLayout(new FlowLayout(FlowLayout.LEFT, 5, 4));
        for (SettingsButtons contentTypeEnum : SettingsButtons.values())
            createFilterButton(contentTypeEnum);
    }

    /**
     * Вспомогательный метод, создание кнопки.
     * @param helpButton тип кнопки
     * @see SettingsButtons 
     */
    private void createFilterButton(SettingsButtons helpButton) {
        // The enum constant is kept as the button's data so that update can match it later.
        final MyToggleButton myButton = new MyToggleButton(helpButton.getName());
        myButton.setName("Button.Down");
        myButton.setFont(PTSansFont.REGULAR.getFont(13));
        myButton.setData(helpButton);
        typeButtons.add(myButton);
        add(myButton);
        myButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                SettingsButtons typeEnum = (SettingsButtons) myButton.getData();
                onTypeSelect(typeEnum);
            }
        });
    }

    /**
     * Отметить кнопку выбранного типа
     * @param type тип кнопки
     * @see SettingsButtons   
     */
    public void update(SettingsButtons type) {
        // Every child must be a MyToggleButton, or the cast throws ClassCastException. Matching is
        // by identity, so a null type deselects all buttons.
        for (Component component : getComponents()) {
            MyToggleButton myButton = (MyToggleButton) component;
            myButton.getModel().setSelected(myButton.getData() == type);
        }
    }

    /**
     * Метод обработки события по нажатию кнопки.
     * @param contentTypeEnum тип кнопки
     * @see SettingsButtons
     */
    protected void onTypeSelect(SettingsButtons contentTypeEnum) {

    }
}
