package tv.tz.catalog.content.dto;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import tv.tz.catalog.content.model.ContentTypeEnum;

public class DtoNotificationSettings implements Serializable {

	private static final long		serialVersionUID	= 6194377679597030215L;

	/**
	 * Starts as an empty set, so the getter returns non-null until the setter is given null. The
	 * getter returns this same set, so changes to it change the settings.
	 */
	private Set<ContentTypeEnum>	contentTypeState	= new HashSet<>();

	private boolean					serviceWorks;

	/**
	 * May be null, and unboxing it to int would then throw. No range or sign check is made here.
	 */
	private Integer					timerMilliSec;

	/**
	 * The three flags are primitives and default to false.
	 */
	private boolean					timerWorks;

	private boolean					newHitsWorks;

	/**
	 * @return the contentTypeState
	 */
	public Set<ContentTypeEnum> getContentTypeState() {
		return contentTypeState;
	}

	/**
	 * @param contentTypeState
	 *            the contentTypeState to set
	 */
	public void setContentTypeState(Set<ContentTypeEnum> contentTypeState) {
		this.contentTypeState = contentTypeState;
	}

	/**
	 * @return the serviceWorks
	 */
	public boolean isServiceWorks() {
		return serviceWorks;
	}

	/**
	 * @param serviceWorks
	 *            the serviceWorks to set
	 */
	public void setServiceWorks(boolean serviceWorks) {
		this.serviceWorks = serviceWorks;
	}

	/**
	 * @return the timerMilliSec
	 */
	public Integer getTimerMilliSec() {
		return timerMilliSec;
	}

	/**
	 * @param timerMilliSec
	 *            the timerMilliSec to set
	 */
	public void setTimerMilliSec(Integer timerMilliSec) {
		this.timerMilliSec = timerMilliSec;
	}

	public boolean isTimerWorks() {
		return timerWorks;
	}

	public void setTimerWorks(boolean timerWorks) {
		this.timerWorks = timerWorks;
	}

	/**
	 * @return the newHitsWorks
	 */
	public boolean isNewHitsWorks() {
		return newHitsWorks;
	}

	/**
	 * @param newHitsWorks
	 *            the newHitsWorks to set
	 */
	public void setNewHitsWorks(boolean newHitsWorks) {
		this.newHitsWorks = newHitsWorks;
	}
}
