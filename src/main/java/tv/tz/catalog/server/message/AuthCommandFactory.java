/*
 * Command names and message builders for the "auth" object: login, logout, registration, password
 * change and password recovery, each carrying its DTO or text as the command value.
 */
package tv.tz.catalog.server.message;

import java.io.Serializable;

import tv.tz.catalog.content.dto.DtoLogin;
import tv.tz.catalog.content.dto.DtoLoginOrEmail;
import tv.tz.catalog.model.registration.DtoUser;

public interface AuthCommandFactory extends IAbstractCommandFactory {

    String OBJECT_NAME = "auth";
    //Команды
    String LOGIN = "Login";
    String LOGOUT = "LOGOUT";
    String REGISTER_NEW_USER = "REGISTER_NEW_USER";
    String USER_CHANGE_PASSWORD = "USER_CHANGE_PASSWORD";
    String RECOVERY_PASSWORD = "RECOVERY_PASSWORD";


    Message createLogin();
    Message createLogin(DtoLogin dto);
    Message createLogout();
    Message createLogout(String msg);

    Message sendUserChangePassword(Serializable dto);

    Message createRegisterNewUser(DtoUser dto);

    Message sendRecoveryPassword(DtoLoginOrEmail dto);

}
