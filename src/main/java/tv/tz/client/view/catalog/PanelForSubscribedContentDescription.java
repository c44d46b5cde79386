/*
 * Variant for subscribed content that puts a SubscribedContentDescription view straight into the
 * panel. The listener and report-button steps are overridden with empty bodies, so no button or
 * layered pane is created. The inherited init still calls init(catalogModel) on this view through
 * the overridden getter.
 */
package tv.tz.client.view.catalog;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.context.annotation.Scope;

/**
 * Панель с информаций о контенте - описание, отзывы ...
 */
@Named
@Scope("prototype")
public class PanelForSubscribedContentDescription extends PanelForContentDescription {

    private static final long serialVersionUID = 2885706458130291142L;

    @Inject
    private SubscribedContentDescription subscribedContentDescription;

    /**
     * The base class reaches the description only through this getter, so the inherited injected
     * description is never initialised or shown here.
     */
    @Override
    public ContentDescription getContentDescription() {
        return subscribedContentDescription;
    }

    @Override
    protected void initDescriptionnPanel() {
        add(getContentDescription().getView(), new GridBagConstraints(0, 1, 1, 1, 1, 1
                , GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initReportButton() {
    }

}
