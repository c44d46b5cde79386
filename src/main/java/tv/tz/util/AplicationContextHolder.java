/*
 * Lets code outside Spring injection look up beans through static methods. Spring creates this
 * singleton and injects applicationContext, and the @PostConstruct hook copies it into a static
 * field that the static methods read. The by-class and by-name lookups first try an optional
 * DiContext registered through setDiContext, and use Spring when none is set or that lookup
 * throws. The name-and-type lookup uses Spring only.
 */
package tv.tz.util;

import fastdi.DiContext;

import javax.annotation.PostConstruct;
import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

@Named
@Singleton
public class AplicationContextHolder {
	private final static Logger log = LoggerFactory.getLogger(AplicationContextHolder.class);
	@Autowired
	ApplicationContext applicationContext;

	private static DiContext diContext;

	private static ApplicationContext applicationContextRef;

	@PostConstruct
	private void initStatic() {
		// Until this runs, applicationContextRef is null, so any lookup that reaches the Spring
		// context throws NullPointerException.
		applicationContextRef = applicationContext;
	}

	public static ApplicationContext getApplicationContext() {
		return applicationContextRef;
	}

	public static void setDiContext(DiContext diContext) {
		AplicationContextHolder.diContext = diContext;
	}

	public static synchronized <X> X getBean(Class<X> clazz) {
		if (diContext != null) {
			try {
				// The DiContext is asked by the class's canonical name, for example
				// tv.tz.util.BufferCache for BufferCache.class.
				return (X) diContext.getBean(clazz.getCanonicalName());
			} catch (Exception e) {
				// fall back to the Spring context
				log.error("Error:", e);
			}
		}
		return applicationContextRef.getBean(clazz);
	}

	public static synchronized Object getBean(String beanName) {
		if (diContext != null) {
			try {
				return diContext.getBean(beanName);
			} catch (Exception e) {
				// fall back to the Spring context
				log.error("Error:", e);
			}
		}
		return applicationContextRef.getBean(beanName);
	}

	public static synchronized <T> T getBean(String name, Class<T> requiredType) {
		return applicationContextRef.getBean(name, requiredType);
	}

}
