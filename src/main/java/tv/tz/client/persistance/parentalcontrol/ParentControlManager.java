/*
 * Contract for parental control. It decides whether a content item may be shown, and saves and
 * loads the stored settings.
 */
package tv.tz.client.persistance.parentalcontrol;

import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.model.ParentalControlModel;

public interface ParentControlManager {
    public boolean isContentAlowedByParentControl(MiniAnthologyModel condentDetails);

    public void saveSettings(ParentalControlModel parModel);

    public ParentalControlModel loadSettings();
}
