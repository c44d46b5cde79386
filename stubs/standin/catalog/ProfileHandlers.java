/*
 * Part of the catalog-server stand-in (the real catalog server can't be had): the profile survey
 * (CHANGE_USER_PROFILE), the mail subscription (UPDATE_MAIL_SUBSCRIPTION, whose state the user
 * gets pushed after each login, as the client only offers the switch once it knows it) and the
 * parental-control pin code restore (RESTORE_PARENT_CONTROL_PINCODE). No mail server can be had:
 * the pin code mail is written to the stand-in's log instead.
 */
package standin.catalog;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.content.dto.DtoLogin;
import tv.tz.catalog.content.dto.DtoRestoreParentPincode;
import tv.tz.catalog.model.registration.DtoProfile;
import tv.tz.catalog.model.registration.DtoUserProfile;
import tv.tz.catalog.user.profile.UserProfileParam;

class ProfileHandlers {
	private static final Logger log = LoggerFactory.getLogger(ProfileHandlers.class);
	static final String SYSTEM = "system";

	private final CatalogServer server;
	/** "u" + user id or "c" + client id → the survey answers */
	private final Map<String, Map<UserProfileParam, String>> profiles = new HashMap<String, Map<UserProfileParam, String>>();
	/** logins of the users subscribed to the mailing */
	private final Set<String> mailSubscribers = new HashSet<String>();

	ProfileHandlers(CatalogServer server) {
		this.server = server;
	}

	void register() {
		server.register(SYSTEM, "CHANGE_USER_PROFILE", (connection, value) -> {
			DtoUserProfile request = (DtoUserProfile) value;
			Long userId = connection.user != null ? connection.user.getUserId() : null;
			Map<UserProfileParam, String> params = new EnumMap<UserProfileParam, String>(UserProfileParam.class);
			params.putAll(request.getParams());
			synchronized (this) {
				profiles.put(userId != null ? "u" + userId : "c" + connection.clientId, params);
			}
			return new DtoProfile(userId, connection.clientId, !params.isEmpty());
		});
		server.register(SYSTEM, "UPDATE_MAIL_SUBSCRIPTION", (connection, value) -> {
			if (connection.user == null) {
				return Reply.denied(null);
			}
			synchronized (this) {
				if (Boolean.TRUE.equals(value)) {
					mailSubscribers.add(connection.user.getLogin());
				} else {
					mailSubscribers.remove(connection.user.getLogin());
				}
				return mailSubscribers.contains(connection.user.getLogin());
			}
		});
		Handler login = server.handlers.get(AccountHandlers.AUTH + ":Login");
		server.register(AccountHandlers.AUTH, "Login", (connection, value) -> {
			Object answer = login.handle(connection, value);
			if (answer instanceof DtoLogin) {
				Boolean subscribed;
				synchronized (this) {
					subscribed = mailSubscribers.contains(((DtoLogin) answer).getLogin());
				}
				connection.afterReply(() -> connection.push(SYSTEM, "UPDATE_MAIL_SUBSCRIPTION", subscribed));
			}
			return answer;
		});
		server.register(SYSTEM, "RESTORE_PARENT_CONTROL_PINCODE", (connection, value) -> {
			DtoRestoreParentPincode request = (DtoRestoreParentPincode) value;
			if (request.getEmailAdress() == null || request.getEmailAdress().isEmpty()) {
				return "Не указан email родительского контроля";
			}
			log.info("Mail to {}: parental control pin code {}", request.getEmailAdress(), request.getPincode());
			return (request.isChanged() ? "Новый пин-код отправлен на " : "Пин-код отправлен на ") + request.getEmailAdress();
		});
	}
}
