/*
 * Supplies the platform dialog font: the regular PTSansFont face at size 15.
 */
package tv.tz.client.app.platform;

import java.awt.Font;

import tv.tz.client.IAppPlatform;
import tv.tz.client.view.PTSansFont;

public class AppPlatform implements IAppPlatform
{

    @Override
    public Font getAbstractDialogFont()
    {
        return PTSansFont.REGULAR.getFont(15);
    }

}
