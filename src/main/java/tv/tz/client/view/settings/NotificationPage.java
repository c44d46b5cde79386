/*
 * Swing settings panel that loads notification options from a NotificationSettings object, lets
 * the user toggle them, and on save sends a new NotificationSettings through the EventDispatcher.
 * init copies the current values into fields and builds the checkboxes, whose listeners flip those
 * fields, then lays out the rows with a GridBagLayout. The per-content-type checkboxes add to and
 * remove from the set obtained from the settings, and fireEvent passes that same set object into
 * the new settings. Save fires the event and then calls the DialogListener; cancel only calls the
 * DialogListener.
 */
package tv.tz.client.view.settings;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.user.settings.NotificationSettings;
import tv.tz.client.event.ChangeNotificationSettingsEvent;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.view.DialogListener;
import tv.tz.client.view.FirstView;
import tv.tz.client.view.MyButton;
import tv.tz.client.view.PTSansFont;
import tv.tz.client.view.TagEditorNumber;

public class NotificationPage extends JPanel {
    private static final long serialVersionUID = 1L;

    /**
     * Shared by every label, checkbox and button in the panel, so it must be set before init runs.
     */
    private Font textFont;

    protected Window mainWindow;
    protected EventDispatcher eventDispatcher;
    
    /**
     * Called through clickButton1 by both the save and the cancel buttons.
     */
    private DialogListener listener;
    
    private JCheckBox serviceCheckbox;
    private JCheckBox onTimerCheckBox;
    private JCheckBox subscribeNewHitsCheckbox;
    
    private MyButton saveButton;
    
    private TagEditorNumber timerSec;
    
    /**
     * Working copies of the three flags: the checkbox listeners flip these fields, and fireEvent
     * reads the fields rather than the checkboxes.
     */
    protected boolean serviceWorks;
    protected boolean timerWorks;
    
    protected boolean subscribeNewHitsWorks;
    
    /**
     * Source of the initial values, read only through the protected getters below.
     */
    protected NotificationSettings settings;
    
    /**
     * Enabled content types; every method that reads it treats null as empty, and null also lets
     * isCanChangeState allow any change.
     */
    protected Set<ContentTypeEnum> contentTypeStateSet;

    /**
     * The font and the layout are set before init, because init applies textFont to each component
     * and adds rows with GridBagConstraints.
     */
    public NotificationPage(Window parent, NotificationSettings settings, 
            EventDispatcher eventDispatcher, DialogListener listener) {
        this.mainWindow = parent;
        this.eventDispatcher = eventDispatcher;
        this.settings = settings;
        
        this.listener = listener;
        this.textFont = PTSansFont.REGULAR.getFont(14);
        
        setLayout(new GridBagLayout());
        
        init();
    }
    
