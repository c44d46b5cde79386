/*
 * Holds a user's notification preferences: the set of content types to notify about, a service
 * switch, a timer switch with its period in milliseconds, and a new-hits switch. A static template
 * is filled once when the class loads, and getDefaultValue hands out a fresh copy of it on each
 * call, so callers can change their copy without altering the template. The copy constructor and
 * the full constructor put the given content types into a new HashSet, while the plain getter and
 * setter share the set by reference.
 */
package tv.tz.catalog.user.settings;

import java.util.HashSet;
import java.util.Set;

import tv.tz.catalog.content.model.ContentTypeEnum;

public class NotificationSettings {
	
	private  Set<ContentTypeEnum> contentTypeState=new HashSet<ContentTypeEnum>();
     
	private boolean serviceWorks;

	private Integer timerMilliSec;

	private boolean timerWorks;
	
	private boolean newHitsWorks;
	
	/**
	 * Shared template; it is only ever passed through the copy constructor, never returned
	 * directly.
	 */
	private static final NotificationSettings defaultValue = new NotificationSettings();
	
	
	static {
		defaultValue.setServiceWorks(true);
		// 15 * 1000 gives a period of 15000 ms, that is 15 seconds.
		defaultValue.setTimerMilliSec(15 * 1000);
		defaultValue.setTimerWorks(false);
		defaultValue.setNewHitsWorks(true);
		// Every content type whose isHiden is false starts enabled; hidden types start out of the
		// set.
		for (ContentTypeEnum contentType : ContentTypeEnum.values()) {
			if (!contentType.isHiden()) {
				defaultValue.getContentTypeState().add(contentType);
			}
		}
	}
	
	public NotificationSettings() {
		
	}

	/**
	 * The new set means adding to or removing from this instance's types leaves the source
	 * untouched; a null source throws NullPointerException.
	 */
	public NotificationSettings(NotificationSettings notificationSettings) {
		this.contentTypeState = new HashSet<ContentTypeEnum>(notificationSettings.getContentTypeState());
		this.serviceWorks = notificationSettings.isServiceWorks();
        this.timerMilliSec = notificationSettings.getTimerMilliSec();
        this.timerWorks = notificationSettings.isTimerWorks();
        this.newHitsWorks = notificationSettings.isNewHitsWorks();
	}

	

	public NotificationSettings(Set<ContentTypeEnum> contentTypeState, boolean serviceWorks, boolean timerWork,
			Integer timerMilliSec,
		boolean newHitsWork) {
		this.contentTypeState = new HashSet<ContentTypeEnum>(contentTypeState);
		this.serviceWorks = serviceWorks;
		this.timerMilliSec = timerMilliSec;
		this.timerWorks = timerWork;	
		this.newHitsWorks = newHitsWork;
		
	}

	public boolean isServiceWorks() {
		return serviceWorks;
	}

	public void setServiceWorks(boolean serviceWorks) {
		this.serviceWorks = serviceWorks;
	}

	public Integer getTimerMilliSec() {
		return timerMilliSec;
	}

	public void setTimerMilliSec(Integer timerMilliSec) {
		this.timerMilliSec = timerMilliSec;
	}

	public boolean isTimerWorks() {
		return timerWorks;
	}

	public void setTimerWorks(boolean timerWorks) {
		this.timerWorks = timerWorks;
	}
	public static NotificationSettings getDefaultValue() {
		return  new  NotificationSettings(defaultValue);
	}

	/**
	 * Returns the live set rather than a copy, so adding to it changes this object; the static
	 * block relies on this to fill the template.
	 */
	public  Set<ContentTypeEnum> getContentTypeState() {
		return contentTypeState;
	}

	public void setContentTypeState( Set<ContentTypeEnum> contentTypeState) {
		this.contentTypeState = contentTypeState;
	}
	public boolean isNewHitsWorks() {
		return newHitsWorks;
	}

	public void setNewHitsWorks(boolean newHitsWorks) {
		this.newHitsWorks = newHitsWorks;
	}
}
