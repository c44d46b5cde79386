/*
 * Handles the client side of account authentication against the catalog server: registration,
 * login, logout, password recovery and password change. Requests start from application events
 * that registerListeners subscribes to. Each listener builds a DTO, the injected command factory
 * turns it into a Message, and the Message is written to the model's catalog session. Server
 * replies arrive through the inner CommandController classes added in the constructor, and these
 * fire result events and update the model. The stored user name and encoded password are written
 * or removed on login and logout events, and the password is also rewritten after a successful
 * change. Subclasses supply the model and the event dispatcher.
 */
package tv.tz.client;

import java.util.TreeSet;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.content.dto.DtoChangePassword;
import tv.tz.catalog.content.dto.DtoLogin;
import tv.tz.catalog.content.dto.DtoLoginOrEmail;
import tv.tz.catalog.model.registration.DtoUser;
import tv.tz.catalog.model.registration.Login;
import tv.tz.catalog.server.ServerException;
import tv.tz.catalog.server.message.AuthCommandFactory;
import tv.tz.catalog.server.message.Message;
import tv.tz.catalog.server.message.MessageProcessingContext;
import tv.tz.catalog.server.message.controller.AbstractMsgObjectController;
import tv.tz.catalog.server.message.controller.CommandController;
import tv.tz.catalog.user.settings.NotificationSettings;
import tv.tz.client.anthology.ClientAnthologyModel;
import tv.tz.client.event.AbstractEventDispatcher;
import tv.tz.client.event.AddNewUserEvent;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventListener;
import tv.tz.client.event.CompliteNewUserEvent;
import tv.tz.client.event.GetChangePasswordEvent;
import tv.tz.client.event.GetRecoveryPasswordEvent;
import tv.tz.client.event.LoginEvent;
import tv.tz.client.event.LogoutEvent;
import tv.tz.client.event.OnLoginLogoutEvent;
import tv.tz.client.event.SendRecoveryPasswordEvent;
import tv.tz.client.event.SendUserRecoverPasswordEvent;
import tv.tz.client.event.ShowInformationDialogEvent;
import tv.tz.client.model.AppModel;
import tv.tz.client.model.ClientPropertyEnum;
import tv.tz.client.modelstorage.ClientPropertiesStorage;
import tv.tz.client.modelstorage.helper.NotificationPropertyHelper;
import tv.tz.tools.PasswordTools;
import tv.tzf.anthology.data.Item;

/**
 * Subclasses must provide getModel and getEventDispatcher in a form usable by the time
 * registerListeners runs after injection.
 */
public abstract class AbstractAuthorizationController extends AbstractMsgObjectController {

    protected static final Logger log = LoggerFactory.getLogger(AbstractController.class);

    @Inject
    protected AuthCommandFactory authCommandFactory;

    @Inject
    protected ClientPropertiesStorage propertiesStorage;
    @Inject
    private ClientAnthologyModel anthologyModel;

    /**
     * Handles the registration reply. Status "ok" fires a CompliteNewUserEvent with a null error.
     * Otherwise the command value's text is mapped to a user message: one exact text for a
     * duplicate login, one for a duplicate email, and any other text to a generic support message.
     * That message is shown in a dialog and also carried by the CompliteNewUserEvent, so the
     * registration form learns the outcome either way.
     */
    public class RegisterNewUser implements CommandController {

         @Override
        public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
            Message message = userSessionContext.getIncomingMessage();
            if (message.getResponseStatus().equals("ok")) {
                log.warn("User registration complited");
                getEventDispatcher().fireEvent(new CompliteNewUserEvent(this, null));
            } else {
                log.warn("User registration error: " + message.getCommandValue().toString());
                String errorMessage;
                if (message.getCommandValue().toString().equals("Login already exists")){
                    errorMessage = "Пользователь с таким именем уже существует";
                }else if (message.getCommandValue().toString().equals("Email already exists")){
                    errorMessage = "Пользователь с таким email уже существует";
                }else {
                    errorMessage = "Ошибка регистрации, обратитесь в службу поддержки";
                }
                getEventDispatcher().fireEvent(new ShowInformationDialogEvent(this, "Ошибка регистрации", errorMessage));
                getEventDispatcher().fireEvent(new CompliteNewUserEvent(this, errorMessage));
            }
            return null;
        }

