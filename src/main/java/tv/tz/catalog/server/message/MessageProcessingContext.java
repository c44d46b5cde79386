/*
 * Carries one request through processing: the incoming message, the outgoing reply and the TCP
 * user session it arrived on. The constructor passes a label built from the incoming message to
 * the RuntimeStat superclass, and the setters let handlers swap any of the three later.
 */
package tv.tz.catalog.server.message;

import tv.tz.catalog.server.TcpUserSession;
import tv.tz.catalog.statistics.RuntimeStat;

public class MessageProcessingContext extends RuntimeStat {

  protected Message incomingMessage;
  protected Message outcomingMessage;
  protected TcpUserSession tcpUserSession;

  public MessageProcessingContext(TcpUserSession userSession, Message incomingMessage, Message outcomingMessage)
  {
    // The label is objectName.commandName of the incoming message, so news and GET_NEWS give
    // news.GET_NEWS; incomingMessage must be non-null here, since it is read first.
    super(new StringBuilder().append(incomingMessage.getObjectName()).append(".").append(incomingMessage.getCommandName()).toString());
    this.tcpUserSession = userSession;
    this.incomingMessage = incomingMessage;
    this.outcomingMessage = outcomingMessage;
  }

  public Message getIncomingMessage() {
    return incomingMessage;
  }

  public void setIncomingMessage(Message incomingMessage) {
    this.incomingMessage = incomingMessage;
  }

  public Message getOutcomingMessage() {
    return outcomingMessage;
  }

  public void setOutcomingMessage(Message outcomingMessage) {
    this.outcomingMessage = outcomingMessage;
  }

  public TcpUserSession getTcpUserSession() {
    return tcpUserSession;
  }

  public void setTcpUserSession(TcpUserSession tcpUserSession) {
    this.tcpUserSession = tcpUserSession;
  }

}
