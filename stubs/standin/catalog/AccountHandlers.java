/*
 * Part of the catalog-server stand-in (the real catalog server can't be had): user accounts
 * (REGISTER_NEW_USER, Login, LOGOUT, USER_CHANGE_PASSWORD, RECOVERY_PASSWORD). No mail server can
 * be had: a recovery code and the recovered password are written to the stand-in's log instead of
 * being mailed.
 */
package standin.catalog;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.content.dto.DtoChangePassword;
import tv.tz.catalog.content.dto.DtoLogin;
import tv.tz.catalog.content.dto.DtoLoginOrEmail;
import tv.tz.catalog.model.registration.DtoUser;
import tv.tz.catalog.model.user.UserEnum;

class AccountHandlers {
	private static final Logger log = LoggerFactory.getLogger(AccountHandlers.class);
	static final String AUTH = "auth";
	static final String PASSWORD_CHANGED = "Пароль успешно изменен";

	private final CatalogServer server;
	/** login → the recovery code last "mailed" to the user */
	private final java.util.Map<String, Integer> recoveryCodes = new java.util.HashMap<String, Integer>();

	AccountHandlers(CatalogServer server) {
		this.server = server;
	}

	void register() {
		server.register(AUTH, "REGISTER_NEW_USER", (connection, value) -> {
			DtoUser user = (DtoUser) value;
			synchronized (server.state) {
				if (server.state.usersByLogin.containsKey(user.getLogin())) {
					return Reply.error("Login already exists");
				}
				if (user.getEmail() != null && server.state.findUser(user.getEmail()) != null) {
					return Reply.error("Email already exists");
				}
				server.state.addUser(user);
			}
			return user.getUserId();
		});
		server.register(AUTH, "Login", (connection, value) -> {
			DtoLogin request = (DtoLogin) value;
			DtoUser user;
			synchronized (server.state) {
				user = server.state.usersByLogin.get(request.getLogin());
			}
			if (user == null || !user.getPassword().equals(request.getPassword())) {
				return "Wrong login or password";
			}
			DtoLogin answer = new DtoLogin();
			answer.setLogin(user.getLogin());
			answer.setPassword(user.getPassword());
			answer.setEmail(user.getEmail());
			answer.setRole(user.getAdmin() > 0 ? UserEnum.ADMIN.ordinal()
					: server.state.partners.contains(user.getLogin()) ? UserEnum.PARTNER.ordinal() : UserEnum.USER.ordinal());
			answer.setUserId(user.getUserId());
			answer.setUserSessionId(server.state.ids.incrementAndGet());
			answer.setTopSubscriptionId(server.topSubscriptionId(user.getUserId()));
			connection.user = answer;
			return answer;
		});
		server.register(AUTH, "LOGOUT", (connection, value) -> {
			connection.user = null;
			return "";
		});
		server.register(AUTH, "USER_CHANGE_PASSWORD", (connection, value) -> {
			DtoChangePassword request = (DtoChangePassword) value;
			if (connection.user == null) {
				return "Вы не авторизованы";
			}
			synchronized (server.state) {
				DtoUser user = server.state.usersByLogin.get(connection.user.getLogin());
				if (!user.getPassword().equals(request.getOldPassword())) {
					return "Неверный старый пароль";
				}
				user.setPassword(request.getNewPassword());
			}
			return PASSWORD_CHANGED;
		});
		server.register(AUTH, "RECOVERY_PASSWORD", (connection, value) -> {
			DtoLoginOrEmail request = (DtoLoginOrEmail) value;
			synchronized (server.state) {
				DtoUser user = server.state.findUser(request.getLogin());
				if (user == null) {
					return "Пользователь не найден";
				}
				// the dialog's two steps: without a code one is "mailed"; the code then gets a new password
				if (request.getCode() == null) {
					int code = 1000 + new java.util.Random().nextInt(9000);
					recoveryCodes.put(user.getLogin(), code);
					log.info("Recovery code of {} <{}>: {}", user.getLogin(), user.getEmail(), code);
					return "Код отправлен на " + user.getEmail();
				}
				if (!request.getCode().equals(recoveryCodes.get(user.getLogin()))) {
					return "Неверный код";
				}
				recoveryCodes.remove(user.getLogin());
				String password = UUID.randomUUID().toString().substring(0, 8);
				user.setPassword(password);
				log.info("New password of {} <{}>: {}", user.getLogin(), user.getEmail(), password);
				return "Новый пароль отправлен на " + user.getEmail();
			}
		});
	}
}
