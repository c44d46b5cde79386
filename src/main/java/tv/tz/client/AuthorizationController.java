/*
 * Handles the registration step of the authorization flow. When a stored client id maps to a known
 * user profile, the user is added at once; otherwise the profile dialog is shown, centred over its
 * parent and clamped to the screen.
 */
package tv.tz.client;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.model.registration.DtoUserProfile;
import tv.tz.client.event.AbstractEventDispatcher;
import tv.tz.client.event.AddNewUserEvent;
import tv.tz.client.event.AddNewUserNextStepEvent;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventListener;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.model.AppModel;
import tv.tz.client.model.ClientPropertyEnum;
import tv.tz.client.model.Model;
import tv.tz.client.persistance.properties.UserProfileDao;
import tv.tz.client.view.RegistrationDialog;

@Named
@Singleton
public class AuthorizationController extends AbstractAuthorizationController {

    @Inject
    private Model model;
    @Inject
    protected EventDispatcher eventDispatcher;
    @Inject
    private MainView mainView;
    @Inject
    private UserProfileDao userProfileDao;

    @Override
    public AppModel getModel() {
        return model;
    }

    @Override
    protected AbstractEventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    @Override
    public void registerListeners() {
        super.registerListeners();
        // The event supplies the dialog, its parent window and the profile data used by both
        // branches below.
        getEventDispatcher().addListener(AddNewUserNextStepEvent.class, new AppEventListener() {

            @Override
            public void handleAppEvent(AppEvent appEvent) {
                AddNewUserNextStepEvent event = (AddNewUserNextStepEvent) appEvent;
                RegistrationDialog dialog = (RegistrationDialog) event.getDialog();
                Window parent = event.getParent();
                DtoUserProfile dto = event.getDto();
                Long clientId = propertiesStorage.getLongProperty(ClientPropertyEnum.CLIENT_ID);
                if (clientId != null && userProfileDao.findByClientId(clientId)) {
                    // The event's source is the anonymous listener, not the controller.
                    eventDispatcher.fireEvent(new AddNewUserEvent(this, dto));

                } else {

                    int width = 450;
                    int height = 650;
                    Rectangle bounds = parent.getBounds();
                    // Centres the 450 by 650 dialog over the parent. A parent at x 100 and 250
                    // wide gives 100 + (250 - 450) / 2 = 0, which is not below zero and stays at
                    // 0.
                    int xOnScreen = bounds.x + (bounds.width - width) / 2;
                    int yOnScreen = bounds.y + (bounds.height - height) / 2;
                    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                    double widthScreen = screenSize.getWidth();
                    // 35 pixels are taken off the usable screen height. On a 1080 pixel high
                    // screen the limit is 1045, so y 500 becomes 1045 - 650 = 395.
                    double heightScreen = screenSize.getHeight() - 35;
                    if (xOnScreen + width > widthScreen) {
                        // On a 1920 pixel wide screen, x 1600 would overflow and becomes 1920 -
                        // 450 - 1 = 1469.
                        xOnScreen = (int) (widthScreen - width - 1.0);
                    } else if (xOnScreen < 0) {
                        xOnScreen = 1;
                    }
                    if (yOnScreen + height > heightScreen) {
                        yOnScreen = (int) (heightScreen - height);
                    }
                    mainView.showUserProfileDialog(parent, dialog, xOnScreen, yOnScreen, dto);
                }
            }
        });
    }
}
