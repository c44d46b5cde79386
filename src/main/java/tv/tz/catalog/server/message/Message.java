/*
 * Represents one protocol message addressed by an object name and a command name. It can be tied
 * to an object id and carries an arbitrary command value and a response status. Factories fill the
 * fields through setters, a markAs method sets the status, and serialize hands the whole message
 * to the serializer field. Identity for equals and hashCode is the triple of object name, command
 * name and object id.
 */
package tv.tz.catalog.server.message;

import java.io.Serializable;

public class Message implements ProtocolObject, Serializable{
  private static final long serialVersionUID = -460996150869838338L;
  /**
   * Status values written by the three markAs methods below; setResponseStatus accepts any other
   * string too.
   */
  public static final String RESPONSE_STATUS_ERROR = "error";
  public static final String RESPONSE_STATUS_ALLOW = "ok";
  public static final String RESPONSE_STATUS_DENIED = "denied";

  private String objectId;
  private String objectName;
  private String commandName;
  private String responseStatus;
  private Object commandValue;
  
  private Serializer serializer;
  

  public void markAsAllowed(){
    this.responseStatus = RESPONSE_STATUS_ALLOW;
  }

  public void markAsError(){
    this.responseStatus = RESPONSE_STATUS_ERROR;
  }

  public void markAsDenied(){
    this.responseStatus = RESPONSE_STATUS_DENIED;
  }

  /**
   * Joins command name, then object name, with a colon; command Ping on object system gives
   * Ping:system, and a null field is appended as the text null.
   */
  public String getUniq(){
    return new StringBuilder().append(commandName)
      .append(":").append(objectName).toString();
  }

  public Serializer getSerializer() {
    return serializer;
  }

  public byte[] serialize(){
    // Delegates to the serializer field, passing this message; the bytes are whatever that
    // serializer produces.
    return serializer.serialize(this);
  }

  public String getObjectId() {
    return objectId;
  }

  public void setObjectId(String objectId) {
    this.objectId = objectId;
  }

  public String getObjectName() {
    return objectName;
  }

  public void setObjectName(String objectName) {
    this.objectName = objectName;
  }

  public String getCommandName() {
    return commandName;
  }

  public void setCommandName(String commandName) {
    this.commandName = commandName;
  }

  public String getResponseStatus() {
    return responseStatus;
  }

  public void setResponseStatus(String responseStatus) {
    this.responseStatus = responseStatus;
  }

  public Object getCommandValue() {
    return commandValue;
  }

  public void setCommandValue(Object commandValue) {
    this.commandValue = commandValue;
  }

  @Override
  public boolean equals(Object pObj) {
    boolean res = false;
    // Only object name, command name and object id are compared; command value and response status
    // are ignored, so a reply marked denied can equal its request.
    if (pObj instanceof Message && pObj != null) {
      Message msg = (Message) pObj;
      if (this.getObjectName() == null) {
        if (msg.getObjectName() == null) {
          if (this.getCommandName() == null) {
            if (msg.getCommandName() == null) {
              if (this.getObjectId() == null) {
                res = true;
              } else {
                res = false;
              }
            } else {
              res = false;
            }
          } else {
            res = false;
          }
        } else {
          res = false;
        }
      } else {
        if (!res && this.getObjectName().equals(msg.getObjectName()) && this.getCommandName().equals(msg.getCommandName())) {
          if (this.getObjectId() != null) {
            if (this.getObjectId().equals(msg.getObjectId())) {
              res = true;
            }
          } else {
            if (msg.getObjectId() == null) {
              res = true;
            }
          }
        }
      }
    }
    return res;
  }

  @Override
  public int hashCode() {
    // Sums the hash codes of the same three fields plus 17, counting null as 0, so a message with
    // all three null hashes to 17.
    return 17 + (this.getObjectName() != null ? this.getObjectName().hashCode() : 0)
      + (this.getCommandName() != null ? this.getCommandName().hashCode() : 0)
      + (this.getObjectId() != null ? this.getObjectId().hashCode() : 0);
  }

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();
    buf.append("Message: ");
    // Only non-null fields are printed, e.g. Message: obj=system commandName=Ping status=ok.
    if (this.getObjectName() != null) {
      buf.append("obj=").append(this.getObjectName());
    }
    if (this.getObjectId() != null) {
      buf.append(" id=").append(this.getObjectId());
    }
    if (this.getCommandName() != null) {
      buf.append(" commandName=").append(this.getCommandName());
    }
    if (this.getCommandValue() != null) {
      buf.append(" commandValue=").append(this.getCommandValue());
    }
    if (this.getResponseStatus() != null) {
      buf.append(" status=").append(this.getResponseStatus());
    }
    return buf.toString();
  }

}
