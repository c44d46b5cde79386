/*
 * DtoItem is the transfer form of an item. It adds creator and last-updater user ids, their dates
 * as Long values, a threshold, and a list of DtoItemProperty values to DtoAbstractData.
 */
package tv.tzf.anthology.dto;

import java.util.ArrayList;
import java.util.List;

public class DtoItem extends DtoAbstractData {

	private static final long serialVersionUID = -910161510787047550L;

	protected Long lastUpdatedUserId;

    protected Long lastUpdatedDate;

    protected Long createdUserId;

    protected Long createdDate;

    protected Integer threshold;

    /**
     * Created with the object and without a setter. Callers add properties through the live list
     * that getProperties returns.
     */
    protected List<DtoItemProperty> properties = new ArrayList<DtoItemProperty>();

    public Long getLastUpdatedUserId() {
        return lastUpdatedUserId;
    }

    public void setLastUpdatedUserId(Long lastUpdatedUserId) {
        this.lastUpdatedUserId = lastUpdatedUserId;
    }

    public Long getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    public void setLastUpdatedDate(Long lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }

    public Long getCreatedUserId() {
        return createdUserId;
    }

    public void setCreatedUserId(Long createdUserId) {
        this.createdUserId = createdUserId;
    }

    public Long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Long createdDate) {
        this.createdDate = createdDate;
    }

    public List<DtoItemProperty> getProperties() {
    	return properties;
    }

    public Integer getThreshold() {
        return threshold;
    }

    public void setThreshold(Integer threshold) {
        this.threshold = threshold;
    }
}
