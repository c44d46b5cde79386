/*
 * Tests letters and the news page against a fresh Standin server. Letters go through the SYSTEM
 * factory and the Controller's inner commands, which pass every letter on to the Letters class
 * below so the test can count and inspect them. News goes through NewsCommandFactoryImpl and a
 * NewsController with its own NewsModel. One letter is posted over the server's HTTP admin path to
 * check that it is pushed to the client.
 */
package standin.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.catalog.StandinClient.SYSTEM;
import static standin.catalog.StandinClient.context;
import static standin.catalog.StandinClient.inject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tv.tz.catalog.content.dto.DtoContentFilter;
import tv.tz.catalog.content.dto.DtoMessageRequest;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.content.model.News;
import tv.tz.catalog.content.model.catalog.DtoObjectFactory;
import tv.tz.catalog.model.user.messages.MessageModel;
import tv.tz.catalog.model.user.messages.MessageTypeEnum;
import tv.tz.catalog.server.message.NewsCommandFactoryImpl;
import tv.tz.client.Controller;
import tv.tz.client.MessageController;
import tv.tz.client.NewsController;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.model.Model;
import tv.tz.client.model.catalog.NewsModel;
import tv.tzf.anthology.dto.client.DtoExternalData;

/** Letters and the news page: the client's command factories and handlers against the stand-in. */
class MessageHandlersTest {
	private StandinClient.Standin standin;
	private final List<StandinClient> clients = new ArrayList<StandinClient>();
	/** what the client's handlers hand to its message controller */
	private final List<MessageModel> letters = new ArrayList<MessageModel>();
	/**
	 * Rebuilt in start for every test, with Letters as its message controller, so handled letters
	 * land in the letters list.
	 */
	private Controller controller;

	@BeforeEach
	void start() throws Exception {
		standin = new StandinClient.Standin();
		controller = new Controller();
		inject(controller, "model", new Model());
		inject(controller, "dtoObjectFactory", new DtoObjectFactory());
		inject(controller, "messageController", new Letters());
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
	 * A null lastId asks for every letter of the type.
	 */
	private static DtoMessageRequest request(Long lastId, MessageTypeEnum type) {
		DtoMessageRequest request = new DtoMessageRequest();
		request.setLastId(lastId);
		request.setMessageType(type);
		return request;
	}

	@Test
	void serverLettersComeNewerThanTheLastOneAndUserLettersArePushed() throws Exception {
		StandinClient client = client();
		client.send(SYSTEM.createGetServerMessageCommand(request(null, MessageTypeEnum.FOR_ALL_CLIENTS)));
		controller.new GetServerMessageCommand().processCommand(context(client.await("system", "GET_SERVER_MESSAGE")));
		// Two letters for all clients reach the message controller.
		assertEquals(2, letters.size());
		// With the first letter's external id as lastId, one letter comes back, so the first
		// letter handed on is the older of the two.
		client.send(SYSTEM.createGetServerMessageCommand(request(letters.get(0).getExternalId(), MessageTypeEnum.FOR_ALL_CLIENTS)));
		assertEquals(1, ((List<?>) client.await("system", "GET_SERVER_MESSAGE").getCommandValue()).size());
		client.send(SYSTEM.createGetServerMessageCommand(request(null, MessageTypeEnum.FOR_ALL_USERS)));
		// A client that has not logged in gets no letters addressed to all users.
		assertTrue(((List<?>) client.await("system", "GET_SERVER_MESSAGE").getCommandValue()).isEmpty());

		// Cleared so that only user letters are counted after this point.
		letters.clear();
		client.login("demo", "demo");
		// Logging in makes the server send a GET_USER_MESSAGE batch, which is handled first.
		controller.new GetUserMessagesCommand().processCommand(context(client.await("system", "GET_USER_MESSAGE")));
		HttpURLConnection post = (HttpURLConnection) new URL(standin.server.httpBase() + "admin/letter?to=demo&title="
				+ URLEncoder.encode("Ответ", "UTF-8")).openConnection();
		// Turning on output makes HttpURLConnection send a POST whose body is the letter text in
		// UTF-8.
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			out.write("Спасибо за раздачу".getBytes(StandardCharsets.UTF_8));
		}
		// getResponseCode sends the request and waits for the server's reply.
		assertEquals(200, post.getResponseCode());
		controller.new GetUserMessagesCommand().processCommand(context(client.await("system", "GET_USER_MESSAGE")));
		// One letter from the login batch plus the pushed one, which is at index 1.
		assertEquals(2, letters.size());
		assertEquals("Спасибо за раздачу", letters.get(1).getMessage());
		// a pushed letter comes without an id: the client stores it under the next id of its sequence
		assertNull(letters.get(1).getId());
	}

	@Test
	void newsAndInfoListsComeFromTheDataAndRecommendedFromTheCatalog() throws Exception {
		NewsController news = new NewsController();
		NewsModel newsModel = new NewsModel();
		inject(newsModel, "eventDispatcher", new EventDispatcher());
		inject(news, "newsModel", newsModel);
		inject(news, "dtoObjectFactory", new DtoObjectFactory());
		NewsCommandFactoryImpl factory = new NewsCommandFactoryImpl();
		StandinClient client = client();

		client.send(factory.createGetNewsCommand());
		// Each reply is handled before the next command is sent, so replies are handled in the
		// order they were requested.
		news.new GetNewsCommand().processCommand(context(client.await("news", "GET_NEWS")));
		client.send(factory.createGetInfoListCommand());
		news.new GetInfoListCommand().processCommand(context(client.await("news", "GET_INFO_LIST")));

		List<News> newsList = newsModel.getNewsList();
		// Three news items and two info entries come from the server's data.
		assertEquals(3, newsList.size());
		assertEquals("Подписки на сериалы", newsList.get(0).getTitle());
		assertEquals(2, newsModel.getInfoList().size());

		DtoContentFilter movies = new DtoContentFilter();
		movies.setContentType(ContentTypeEnum.MOVIES);
		client.send(factory.createGetRecommendedContentCommand(movies));
		DtoExternalData recommended = (DtoExternalData) client.await("news", "GET_RECOMMENDED_CONTENT").getCommandValue();
		// Compares item ids with the server's own search for the same filter, so the test does not
		// fix which items count as recommended.
		assertEquals(standin.server.catalog.search(movies).getDtoExternalData().getAnthologyPack().getItemsById().keySet(),
				recommended.getAnthologyPack().getItemsById().keySet());
		assertTrue(recommended.getAnthologyPack().getItems().size() > 0);
	}

	/**
	 * A minimal MessageController: only addMessage and getAllMessages touch the letters list, and
	 * every other method does nothing.
	 */
	private class Letters implements MessageController {
		public void addMessage(MessageModel messageModel) {
			letters.add(messageModel);
		}

		public void init() {
		}

		public void registerMessageListeners() {
		}

		public void updateServerMessage(MessageModel serverMessage) {
		}

		public void deleteServerMessage(MessageModel messageModel) {
		}

		public List<MessageModel> getAllMessages() {
			return letters;
		}

		public MessageModel getLastServerMessage(MessageTypeEnum messageType) {
			// Always null, so a handler asking for the last server letter finds none.
			return null;
		}

		public void changeLettersStatus(boolean readed) {
		}

		public void updateMessages() {
		}

		public void updateCountMessages(long countMessages) {
		}

		public void deleteOldNotices() {
		}

		public void changeLetterStatus(Long id) {
		}

		public void setFilters(boolean userMessages, boolean userNotices) {
		}
	}
}
