/*
 * Tests the client's system commands for the mail subscription, the profile survey and the parent
 * pin code restore against a local catalog server built fresh for each test. Clients are made
 * through client(), which records them so that stop can close each one before the server. The
 * subscription test runs the client's own Controller command on the pushed messages to show how
 * the value reaches the Model. A second login then shows that the server keeps the value between
 * sessions.
 */
package standin.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.catalog.StandinClient.SYSTEM;
import static standin.catalog.StandinClient.context;
import static standin.catalog.StandinClient.inject;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tv.tz.catalog.content.dto.DtoLogin;
import tv.tz.catalog.content.dto.DtoRestoreParentPincode;
import tv.tz.catalog.model.registration.DtoProfile;
import tv.tz.catalog.model.registration.DtoUserProfile;
import tv.tz.catalog.user.profile.UserProfileParam;
import tv.tz.client.Controller;
import tv.tz.client.model.Model;

/** Profile survey, mail subscription and pin code restore: the client's command factory and handlers. */
class ProfileHandlersTest {
	private StandinClient.Standin standin;
	/**
	 * Holds every client a test opens, so a test may open several and stop still closes them all.
	 */
	private final List<StandinClient> clients = new ArrayList<StandinClient>();

	@BeforeEach
	void start() throws Exception {
		standin = new StandinClient.Standin();
	}

	@AfterEach
	void stop() {
		clients.forEach(StandinClient::close);
		standin.close();
	}

	/**
	 * Use this instead of standin.client() so that the client is closed after the test.
	 */
	private StandinClient client() throws InterruptedException {
		StandinClient client = standin.client();
		clients.add(client);
		return client;
	}

	@Test
	void theMailSubscriptionIsKeptAndPushedAtLogin() throws Exception {
		// The Controller and Model are built bare and wired by field injection. This is just
		// enough for MailSubcsriptionCommand to write into the model and for the model to dispatch
		// its change event.
		Controller controller = new Controller();
		Model model = new Model();
		inject(controller, "model", model);
		inject(model, "eventDispatcher", new tv.tz.client.event.EventDispatcher());
		StandinClient client = client();
		client.login("demo", "demo");
		// A login makes the server push UPDATE_MAIL_SUBSCRIPTION, and for the demo account it
		// starts out false.
		controller.new MailSubcsriptionCommand().processCommand(context(client.await("system", "UPDATE_MAIL_SUBSCRIPTION")));
		assertEquals(Boolean.FALSE, model.getMailSubscription());

		client.send(SYSTEM.createMailSubscription(true));
		// Setting the subscription is answered with the same push command, now carrying true.
		controller.new MailSubcsriptionCommand().processCommand(context(client.await("system", "UPDATE_MAIL_SUBSCRIPTION")));
		assertEquals(Boolean.TRUE, model.getMailSubscription());
		// A second session for the same account receives the kept value at login, without sending
		// anything.
		StandinClient again = client();
		again.login("demo", "demo");
		assertEquals(Boolean.TRUE, again.await("system", "UPDATE_MAIL_SUBSCRIPTION").getCommandValue());
	}

	@Test
	void theSurveyIsAnsweredWithTheProfileAndThePinCodeIsSent() throws Exception {
		StandinClient client = client();
		DtoLogin demo = client.login("demo", "demo");
		DtoUserProfile profile = new DtoUserProfile();
		profile.addParam(UserProfileParam.AGE, "25");
		client.send(SYSTEM.createChangeUserProfileCommand(profile));
		DtoProfile answer = (DtoProfile) client.await("system", "CHANGE_USER_PROFILE").getCommandValue();
		assertEquals(demo.getUserId(), answer.getUserId());
		// clientId is the id this client got when it registered; the answer must carry it along
		// with the logged-in user's id.
		assertEquals(client.clientId, answer.getClientId());
		// One answered parameter is enough for the profile to come back marked as completed.
		assertEquals(Boolean.TRUE, answer.getCompleated());

		client.send(SYSTEM.createRestoreParentControlPincode(new DtoRestoreParentPincode("parent@localhost", "1234", false)));
		// The text answer names the mail address the pin code is sent to.
		assertTrue(((String) client.await("system", "RESTORE_PARENT_CONTROL_PINCODE").getCommandValue()).contains("parent@localhost"));
	}
}
