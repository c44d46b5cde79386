/*
 * Offline variant that places a ContentDescriptionOffline view directly in the panel. It has no
 * layered pane, no report button and no catalog listener. The inherited init still runs, but it
 * reaches only these overridden steps.
 */
package tv.tz.client.view.catalog;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.context.annotation.Scope;

@Named
@Scope("prototype")
public class PanelForContentDescriptionOffline extends PanelForContentDescription {

    private static final long serialVersionUID = 3517156937837448641L;

    @Inject
    private ContentDescriptionOffline contentDescriptionOffline;

    /**
     * The base init and layout go through this getter, so the offline view is the one that gets
     * initialised and shown.
     */
    @Override
    public ContentDescription getContentDescription() {
        return contentDescriptionOffline;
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
