/*
 * Offline catalog screen: it uses the offline description panel in place of the standard one and
 * turns sorting off in the content list.
 */
package tv.tz.client.view.catalog;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.context.annotation.Scope;

/**
 * Панель каталога офлайн.
 */
@Named
@Scope("prototype")
public class CatalogPanelOffline extends CatalogPanel {

    private static final long serialVersionUID = -2612489567711793243L;

    @Inject
    private PanelForContentDescriptionOffline panelForContentDescriptionOffline;

    /**
     * CatalogPanel.init reads the description panel through this getter, so this panel is the one
     * initialised and placed.
     */
    @Override
    public PanelForContentDescription getPanelContentDescription() {
        return panelForContentDescriptionOffline;
    }

    @Override
    protected boolean showSort() {
        return false;
    }
}
