/*
 * Tests the password change and the two-step password recovery of the auth commands against a
 * local catalog server that each test builds fresh, with one client connected to it. The test
 * first sends a change with a wrong old password and then with the right one, and checks login
 * with the new password. It then runs recovery: a request without a code, which makes the server
 * store a code for the login, then a wrong code and then the stored one. mailedCode reads that
 * stored code by reflection from the handler registered for auth:RECOVERY_PASSWORD, so it only has
 * a value after the first recover(null) call.
 */
package standin.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.catalog.StandinClient.AUTH;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tv.tz.catalog.content.dto.DtoChangePassword;
import tv.tz.catalog.content.dto.DtoLogin;
import tv.tz.catalog.content.dto.DtoLoginOrEmail;

/**
 * Job 7: the settings page's password change (USER_CHANGE_PASSWORD) and the recovery dialog's two
 * steps (RECOVERY_PASSWORD without, then with the mailed code), sent with the client's command
 * factory.
 */
class PasswordChangeAndRecoveryTest {
	private StandinClient.Standin standin;
	private StandinClient client;

	@BeforeEach
	void start() throws Exception {
		standin = new StandinClient.Standin();
		client = standin.client();
	}

	@AfterEach
	void stop() {
		// Closes the client before the server it is connected to.
		client.close();
		standin.close();
	}

	@Test
	void changedPasswordLogsInAndTheMailedCodeGetsANewOne() throws Exception {
		// The accepted old password further down shows that the test relies on newUser giving the
		// account a password equal to its login.
		client.newUser("walker");
		DtoChangePassword change = new DtoChangePassword();
		change.setOldPassword("not-walker");
		change.setNewPassword("secret");
		client.send(AUTH.sendUserChangePassword(change));
		assertEquals("Неверный старый пароль", client.await("auth", "USER_CHANGE_PASSWORD").getCommandValue());
		change.setOldPassword("walker");
		client.send(AUTH.sendUserChangePassword(change));
		// the exact text AbstractAuthorizationController.ChangingPassword stores the new password on
		assertEquals("Пароль успешно изменен", client.await("auth", "USER_CHANGE_PASSWORD").getCommandValue());
		assertNotNull(client.login("walker", "secret").getUserId());

		// no mail server: the stand-in logs the code it "mails"; here it is read from the handler
		assertTrue(recover(null).startsWith("Код отправлен на walker@localhost"));
		Integer code = mailedCode("walker");
		// Any code other than the stored one must be refused; adding one is just a way to get a
		// different number.
		assertEquals("Неверный код", recover(code + 1));
		assertTrue(recover(code).startsWith("Новый пароль отправлен на walker@localhost"));
		DtoLogin login = new DtoLogin();
		login.setLogin("walker");
		login.setPassword("secret");
		client.send(AUTH.createLogin(login));
		// The Login answer carries a String instead of a DtoLogin when the password is refused.
		assertTrue(client.await("auth", "Login").getCommandValue() instanceof String, "the old password no longer logs in");
		// The password made by recovery is only sent by mail, so the test reads it from the
		// server's user state to prove it logs in.
		assertNotNull(client.login("walker", standin.server.state.usersByLogin.get("walker").getPassword()).getUserId());
	}

	@SuppressWarnings("unchecked")
	private Integer mailedCode(String login) throws ReflectiveOperationException {
		// Handlers are looked up under "objectName:commandName".
		Object handler = standin.server.handlers.get("auth:RECOVERY_PASSWORD");
		// The registered handler holds its AccountHandlers in one of its own fields; the first
		// field whose value is an AccountHandlers is used, and the others are skipped.
		for (Field captured : handler.getClass().getDeclaredFields()) {
			captured.setAccessible(true);
			if (captured.get(handler) instanceof AccountHandlers) {
				Field codes = AccountHandlers.class.getDeclaredField("recoveryCodes");
				codes.setAccessible(true);
				// Returns null if no code was stored for that login.
				return ((Map<String, Integer>) codes.get(captured.get(handler))).get(login);
			}
		}
		throw new AssertionError("no AccountHandlers behind the handler");
	}

	private String recover(Integer code) throws InterruptedException {
		DtoLoginOrEmail dto = new DtoLoginOrEmail();
		dto.setLogin("walker");
		// With a null code the request asks for a code; with a code it asks for a new password.
		dto.setCode(code);
		client.send(AUTH.sendRecoveryPassword(dto));
		return (String) client.await("auth", "RECOVERY_PASSWORD").getCommandValue();
	}

}
