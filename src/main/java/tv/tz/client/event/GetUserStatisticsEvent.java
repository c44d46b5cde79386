/*
 * Event that delivers one DtoUserStatistics object to listeners. The final reference is set in the
 * constructor and returned unchanged, without copying.
 */
package tv.tz.client.event;

import tv.tz.catalog.content.dto.DtoUserStatistics;

public class GetUserStatisticsEvent extends AppEvent {
    
    private static final long serialVersionUID = 1719289592935162701L;
    
    
    private final DtoUserStatistics statistics;

    public GetUserStatisticsEvent(Object source, DtoUserStatistics statistics) {
        super(source);
        this.statistics = statistics;
    }

    public DtoUserStatistics getStatistics() {
        return statistics;
    }
    

}
