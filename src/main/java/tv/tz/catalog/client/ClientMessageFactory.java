/*
 * Singleton source of outgoing client messages, each marked allowed before it is returned. It also
 * holds one SystemCommandFactoryImpl created at construction.
 */
package tv.tz.catalog.client;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.server.message.Message;
import tv.tz.catalog.server.message.SystemCommandFactory;
import tv.tz.catalog.server.message.SystemCommandFactoryImpl;

@Named
@Singleton
public class ClientMessageFactory {
	private SystemCommandFactory systemCommandFactory;

	public ClientMessageFactory() {
		systemCommandFactory = new SystemCommandFactoryImpl();
	}

	public Message createMessage() {

		Message message = new Message();
		message.markAsAllowed();

		return message;
	}

	public SystemCommandFactory getSystemCommandFactory() {
		return systemCommandFactory;
	}

}
