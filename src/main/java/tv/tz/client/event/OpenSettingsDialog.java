/*
 * Event that names a SettingsButtons value and a pressMainButton flag, and can carry an optional
 * data object.
 */
package tv.tz.client.event;

import tv.tz.client.view.settings.SettingsButtons;

public class OpenSettingsDialog extends AppEvent {

    private static final long serialVersionUID = 6075457104869650495L;

    private final SettingsButtons button;
    
    private final boolean pressMainButton;
    
    /**
     * Not final because only the four-argument constructor assigns it, and it does so after
     * delegating to the three-argument one.
     */
    private Object data;
    
    /**
     * Delegates to the three-argument constructor, which assigns the final fields, then sets data.
     * When the three-argument form is used directly, data stays null.
     */
    public OpenSettingsDialog(Object source, SettingsButtons button, boolean pressMainButton, Object data) {
        this(source, button, pressMainButton);
        this.data = data;
    }
    

    public OpenSettingsDialog(Object source, SettingsButtons button, boolean pressMainButton) {
        super(source);
        this.button = button;
        this.pressMainButton = pressMainButton;
    }
    
    public SettingsButtons getButton() {
        return button;
    }
    
    public boolean isPressMainButton() {
        return pressMainButton;
    }
    
    public Object getData() {
        return data;
    }
    

}
