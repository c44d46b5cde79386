/*
 * Builds news messages by asking the inherited createMessage for a message with the given command
 * name. The content-list and recommended-content methods then store their DTO as the command
 * value; the other two return the message unchanged.
 */
package tv.tz.catalog.server.message;

import java.io.Serializable;

import javax.inject.Named;
import javax.inject.Singleton;

@Named
@Singleton
public class NewsCommandFactoryImpl extends AbstractCommandFactory implements
    NewsCommandFactory {

  @Override
  public String getObjectName() {
    return OBJECT_NAME;
  }

  @Override
  public Message createGetContentListCommand(Serializable dto) {
    Message message = createMessage(GET_CONTENT_LIST);
    // The DTO reference is stored as given, so later changes to the DTO show up in this message.
    message.setCommandValue(dto);
    return message;
  }

  @Override
  public Message createGetNewsCommand() {
    Message message = createMessage(GET_NEWS);
    return message;
  }

  @Override
  public Message createGetInfoListCommand() {
    Message message = createMessage(GET_INFO_LIST);
    return message;
  }

  @Override
  public Message createGetRecommendedContentCommand(Serializable dto) {
    Message message = createMessage(GET_RECOMMENDED_CONTENT);
    message.setCommandValue(dto);
    return message;
  }

}
