/*
 * Groups the ratings of one rating system, identified by relTypeId, by age.
 */
package tv.tz.client.persistance.parentalcontrol.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SystemTypeRatings {
    private Long relTypeId;
    /**
     * Maps each age to its ratings. The map is exposed live and filled by the parser.
     */
    private Map<Integer,Set<RatingModel>> ratesByAge=new HashMap<>();

    public SystemTypeRatings(Long relTypeId) {
        this.relTypeId=relTypeId;
    }

    public Long getRelTypeId() {
        return relTypeId;
    }

    public void setRelTypeId(Long relTypeId) {
        this.relTypeId = relTypeId;
    }

    public Map<Integer, Set<RatingModel>> getRatesByAge() {
        return ratesByAge;
    }

}
