/*
 * Tests comments, ratings and polls against a fresh Standin server. start also builds a new
 * Controller and Model with an empty ClientCommentStorage for every test, so counts in one test
 * never include data from another. Replies go through SYSTEM commands and, where the client side
 * is under test, through the Controller's inner command handlers.
 */
package standin.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static standin.catalog.StandinClient.SYSTEM;
import static standin.catalog.StandinClient.context;
import static standin.catalog.StandinClient.inject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tv.tz.catalog.content.dto.DtoAnthologyDataRequest;
import tv.tz.catalog.content.dto.DtoComment;
import tv.tz.catalog.content.dto.DtoContentOwnRating;
import tv.tz.catalog.content.model.catalog.DtoObjectFactory;
import tv.tz.catalog.model.Comment;
import tv.tz.catalog.model.voting.DtoVotes;
import tv.tz.catalog.server.message.Message;
import tv.tz.client.Controller;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.model.Model;
import tv.tz.client.model.VotingModel;
import tv.tz.client.modelstorage.ClientCommentStorage;
import tv.tzf.anthology.dto.client.DtoExternalData;

/** Comments, ratings and polls: the client's command factory and handlers against the stand-in. */
class CommunityHandlersTest {
	private StandinClient.Standin standin;
	private final List<StandinClient> clients = new ArrayList<StandinClient>();
	private Controller controller;
	private Model model;

	@BeforeEach
	void start() throws Exception {
		standin = new StandinClient.Standin();
		controller = new Controller();
		model = new Model();
		inject(model, "commentsStorage", new ClientCommentStorage());
		inject(controller, "model", model);
		inject(controller, "dtoObjectFactory", new DtoObjectFactory());
		inject(controller, "eventDispatcher", new EventDispatcher());
	}

	@AfterEach
	void stop() {
		clients.forEach(StandinClient::close);
		standin.close();
	}

	private StandinClient client() throws InterruptedException {
		StandinClient client = standin.client();
		clients.add(client);
		return client;
	}

	/**
	 * Locks the server's data while reading it, as server threads use the same object; it returns
	 * the id of the first item of type "Anthology" and throws NoSuchElementException if there is
	 * none.
	 */
	private long anthologyId() {
		synchronized (standin.server.catalog.data) {
			return standin.server.catalog.data.itemsOfType("Anthology").iterator().next().getId();
		}
	}

	@Test
	void aCommentIsKeptAndReachesOtherClients() throws Exception {
		StandinClient author = client();
		author.login("demo", "demo");
		DtoComment comment = new DtoComment();
		comment.setContentId(anthologyId());
		comment.setCommentText("Хороший фильм");
		author.send(SYSTEM.createAddCommentCommand(comment));
		// The reply names the author from the signed-in session, "demo".
		assertEquals("demo", ((DtoComment) author.await("system", "ADD_CONTENT_COMMENT").getCommandValue()).getUserName());

		// The reader never logs in, yet can still fetch the comments.
		StandinClient reader = client();
		reader.send(SYSTEM.createGetContentCommentsCommand(anthologyId()));
		// The handler stores the fetched comments in the model's storage, keyed by content id.
		controller.new GetCommentsCommand().processCommand(context(reader.await("system", "GET_CONTENT_COMMENTS")));

		List<Comment> comments = model.getCommentsStorage().getCommentsByContentId(anthologyId());
		assertEquals(1, comments.size());
		assertEquals("Хороший фильм", comments.get(0).getCommentText());
		assertEquals("demo", comments.get(0).getUserName());
	}

	@Test
	void ownRatingsMakeTheAnthologyRating() throws Exception {
		StandinClient first = client();
		first.login("demo", "demo");
		StandinClient second = client();
		second.newUser("second");

		// Own ratings of 4 and 2 from two users average to 3, the anthology rating checked below.
		first.send(SYSTEM.createAddOwnRatingCommand(new DtoContentOwnRating(anthologyId(), 4f)));
		first.await("system", "ADD_OWN_RATING");
		second.send(SYSTEM.createAddOwnRatingCommand(new DtoContentOwnRating(anthologyId(), 2f)));
		second.await("system", "ADD_OWN_RATING");

		// A null second argument is sent along with the anthology id.
		first.send(SYSTEM.createGetAnthologyDataCommand(new DtoAnthologyDataRequest(anthologyId(), null)));
		DtoExternalData data = (DtoExternalData) first.await("system", "GET_ANTHOLOGY_DATA").getCommandValue();
		assertEquals(3f, data.getRating());
		// ownRating is the requesting user's own value, 4, not the average.
		assertEquals(4f, data.getOwnRating());
	}

	@Test
	void aVoteIsCountedAndAFinishedVotingRefusesIt() throws Exception {
		StandinClient voter = client();
		voter.send(SYSTEM.createGetVotings());
		// The handler fills this list, so it must exist before the reply is processed; the server
		// returns 3 votings.
		model.setVotingsList(new LinkedList<VotingModel>());
		controller.new GetVotingsCommand().processCommand(context(voter.await("system", "GET_VOTINGS")));
		assertEquals(3, model.getVotingsList().size());

		DtoVotes votes = new DtoVotes();
		votes.setVotingId(1L);
		// Answer index 1 is recorded as this client's own answer, and the voting's count becomes
		// 1.
		votes.setAnswerIndex(Arrays.asList(1));
		voter.send(SYSTEM.createAddClientVote(votes));
		controller.new AddClientVotesCommand().processCommand(context(voter.await("system", "ADD_CLIENT_VOTE")));
		VotingModel voting = model.getVotingsList().stream().filter(v -> v.getId() == 1L).findFirst().get();
		assertEquals(Arrays.asList(1), voting.getOwnAnswers());
		assertEquals(1L, voting.getAmountVotes());

		// The same votes object is reused for voting 3, which the server refuses with status
		// "error".
		votes.setVotingId(3L);
		voter.send(SYSTEM.createAddClientVote(votes));
		Message refused = voter.await("system", "ADD_CLIENT_VOTE");
		assertEquals("error", refused.getResponseStatus());
	}
}
