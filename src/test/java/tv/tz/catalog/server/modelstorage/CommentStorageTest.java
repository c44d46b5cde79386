/*
 * Builds a client comment store for content 10 from two server DTOs and one locally added comment,
 * then reads it back three ways. The store is cleaned, filled through DtoObjectFactory, given the
 * bad-word comment, and then checked through the visible list, the raw list and the count.
 */
package tv.tz.catalog.server.modelstorage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import tv.tz.catalog.content.dto.DtoComment;
import tv.tz.catalog.content.model.catalog.DtoObjectFactory;
import tv.tz.catalog.model.Comment;
import tv.tz.client.modelstorage.ClientCommentStorage;

/** GET_CONTENT_COMMENTS reply: DtoComments go into the client's comment store, which shows what each viewer may see. */
class CommentStorageTest {

	@Test
	void storeShowsRemovedAsPlaceholderAndBadWordsToTheAuthorOnly() {
		DtoComment kept = new DtoComment(1L, "nice", null, true);
		kept.setContentId(10);
		DtoComment removed = new DtoComment(2L, "rude", true, true);
		removed.setContentId(10);
		ClientCommentStorage storage = new ClientCommentStorage();
		storage.clean(10);
		storage.addComments(new DtoObjectFactory().createBeanCommentsList(Arrays.asList(kept, removed)));
		Comment badWord = new Comment();
		badWord.setId(3);
		badWord.setContentId(10);
		badWord.setUserId(5);
		badWord.setCommentText("bad");
		badWord.setBadWord(true);
		storage.addComment(badWord);

		// A null viewer sees the kept text and the placeholder in place of the removed one. The
		// bad-word comment by user 5 is left out.
		assertEquals(Arrays.asList("nice", "Комментарий удален"), texts(storage.getVisibleCommentsByContentId(10, null)));
		// Viewer 5 wrote the bad-word comment, so it shows for them as a third entry.
		assertEquals(Arrays.asList("nice", "Комментарий удален", "bad"), texts(storage.getVisibleCommentsByContentId(10, 5L)));
		// The raw list still holds the removed comment's own text at index 1, and the count
		// includes all three comments.
		assertEquals("rude", storage.getCommentsByContentId(10).get(1).getCommentText());
		assertEquals(3, storage.getCommentsCount(10));
	}

	private static List<String> texts(List<Comment> comments) {
		return comments.stream().map(Comment::getCommentText).collect(Collectors.toList());
	}
}
