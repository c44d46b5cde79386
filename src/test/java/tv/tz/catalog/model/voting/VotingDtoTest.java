/*
 * Maps a DtoVoting to the client's VotingModel and back through DtoObjectFactory, checking option
 * names, their order and the vote total.
 */
package tv.tz.catalog.model.voting;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import tv.tz.catalog.content.model.catalog.DtoObjectFactory;
import tv.tz.client.model.VotingModel;

/** GET_VOTINGS reply: a DtoVoting's answers become the poll's options, and the total skips index -1 and unknown counts. */
class VotingDtoTest {

	@Test
	void answersBecomeOptionsInOrder() {
		DtoVoting dto = new DtoVoting();
		dto.setId(4L);
		dto.setTheme("Best film?");
		dto.setFinishigTime(1000L);
		// Counts 5, none, 3 and 2. The total is 5 + 3 = 8, because the null count and the 2 on
		// index -1 are left out.
		dto.setAnswers(Arrays.asList(new DtoAnswer(0, "Alien", 5L), new DtoAnswer(1, "Heat", null),
				new DtoAnswer(2, "Ran", 3L), new DtoAnswer(-1, "No opinion", 2L)));

		DtoObjectFactory factory = new DtoObjectFactory();
		VotingModel poll = new VotingModel(factory.createBean(dto));

		assertEquals("Best film?", poll.getTitle());
		assertEquals(Arrays.asList("Alien", "Heat", "Ran", "No opinion"),
				poll.getAnswerOptions().stream().map(AnswerOption::getName).collect(Collectors.toList()));
		assertEquals(8L, poll.getAmountVotes());
		// Mapping back keeps the third answer's count and the last answer's index of -1.
		List<DtoAnswer> back = factory.createDto(poll).getAnswers();
		assertEquals(3L, back.get(2).getCount());
		assertEquals(-1, back.get(3).getIndex());
	}
}
