/*
 * Subscription catalog screen that shows its panels only to a logged-in user. Each update() first
 * checks the model's login. With no login, it removes the catalog panels and shows a single
 * authorisation prompt. With a login, it removes the prompt and puts the catalog panels back. It
 * also uses the subscribed-content description panel and turns sorting off.
 */
package tv.tz.client.view.catalog;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.context.annotation.Scope;

import tv.tz.client.view.NeedAuthorizPanel;

@Named
@Scope("prototype")
public class CatalogPanelSubscription extends CatalogPanel {

	private static final long serialVersionUID = 5607068809161846360L;


    @Inject
    private PanelForSubscribedContentDescription panelForSubscribedContentDescription;

    private NeedAuthorizPanel needAuthorizPanel;

    @Override
    public PanelForContentDescription getPanelContentDescription() {
        return panelForSubscribedContentDescription;
    }

    @Override
    protected boolean showSort() {
        return false;
    }

    @Override
    protected void update() {
        // The login check runs before the filter refresh and base update, so the visible panels
        // match the current login state.
        loginedForSubscriptions();
        super.update();
    }

    private void loginedForSubscriptions() {
        if (model.getLogin() == null) {
            removeAllFrames();

            // The prompt is built once on first need and then reused across later updates.
            if (needAuthorizPanel == null) {
                needAuthorizPanel = new NeedAuthorizPanel(mainView, eventDispatcher, model,
                        "Подписки доступны только для авторизированных пользователей.",
                        "Нажмите",
                        ", если у Вас еще нет профиля.");
            }

            add(needAuthorizPanel,
                    new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.BOTH,
                            new Insets(0, 0, 0, 0), 0, 0));
        } else {
            // The prompt is null until a logged-out update has happened, so the check guards the
            // removal.
            if (needAuthorizPanel != null) {
                remove(needAuthorizPanel);
            }

            addAllFrames();
        }
    }
}
