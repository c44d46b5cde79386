/*
 * Reports a single 1 under PARENT_CONTROL_STAT when init has flagged a report and parental control
 * is enabled in the model at send time.
 */
package tv.tz.client.statistic;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.statistics.StatParam;
import tv.tz.client.model.Model;

@Named
@Singleton
public class ParentControlEnabledAgregator extends AbstractClientStatValueAggregator {

    @Inject
    private Model model;

    private boolean inited = false;

    @Override
    public boolean isStatReady() {
        if (inited && model.getParentalControlModel().isEnabled()) {
            return true;
        }
        return false;
    }

    @Override
    public Long aggregate() {
        // Clearing the flag means one init yields at most one report; another init call is needed
        // before the next report.
        inited = false;
        return 1L;
    }

    @Override
    public StatParam getServerStatParam() {
        return StatParam.PARENT_CONTROL_STAT;
    }

    /**
     * A plain method, not a post-construct hook, so no report is produced until a caller invokes
     * it.
     */
    public void init() {
        inited = true;
    }

}
