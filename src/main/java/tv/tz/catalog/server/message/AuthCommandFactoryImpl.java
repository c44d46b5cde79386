/*
 * Injectable singleton that builds auth messages. Each method calls createMessage with one command
 * constant, which gives object name "auth", that command and the allowed mark. Where the method
 * takes an argument, it is then set as the command value. The no-argument login and logout leave
 * the command value unset.
 */
package tv.tz.catalog.server.message;

import java.io.Serializable;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.content.dto.DtoLogin;
import tv.tz.catalog.content.dto.DtoLoginOrEmail;
import tv.tz.catalog.model.registration.DtoUser;

@Named
@Singleton
public class AuthCommandFactoryImpl extends AbstractCommandFactory implements AuthCommandFactory {

    @Override
    public String getObjectName() {
        return OBJECT_NAME;
    }



    @Override
    public Message createLogin() {
        Message message = createMessage(LOGIN);
        return message;
    }

    @Override
    public Message createLogin(DtoLogin dto) {
        Message message = createMessage(LOGIN);
        message.setCommandValue(dto);
        return message;
    }

    @Override
    public Message createRegisterNewUser(DtoUser dto) {
        Message message = createMessage(REGISTER_NEW_USER);
        message.setCommandValue(dto);
        return message;
    }

    @Override
    public Message createLogout() {
    	Message message = createMessage(LOGOUT);
    	return message;
    }

    /**
     * Same LOGOUT command as the no-argument form, with the given text as the command value.
     */
    @Override
    public Message createLogout(String msg) {
        Message message = createMessage(LOGOUT);
        message.setCommandValue(msg);
        return message;

    }

    @Override
    public Message sendUserChangePassword(Serializable dto) {
        Message message = createMessage(USER_CHANGE_PASSWORD);
        message.setCommandValue(dto);
        return message;
    }

    @Override
    public Message sendRecoveryPassword(DtoLoginOrEmail dto) {
        Message message = createMessage(RECOVERY_PASSWORD);
        message.setCommandValue(dto);
        return message;
    }
}
