/*
 * Exercises ClientEntityObjectFactory's conversions in both directions without a database:
 * download rows, file states, messages and parental-control settings. Each test builds an entity
 * or model by hand, converts it, and checks which fields carry over. It also checks that null
 * Boolean columns read as false, and which columns the factory rewrites on the way back to a row.
 */
package tv.tz.client.persistance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.model.user.messages.MessageModel;
import tv.tz.catalog.model.user.messages.MessageTypeEnum;
import tv.tz.client.model.DownloadFileState;
import tv.tz.client.model.DownloadInfo;
import tv.tz.client.model.DownloadState;
import tv.tz.client.model.FileStateEnum;
import tv.tz.client.model.ParentalControlModel;
import tv.tz.client.persistance.messages.ClientMessagesEntity;
import tv.tz.client.persistance.parentalcontrol.ParentControlSettingsEntity;
import tv.tz.client.persistance.parentalcontrol.model.ContentTypeRatings;

/** The rules ClientEntityObjectFactory converts stored rows and client models by. */
class ClientEntityObjectFactoryTest {

	private final ClientEntityObjectFactory factory = new ClientEntityObjectFactory();

	@Test
	void downloadRowBecomesDownloadAndIsStoredBack() {
		DownloadInfoEntity row = new DownloadInfoEntity();
		row.setId(5L);
		row.setContentInfoId(77L);
		row.setParentFolder("/video");
		row.setDownloadState(DownloadState.RUNNING);
		row.setAdded(1000L);
		row.setDownloaded(Boolean.TRUE);
		row.setQueuePosition(3);
		// The legacy column holds comma-separated relative paths; each becomes a File in
		// getOldSelectedFiles, in the same order.
		row.setSelectedFiles("a.avi,s1/b.avi");

		DownloadInfo download = factory.createBean(row);
		assertEquals(Long.valueOf(77), download.getShareId());
		assertEquals(Arrays.asList(new File("a.avi"), new File("s1/b.avi")), download.getOldSelectedFiles());
		assertFalse(download.isFavorites(), "a null flag reads as false");
		assertFalse(download.isOwner());
		assertTrue(download.isDownloaded());

		DownloadInfoEntity back = factory.createEntity(download);
		assertEquals(Long.valueOf(5), back.getId());
		assertEquals(Long.valueOf(77), back.getContentInfoId());
		assertEquals(1000L, back.getAdded());
		// The row came in at position 3, but because downloaded is true the position is rewritten
		// rather than copied, so the row's queue place is not kept.
		assertEquals(Integer.MAX_VALUE, back.getQueuePosition(), "a finished download is stored last in the queue");
		assertNull(back.getSelectedFiles(), "file choices live in file states, not in the legacy column");

		// Null and an empty string must stay apart: null gives a null list, while an empty string
		// gives an empty list. Any change to the split has to keep that difference.
		row.setSelectedFiles(null);
		assertNull(factory.createBean(row).getOldSelectedFiles(), "no legacy list: every file was chosen");
		row.setSelectedFiles("");
		assertEquals(Collections.emptyList(), factory.createBean(row).getOldSelectedFiles());
	}

	@Test
	void fileStateKeepsItsDownloadPathAndState() {
		// The file name is a path relative to the download folder, built with the platform
		// separator.
		DownloadFileState state = new DownloadFileState(5L, "s1" + File.separator + "b.avi", FileStateEnum.NOT_CHOSEN);
		DownloadFileStateEntity row = factory.createEntity(state);
		assertNull(row.getId());
		assertEquals(Long.valueOf(5), row.getDownloadId());
		assertEquals("s1" + File.separator + "b.avi", row.getFileName());
		// Column 2 is read raw through getProperty, so this checks the stored integer rather than
		// the enum accessor; reordering FileStateEnum would change what old rows mean.
		assertEquals(FileStateEnum.NOT_CHOSEN.ordinal(), row.getProperty(2), "the state is stored by ordinal");

		row.setId(9L);
		DownloadFileState back = factory.createBean(row);
		assertEquals(Long.valueOf(9), back.getId());
		assertEquals(Long.valueOf(5), back.getDownloadInfoId());
		// The stored path string comes back as a File equal to one built from the same parts, on
		// any platform.
		assertEquals(new File("s1", "b.avi"), back.getFile());
		// NOT_CHOSEN reads back as a file that is not available.
		assertFalse(back.isFileAvialable());
	}

	@Test
	void letterKeepsTypeReadFlagAndExternalId() {
		MessageModel letter = MessageModel.warn("title", "text");
		letter.setExternalId(12L);
		letter.setRead(true);
		ClientMessagesEntity row = factory.createEntity(letter);
		// The message type is stored as the WARN ordinal, boxed as an Integer, so reordering
		// MessageTypeEnum would change the meaning of stored rows.
		assertEquals(Integer.valueOf(MessageTypeEnum.WARN.ordinal()), row.getMessageTypeId());
		assertEquals(Long.valueOf(letter.getTime()), row.getTime());

		row.setId(3L);
		// The read flag is cleared on the row before reading it back, to cover a null column.
		row.setRead(null);
		MessageModel back = factory.createModel(row);
		assertEquals(Long.valueOf(3), back.getId());
		assertEquals(MessageTypeEnum.WARN, back.getMessageType());
		assertEquals("text", back.getMessage());
		assertEquals(Long.valueOf(12), back.getExternalId());
		assertFalse(back.isRead(), "a null read flag is unread");
	}

	@Test
	void parentalSettingsLieOverTheRatingDefaults() {
		Map<ContentTypeEnum, ContentTypeRatings> defaults = new HashMap<>();
		defaults.put(ContentTypeEnum.MOVIES, new ContentTypeRatings(ContentTypeEnum.MOVIES));
		ParentControlSettingsEntity row = new ParentControlSettingsEntity();
		row.setPinCode("1234");
		row.setSelectedAge(12);
		row.setShowUnratedContent(Boolean.TRUE);

		ParentalControlModel model = factory.createModel(row, defaults);
		assertFalse(model.isEnabled(), "a null enabled flag is off");
		assertTrue(model.isShowUnknownRates());
		assertEquals("1234", model.getPinCode());
		assertEquals(Integer.valueOf(12), model.getSelectedAge());
		// The defaults map is handed through as the same instance, not a copy, so later changes to
		// it show in the model.
		assertSame(defaults, model.getModel());
	}
}
