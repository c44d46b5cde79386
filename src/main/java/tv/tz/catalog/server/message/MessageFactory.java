/*
 * Injectable singleton that hands out new messages already marked with the ok status, and exposes
 * one system command factory built in its constructor.
 */
package tv.tz.catalog.server.message;

import javax.inject.Named;
import javax.inject.Singleton;

@Named
@Singleton
public class MessageFactory {

  private SystemCommandFactory systemCommandFactory;

  public MessageFactory () {
    this.systemCommandFactory = new SystemCommandFactoryImpl();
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
