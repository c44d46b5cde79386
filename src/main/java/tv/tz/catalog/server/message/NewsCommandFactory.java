/*
 * Declares the command names under the news object and a factory method for each of the four. The
 * content-list and recommended-content methods take a serializable DTO; the other two take
 * nothing.
 */
package tv.tz.catalog.server.message;

import java.io.Serializable;

public interface NewsCommandFactory extends IAbstractCommandFactory {

  static final String OBJECT_NAME = "news";

  static final String GET_CONTENT_LIST = "GET_CONTENT_LIST";
  static final String GET_NEWS = "GET_NEWS";
  static final String GET_INFO_LIST = "GET_INFO_LIST";
  static final String GET_RECOMMENDED_CONTENT = "GET_RECOMMENDED_CONTENT";
  
  Message createGetContentListCommand(Serializable dto);

  Message createGetNewsCommand();

  Message createGetInfoListCommand();
  
  Message createGetRecommendedContentCommand(Serializable dto);
  

}