        @Override
        public String getName() {
            return "REGISTER_NEW_USER";
        }
    }

    /*===========Login=============================================================*/
    public class LoginCommand implements CommandController {


        @Override
        public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
            // A successful login is recognised by a DtoLogin payload, not by the response status.
            // Any other payload is treated as wrong credentials, and only its toString is logged.
            Message message = userSessionContext.getIncomingMessage();
            if (message.getCommandValue() instanceof DtoLogin) {
                DtoLogin dto = (DtoLogin) message.getCommandValue();
                // The listener registered in registerListeners reacts to this event by calling
                // saveAuthDate, which stores the login and the encoded password.
                getEventDispatcher().fireEvent(new OnLoginLogoutEvent(this, dto));
            } else {
                getEventDispatcher().fireEvent(new ShowInformationDialogEvent(this, "Ошибка авторизации", "Введены неправильные логин или пароль"));
                log.warn("User authorization error: " + message.getCommandValue().toString());
            }
            // Cleared on both branches so that requestUserLoginInfo accepts the next attempt;
            // without this, every later login request would be dropped.
            getModel().setWaitingLogin(false);
            return null;
        }

        @Override
        public String getName() {
            return "Login";
        }
    }

    public class LogoutCommand implements CommandController {

        @Override
        public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {

            Message message = userSessionContext.getIncomingMessage();
            // On "ok", the stored credentials are removed and an OnLoginLogoutEvent with null is
            // fired. Its listener calls saveAuthDate(null), which deletes the same two properties.
            if (message.getResponseStatus().equals("ok")) {
                deleAuthDate();
                getEventDispatcher().fireEvent(new OnLoginLogoutEvent(this, null));

                // The command value is read as a String. A non-empty text is shown to the user as
                // the reason in a dialog, and an empty text shows nothing.
                String commandValue = (String) message.getCommandValue();
                if (!commandValue.isEmpty()) {
                    getEventDispatcher().fireEvent(new ShowInformationDialogEvent(this,
                            "Вы были разавторизированы", commandValue));
                }
            } else {
                log.warn("User authorization error: " + message.getCommandValue().toString());
            }

            return null;
        }

        @Override
        public String getName() {
            return "LOGOUT";
        }
    }

    /**
     * Forwards a String reply to a recovery request as a GetRecoveryPasswordEvent. Any other
     * payload is only logged, so the UI gets no event in that case.
     */
    public class PasswordRecovery implements CommandController {

        @Override
        public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
            Message message = userSessionContext.getIncomingMessage();
            if (message.getCommandValue() instanceof String) {
                String answer = (String) message.getCommandValue();
                getEventDispatcher().fireEvent(new GetRecoveryPasswordEvent(this, answer));
            } else {
                log.warn(message.getCommandValue().toString());
            }
            return null;
        }

        @Override
        public String getName() {
            return "RECOVERY_PASSWORD";
        }
    }

    public class ChangingPassword implements CommandController {

        @Override
        public Object processCommand(MessageProcessingContext userSessionContext) throws ServerException {
            Message message = userSessionContext.getIncomingMessage();
            if (message.getCommandValue() instanceof String) {
                String answer = (String) message.getCommandValue();
                // Success is recognised only by an exact match with the fixed success text. Only
                // then is the pending password from the model saved, and this happens before the
                // event is fired.
                if ("Пароль успешно изменен".equals(answer)) {
                    saveNewPassword();
                }
                getEventDispatcher().fireEvent(new GetChangePasswordEvent(this, answer));
            } else {
                log.warn(message.getCommandValue().toString());
            }
            // The pending password set by sendUserChangePassword is cleared whatever the reply, so
            // a later success cannot save a stale value.
            getModel().setNewPassword(null);
            return null;
        }

        @Override
        public String getName() {
            return "USER_CHANGE_PASSWORD";
        }


    }



    /**
     * Adds the five reply handlers. They only call getModel and getEventDispatcher while
     * processing a reply, so they can be created before injection.
     */
    public AbstractAuthorizationController() {
        super("auth");
        addCommand(new RegisterNewUser());
        addCommand(new LoginCommand());
        addCommand(new LogoutCommand());
        addCommand(new ChangingPassword());
        addCommand(new PasswordRecovery());
    }

    /**
     * Runs after injection, so the dispatcher and storage are available. The registration, login,
     * recovery and change listeners first check isCatalogOnline and show a "server unavailable"
     * dialog instead of sending. Logout is sent without that check.
     */
    @PostConstruct
    public void registerListeners() {


        getEventDispatcher().addListener(AddNewUserEvent.class, new AppEventListener() {

            @Override
            public void handleAppEvent(AppEvent appEvent) {
                if (getModel().isCatalogOnline()) {
                    AddNewUserEvent addNewUserEvent = (AddNewUserEvent) appEvent;
                    requestUserRegistrationInfo(addNewUserEvent.getDto());
                } else {
                    getEventDispatcher().fireEvent(new ShowInformationDialogEvent(this, "Сервер регистрации недоступен",
                            "Сервер регистрации недоступен. Проверьте подключение"));
                }

            }
        });

        getEventDispatcher().addListener(LoginEvent.class, new AppEventListener() {

            @Override
            public void handleAppEvent(AppEvent appEvent) {
                if (getModel().isCatalogOnline()) {
                    LoginEvent loginEvent = (LoginEvent) appEvent;
                    DtoLogin dtoLogin = loginEvent.getDto();
                    requestUserLoginInfo(dtoLogin);
                } else {
                    getEventDispatcher().fireEvent(new ShowInformationDialogEvent(this, "Сервер регистрации недоступен",
                            "Сервер регистрации недоступен. Проверьте подключение"));
                }

            }
        });

        getEventDispatcher().addListener(LogoutEvent.class, new AppEventListener() {

            @Override
            public void handleAppEvent(AppEvent appEvent) {
                requestLogout();
            }
        });

        getEventDispatcher().addListener(SendRecoveryPasswordEvent.class, new AppEventListener() {

            @Override
            public void handleAppEvent(AppEvent appEvent) {
                if (getModel().isCatalogOnline()) {
                    SendRecoveryPasswordEvent event = (SendRecoveryPasswordEvent) appEvent;
                    String loginOrEmail = event.getLoginOrEmail();
                    String codeWord = event.getCode();
                    sendRecoveryPassword(loginOrEmail, codeWord);
                } else {
                    getEventDispatcher().fireEvent(new ShowInformationDialogEvent(this, "Сервер регистрации недоступен",
                            "Сервер регистрации недоступен. Проверьте подключение"));
                }
            }
        });

        getEventDispatcher().addListener(SendUserRecoverPasswordEvent.class, new AppEventListener() {

            @Override
            public void handleAppEvent(AppEvent appEvent) {
                if (getModel().isCatalogOnline()) {
                    SendUserRecoverPasswordEvent event = (SendUserRecoverPasswordEvent) appEvent;
                    String oldPassword = event.getOldPassword();
                    String newPassword = event.getNewPassword();
                    sendUserChangePassword(oldPassword, newPassword);
                } else {
                    getEventDispatcher().fireEvent(new ShowInformationDialogEvent(this, "Сервер регистрации недоступен",
                            "Сервер регистрации недоступен. Проверьте подключение"));
                }
            }
        });
        // Keeps the stored credentials in step with the login state: a DTO from LoginCommand saves
        // them, and null from LogoutCommand deletes them.
        getEventDispatcher().addListener(OnLoginLogoutEvent.class, new AppEventListener() {

            @Override
            public void handleAppEvent(AppEvent appEvent) {
                OnLoginLogoutEvent event = (OnLoginLogoutEvent) appEvent;
                DtoLogin dto = event.getDtoLogin();
                saveAuthDate(dto);
            }
        });
    }

    /**
     * A non-null code word must be a decimal integer string. For example, "1234" becomes 1234,
     * while "12a" makes Integer.valueOf throw NumberFormatException before anything is sent.
     */
    protected void sendRecoveryPassword(String loginOrEmail, String codeWord) {
        DtoLoginOrEmail dto = new DtoLoginOrEmail();
        dto.setLogin(loginOrEmail);
        dto.setCode(codeWord == null ? null : Integer.valueOf(codeWord));
        Message message = authCommandFactory.sendRecoveryPassword(dto);
        getModel().getCatalogSession().writeMessage(message);
    }

    /**
     * The new password is kept in the model until ChangingPassword handles the reply, which saves
     * it on success and then clears it.
     */
    protected void sendUserChangePassword(String oldPassword, String newPassword) {
        DtoChangePassword dto = new DtoChangePassword();
        dto.setOldPassword(oldPassword);
        dto.setNewPassword(newPassword);
        getModel().setNewPassword(newPassword);
        Message message = authCommandFactory.sendUserChangePassword(dto);
        getModel().getCatalogSession().writeMessage(message);
    }

    public abstract AppModel getModel();

    public void requestUserRegistrationInfo(DtoUser dto) {
        Message message = authCommandFactory.createRegisterNewUser(dto);
        getModel().getCatalogSession().writeMessage(message);
    }

    /**
     * Делает попытку логина
     * @param dto логин/пароль
     */
    public synchronized void requestUserLoginInfo(DtoLogin dto) {
        // чтобы исключить множественные попытки логина, пока ждём ответа
        if (getModel().isWaitingLogin()) {
            return;
        }
        // The flag is set before sending and cleared by LoginCommand or requestLogout. Because the
        // method is synchronized, two threads cannot both pass the check and send.
        getModel().setWaitingLogin(true);

        NotificationSettings notificationSettings = NotificationPropertyHelper.buildSettings(
                propertiesStorage.getProperty(ClientPropertyEnum.NOTIFICATION),
                NotificationSettings.getDefaultValue());

        // needLastTopHitId is true when there is no new-hit subscription and no stored
        // subscription id. Otherwise it is true only if new-hit notifications are reported as not
        // working. For example, an empty set with a null id gives true, and a stored id with
        // working notifications gives false.
        TreeSet<Item> subscriptionsTopHit = anthologyModel.getSubscriptionsNewHit();
        Long subscriptionId = propertiesStorage.getLongProperty(ClientPropertyEnum.HIT_SUBSCRIPTION_ID);

        // если еще не было подписки тогда запрашиваем идентификатор
        if (subscriptionsTopHit.isEmpty() && subscriptionId == null) {
            dto.setNeedLastTopHitId(true);

        } else {
            // если уведомления о новых хитах не работают, запрашиваем идентификатор
            dto.setNeedLastTopHitId(!notificationSettings.isNewHitsWorks());
        }

        Message message = authCommandFactory.createLogin(dto);
        getModel().getCatalogSession().writeMessage(message);
    }

    /**
     * The waiting flag is cleared first so that a login can be tried again even if no login reply
     * ever arrived.
     */
    public void requestLogout() {
        getModel().setWaitingLogin(false);
        Message message = authCommandFactory.createLogout();
        getModel().getCatalogSession().writeMessage(message);
    }


    /**
     * Removes only the stored name and password, which is the same effect as saveAuthDate(null).
     */
    public void deleAuthDate() {
        propertiesStorage.delProperty(ClientPropertyEnum.USER_NAME);
        propertiesStorage.delProperty(ClientPropertyEnum.USER_PWD);
    }

    /**
     * Does nothing unless both a pending new password and a current Login exist. When both do, it
     * updates the in-memory Login and stores the encoded password, leaving the stored user name as
     * it is.
     */
    public void saveNewPassword() {
        String newPassword = getModel().getNewPassword();
        Login login = getModel().getLogin();
        if (newPassword != null && login != null) {
            login.setPassword(newPassword);
            String encodingPwd = PasswordTools.encodingPwd(newPassword);
            propertiesStorage.setProperty(ClientPropertyEnum.USER_PWD, encodingPwd);
        }
    }

    /**
     * The password is stored only in its PasswordTools-encoded form. A null DTO means logged out
     * and removes both properties.
     */
    public void saveAuthDate(DtoLogin dto) {
        if (dto != null) {
            propertiesStorage.setProperty(ClientPropertyEnum.USER_NAME, dto.getLogin());
            propertiesStorage.setProperty(ClientPropertyEnum.USER_PWD, PasswordTools.encodingPwd(dto.getPassword()));
        } else {
            propertiesStorage.delProperty(ClientPropertyEnum.USER_NAME);
            propertiesStorage.delProperty(ClientPropertyEnum.USER_PWD);
        }
    }

    protected abstract AbstractEventDispatcher getEventDispatcher();

}
