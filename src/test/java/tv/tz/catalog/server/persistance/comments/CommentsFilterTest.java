/*
 * Drives CommentsFilter with a list of comments and a DtoCommentsFilter, and each added processor
 * narrows the list left by the one before. The first test builds one comment per rule, so each
 * dropped id points to the processor that removed it. The second test calls the processors' map
 * form directly: a missing content id gives an empty list, a matching one gives a copy, and the
 * all-comments processor flattens every content's list.
 */
package tv.tz.catalog.server.persistance.comments;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import tv.tz.catalog.model.Comment;

/** The comment filters applied in turn on one DtoCommentsFilter. */
class CommentsFilterTest {

	/**
	 * Sets only the fields the processors read. removed may be null, and comment 1 uses that to
	 * show an unset flag passes the not-removed filter.
	 */
	private static Comment comment(long id, long contentId, long userId, String text, long date, Boolean removed) {
		Comment c = new Comment();
		c.setId(id);
		c.setContentId(contentId);
		c.setUserId(userId);
		c.setCommentText(text);
		c.setCommentDate(date);
		c.setIsRemoved(removed);
		return c;
	}

	private static List<Long> ids(List<Comment> comments) {
		return comments.stream().map(Comment::getId).collect(Collectors.toList());
	}

	/**
	 * Comment dates and the filter's start and end times are in milliseconds.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	@Test
	void processorsNarrowTheListInTurn() {
		// Comments 3 to 8 each break exactly one rule, so only ids 1 and 2 should survive.
		List<Comment> all = new ArrayList<>(Arrays.asList(
				comment(1, 10, 5, "Great FILM", 2 * DAY, null),
				comment(2, 10, 5, "great sound", 3 * DAY + 1000, false), // during the end day: kept
				comment(3, 10, 6, "great", 2 * DAY, false),            // other author
				comment(4, 11, 5, "great", 2 * DAY, false),            // other content
				comment(5, 10, 5, "great", 2 * DAY, true),             // removed
				comment(6, 10, 5, "dull", 2 * DAY, false),             // text does not match
				comment(7, 10, 5, "great", DAY, false),                // at the start time: dropped
				comment(8, 10, 5, "great", 4 * DAY, false)));          // after the end day

		DtoCommentsFilter dto = new DtoCommentsFilter();
		dto.setContentId(10L);
		dto.setStartTime(DAY);
		dto.setEndTime(3 * DAY);
		// The upper-case search string still matches "Great FILM" and "great sound", so text
		// matching ignores case.
		dto.setSearchString("GREAT");

		CommentsFilter filter = new CommentsFilter();
		filter.setFilter(dto);
		filter.setCommentsList(all);
		filter.addProcessor(new AllCommentsFilterProcessor());
		filter.addProcessor(new ContentIdCommentsFilterProcessor());
		filter.addProcessor(new AddingTimeCommentsFilterProcessor());
		filter.addProcessor(new LoginCommentsFilterProcessor(5L));
		// With false, only comments whose removed flag is not true pass. Comment 1's null counts
		// as not removed.
		filter.addProcessor(new DeletedCommentsFilterProcessor(false));
		filter.addProcessor(new TextCommentsFilterProcessor());

		assertEquals(Arrays.asList(1L, 2L), ids(filter.getResult()));
	}

	@Test
	void contentMapIsCopiedOrFlattened() {
		Map<Long, List<Comment>> byContent = new HashMap<>();
		byContent.put(10L, new ArrayList<>(Arrays.asList(comment(1, 10, 5, "a", 0, null))));
		byContent.put(11L, new ArrayList<>(Arrays.asList(comment(2, 11, 5, "b", 0, null))));
		DtoCommentsFilter dto = new DtoCommentsFilter();
		dto.setContentId(12L);

		// Content 12 has no entry in the map, which gives an empty list.
		assertEquals(0, new ContentIdCommentsFilterProcessor().processMap(dto, byContent).size());
		dto.setContentId(10L);
		List<Comment> copy = new ContentIdCommentsFilterProcessor().processMap(dto, byContent);
		// Clearing the returned list leaves the map's own list at one element, so processMap hands
		// back a copy.
		copy.clear();
		assertEquals(1, byContent.get(10L).size());
		// The all-comments processor ignores the content id and joins both lists: 1 + 1 = 2.
		assertEquals(2, new AllCommentsFilterProcessor().processMap(dto, byContent).size());
	}
}
