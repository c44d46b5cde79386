/*
 * Round-trips NotificationSettings through NotificationPropertyHelper's string form.
 * buildPropertyValue writes the settings, and buildSettings reads them back, falling back to the
 * defaults object it is given. The first test covers a null timer, a timer of 30000 ms and an
 * emptied content-type set. The second shows that a null value, a non-numeric timer field, an
 * unknown type name or a single bare token each return the very defaults instance passed in.
 */
package tv.tz.client.modelstorage.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EnumSet;

import org.junit.jupiter.api.Test;

import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.user.settings.NotificationSettings;

/** The NOTIFICATION property: settings written by the settings dialog are read back on the next start. */
class NotificationPropertyHelperTest {

	@Test
	void settingsSurviveTheProperty() {
		// By the assertions below, the constructor arguments are the content types, then service,
		// timer, timer milliseconds and new hits, in that order.
		NotificationSettings settings = new NotificationSettings(EnumSet.of(ContentTypeEnum.MOVIES, ContentTypeEnum.ANIME),
				false, true, null, true);
		String value = NotificationPropertyHelper.buildPropertyValue(settings);

		NotificationSettings back = NotificationPropertyHelper.buildSettings(value, NotificationSettings.getDefaultValue());
		assertFalse(back.isServiceWorks());
		assertTrue(back.isTimerWorks());
		assertNull(back.getTimerMilliSec());
		assertTrue(back.isNewHitsWorks());
		assertEquals(EnumSet.of(ContentTypeEnum.MOVIES, ContentTypeEnum.ANIME), back.getContentTypeState());

		settings.getContentTypeState().clear();
		settings.setTimerMilliSec(30000);
		// Passing null as the defaults only works because this value is readable; if the fallback
		// were taken, back would be null and the next line would throw.
		back = NotificationPropertyHelper.buildSettings(NotificationPropertyHelper.buildPropertyValue(settings), null);
		assertTrue(back.getContentTypeState().isEmpty(), "no content type chosen stays none");
		assertEquals(Integer.valueOf(30000), back.getTimerMilliSec());
	}

	@Test
	void missingOrUnreadableValueGivesTheDefaults() {
		NotificationSettings defaults = NotificationSettings.getDefaultValue();
		assertSame(defaults, NotificationPropertyHelper.buildSettings(null, defaults));
		// The only fault in this value is the non-numeric third field, and it alone is enough to
		// discard the whole value.
		assertSame(defaults, NotificationPropertyHelper.buildSettings("true;false;x;true;MOVIES", defaults));
		assertSame(defaults, NotificationPropertyHelper.buildSettings("true;false;;true;NO_SUCH_TYPE", defaults));
		assertSame(defaults, NotificationPropertyHelper.buildSettings("yes", defaults));
	}
}