    /**
     * removeAll lets init be called again to rebuild the panel from settings, which drops any
     * unsaved toggles of the boolean flags.
     */
    public void init() {
        removeAll();
        // The fields are loaded before any component is built, because each checkbox's initial
        // tick comes from these values.
        contentTypeStateSet = getContentTypeAlertsState();
        serviceWorks = getServiceState();
        timerWorks = getTimerState();
        subscribeNewHitsWorks = getSubscribeNewHitsState();
        
        JLabel label = new JLabel("Показывать всплывающие окна");
        label.setFont(textFont);
        
        serviceCheckbox = new JCheckBox();
        serviceCheckbox.setFont(textFont);
        changeCheckboxState(serviceCheckbox, serviceWorks);
        serviceCheckbox.setHorizontalAlignment(JCheckBox.LEFT);
        serviceCheckbox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The field is flipped first and the checkbox is then set from it, so the field
                // decides what gets saved.
                serviceWorks = !serviceWorks;
                changeCheckboxState(serviceCheckbox, serviceWorks);
            }
        });
        JLabel labelTimer = new JLabel("Скрывать оповещение автоматически через");
        labelTimer.setFont(textFont);
        
        JLabel labelTimer2 = new JLabel("сек");
        labelTimer2.setFont(textFont);
        
        timerSec = new TagEditorNumber(2, true);
        timerSec.setWidth(40);
        // The stored value is in milliseconds and is shown in seconds; for example, 5000 becomes
        // "5".
        timerSec.setValue(String.valueOf(getTimerValueInSec()));
        
        onTimerCheckBox = new JCheckBox();
        onTimerCheckBox.setFont(textFont);
        changeCheckboxState(onTimerCheckBox, timerWorks);
        onTimerCheckBox.setHorizontalAlignment(JCheckBox.LEFT);
        onTimerCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                timerWorks = !timerWorks;
                changeCheckboxState(onTimerCheckBox, timerWorks);
            }
        });
        JLabel label2 = new JLabel("Показывать оповещения о новых хитах для следующих типов контента:");
        label2.setFont(textFont);
        
        // Both buttons share this 105 by 24 size.
        Dimension dimension = new Dimension(105, 24);
        saveButton = new MyButton("Сохранить");
        saveButton.setName("Button.Green");
        saveButton.setPreferredSize(dimension);
        saveButton.setFont(textFont);
        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The event is fired before the dialog listener is told, so the new settings are
                // sent even if that callback closes the window.
                fireEvent();
                listener.clickButton1();
            }
        });
        
        MyButton cancel = new MyButton("Отмена");
        cancel.setName("Button.Black");
        cancel.setFont(textFont);
        cancel.setPreferredSize(dimension);
        cancel.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // Cancel sends no event, so the flag fields are simply abandoned.
                listener.clickButton1();
            }
        });
        
        subscribeNewHitsCheckbox = new JCheckBox();
        subscribeNewHitsCheckbox.setFont(textFont);
        changeCheckboxState(subscribeNewHitsCheckbox, subscribeNewHitsWorks);
        subscribeNewHitsCheckbox.setHorizontalAlignment(JCheckBox.LEFT);
        subscribeNewHitsCheckbox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                subscribeNewHitsWorks = !subscribeNewHitsWorks;
                changeCheckboxState(subscribeNewHitsCheckbox, subscribeNewHitsWorks);
            }
        });
        JLabel labelHits = new JLabel("Подписаться на новые хиты");
        labelHits.setFont(textFont);
        JPanel panelHits = new JPanel();
        panelHits.setLayout(new FlowLayout(FlowLayout.LEFT));
        panelHits.add(subscribeNewHitsCheckbox);
        panelHits.add(labelHits);
        
        JPanel panelService = new JPanel();
        panelService.setLayout(new FlowLayout(FlowLayout.LEFT));
        panelService.add(serviceCheckbox);
        panelService.add(label);
        
        JPanel panelTimer = new JPanel();
        panelTimer.setLayout(new FlowLayout(FlowLayout.LEFT));
        panelTimer.add(onTimerCheckBox);
        panelTimer.add(labelTimer);
        panelTimer.add(timerSec);
        panelTimer.add(labelTimer2);
        
        JPanel panelCt = new JPanel();
        panelCt.setLayout(new FlowLayout(FlowLayout.LEFT));
        panelCt.add(label2);
        JPanel allContentPanel = new JPanel();
        // Two columns with as many rows as needed; for example, five visible content types give
        // three rows.
        allContentPanel.setLayout(new GridLayout(0, 2, 5, 2));
        Dimension dimensionTextField = new Dimension(100, 20);
        for (final ContentTypeEnum contentType : ContentTypeEnum.values()) {
            // Hidden types get no checkbox, but they stay in contentTypeStateSet if they are
            // already there.
            if (contentType.isHiden()) {
                continue;
            }
            final Boolean state = getContentTypeState(contentType);
            JPanel panelContentType = new JPanel();
            panelContentType.setLayout(new FlowLayout(FlowLayout.LEFT));
            
            JLabel contentTypeName = new JLabel(contentType.getName());
            contentTypeName.setPreferredSize(dimensionTextField);
            contentTypeName.setFont(textFont);
            
            final JCheckBox stateCheckbox = new JCheckBox();
            stateCheckbox.setFont(textFont);
            stateCheckbox.setHorizontalAlignment(JCheckBox.LEFT);
            changeCheckboxState(stateCheckbox, state);
            
            stateCheckbox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The new state is the opposite of the set's membership, not of the checkbox.
                    // For example, with {A, B} enabled, unticking A passes false, and
                    // isCanChangeState allows it because the size is 2, so A is removed.
                    Boolean contentTypeState = getContentTypeState(contentType);
                    boolean canChangeState = isCanChangeState(!contentTypeState);
                    if (canChangeState) {
                        changeCheckboxState(stateCheckbox, !contentTypeState);
                        setContentTypeState(contentType, !contentTypeState);
                    } else {
                        // the last enabled content type cannot be switched off, so restore the tick
                        if (!stateCheckbox.isSelected()) {
                            // doClick ticks the box again and runs this listener once more; on
                            // that pass the box is already selected, so it does not click again.
                            stateCheckbox.doClick();
                        }
                    }
                }
            });
            panelContentType.add(stateCheckbox);
            panelContentType.add(contentTypeName);
            
            allContentPanel.add(panelContentType);
        }
        
        // Stacks the new-hits row, the caption and the content-type grid vertically inside the
        // first layout row.
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(panelHits);
        panel.add(panelCt);
        panel.add(allContentPanel);
        
        // Separator image fixed at 515 by 3 pixels; its minimum size is set too, so the layout
        // cannot shrink it.
        JLabel line = new JLabel();
        line.setIcon(new ImageIcon(FirstView.loadImage("blackLine.png")));
        Dimension lineDim  =  new  Dimension(515, 3);  
        line.setSize(lineDim);  
        line.setPreferredSize(lineDim);  
        line.setMinimumSize(lineDim);
        
        JPanel buttons = new JPanel();
        buttons.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 0));
        buttons.add(saveButton);
        buttons.add(cancel);
        
        // Rows 0 to 3 each have a vertical weight of 0.2 and sit top-left. The button row has zero
        // weights and a LAST_LINE_END anchor, so it sits at the bottom right.
        add(panel,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 0.2, 
                        GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(10, 10, 5, 10), 0, 0));
        
        add(line,
                new GridBagConstraints(0, 1, 1, 1, 1.0, 0.2, 
                        GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(1, 0, 1, 0), 0, 0));
        
        add(panelService,
                new GridBagConstraints(0, 2, 1, 1, 1.0, 0.2, 
                        GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(3, 10, 3, 10), 0, 0));
        
        add(panelTimer,
                new GridBagConstraints(0, 3, 1, 1, 1.0, 0.2, 
                        GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(1, 10, 3, 10), 0, 0));
        
        add(buttons,
                new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, 
                    GridBagConstraints.LAST_LINE_END, GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0, 0));
    }
    
    private void changeCheckboxState(JCheckBox checkbox, boolean state) {
        checkbox.setSelected(state);
    }
    
    protected void fireEvent() {
        // The seconds text is multiplied by 1000 to store milliseconds; for example, "15" becomes
        // 15000. Integer.parseInt throws NumberFormatException if the field holds no integer, for
        // example when it is empty.
        NotificationSettings notification = new NotificationSettings(
                contentTypeStateSet, serviceWorks, 
                timerWorks, Integer.valueOf(Integer.parseInt(timerSec.getValue())*1000), subscribeNewHitsWorks);
        ChangeNotificationSettingsEvent evt = new ChangeNotificationSettingsEvent(this, notification);
        eventDispatcher.fireEvent(evt);
    }
    
    protected Integer getTimerValueInSec() {
        // Integer division drops the remainder, so 2500 ms shows as 2 seconds and is saved back as
        // 2000.
        return settings.getTimerMilliSec()/1000;
    } 
    
    protected Set<ContentTypeEnum> getContentTypeAlertsState() {
        Set<ContentTypeEnum> contentTypeState = settings.getContentTypeState();
        return contentTypeState;
    }
    
    /**
     * Ticking a type is always allowed. Unticking is allowed only while more than one type is
     * enabled: with {A}, unticking A returns false; with {A, B}, it returns true. A null set
     * allows every change.
     */
    protected boolean isCanChangeState(boolean state) {
        boolean canChange = true;
        if (!state && contentTypeStateSet != null) {
            if (contentTypeStateSet.size() > 1) {
                return true;
            } else {
                return false;
            }
        }
        return canChange;
    }
    
    protected Boolean getContentTypeState(ContentTypeEnum contentType) {
        // A null set reports every type as off, so the checkboxes start unticked.
        return contentTypeStateSet != null ? contentTypeStateSet.contains(contentType) : false; 
    }
    
    /**
     * Does nothing when either the type or the set is null. Adding a type that is already present
     * is harmless, and removal happens only when the type is present.
     */
    protected void setContentTypeState(ContentTypeEnum contentType, boolean state) {
        if (contentType != null && contentTypeStateSet != null) {
            if (state) {
                contentTypeStateSet.add(contentType);
            } else {
                if (contentTypeStateSet.contains(contentType)) {
                    contentTypeStateSet.remove(contentType);
                }
            }
        }
    }
    
    /**
     * This getter and the two below read the flags straight from settings; init calls them once
     * per rebuild.
     */
    protected boolean getTimerState() {
        return settings.isTimerWorks();
    }
    
    protected boolean getServiceState() {
        return settings.isServiceWorks();
    }
    
    protected boolean getSubscribeNewHitsState() {
        return settings.isNewHitsWorks();
    }

}
