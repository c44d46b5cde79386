/*
 * Declares the command-name constants for the system object and one factory method per request
 * that can be built, each returning a message. The interface itself does not tie any method to a
 * constant. Most methods take the payload as a DTO, a Serializable, a list or an id, and six take
 * nothing. Three take a timeout, and two of those return BlockingMessage instead of Message.
 */
package tv.tz.catalog.server.message;

import java.io.Serializable;
import java.util.List;

import tv.tz.catalog.content.dto.ClientStatDto;
import tv.tz.catalog.content.dto.DtoAdsStatPack;
import tv.tz.catalog.content.dto.DtoClientInfo;
import tv.tz.catalog.content.dto.DtoComment;
import tv.tz.catalog.content.dto.DtoContentOwnRating;
import tv.tz.catalog.content.dto.DtoContentScreenshots;
import tv.tz.catalog.content.dto.DtoContentStreamerRequest;
import tv.tz.catalog.content.dto.DtoImageModel;
import tv.tz.catalog.content.dto.DtoNews;
import tv.tz.catalog.content.dto.DtoRestoreParentPincode;
import tv.tz.catalog.content.dto.DtoTorrentFile;
import tv.tz.catalog.content.dto.DtoTorrentStatistic;
import tv.tz.catalog.content.dto.ads.DtoAdsPackRequest;
import tv.tz.catalog.model.user.messages.DtoMessageModel;
import tv.tz.catalog.model.version.DtoUpdateClientVersion;
import tv.tz.catalog.model.version.DtoUpdateDetails;
import tv.tz.catalog.model.voting.DtoVotes;

public interface SystemCommandFactory extends IAbstractCommandFactory {

  static final String OBJECT_NAME = "system";

  /**
   * Unlike the upper-case values below, these three are mixed case; anything comparing command
   * names must use the exact strings, e.g. Ping, not PING.
   */
  static final String PING = "Ping";
  static final String NEWS = "News";
  static final String GET_CONTENT_TYPE_LIST = "GetContentTypeList";
  static final String GET_IPTV_CONTENT_INFO_LIST = "GET_IPTV_CONTENT_INFO_LIST";
  static final String GET_CONTENT_DETAILS = "GET_CONTENT_DETAILS";
  static final String ADD_OWN_RATING = "ADD_OWN_RATING";
  static final String GET_CONTENT_COMMENTS = "GET_CONTENT_COMMENTS";
  static final String ADD_CONTENT_COMMENT = "ADD_CONTENT_COMMENT";
  static final String CREATE_CLIENT_SESSION = "CREATE_CLIENT_SESSION";
  static final String REGISTR_CLIENT = "REGISTR_CLIENT";
  static final String UPDATE_CLIENT = "UPDATE_CLIENT";
  static final String UPDATE_CLIENT_VERSION = "UPDATE_CLIENT_VERSION";
  static final String UPDATE_TORRENT_TRAFFIC_STAT = "UPDATE_TORRENT_TRAFFIC_STAT";

  static final String ADD_CONTENT_SCREENSHOOT = "ADD_CONTENT_SCREENSHOOT";
  static final String GET_CONTENT_IMAGES = "GET_CONTENT_IMAGES";
  static final String DOWNLOAD_CONTENT_SCREENSHOOT = "DOWNLOAD_CONTENT_SCREENSHOOT";

  static final String GET_CONTENT_EXTERNAL_DATA = "GET_CONTENT_EXTERNAL_DATA";
  static final String GET_USER_MESSAGE = "GET_USER_MESSAGE";
  static final String GET_USER_STATISTICS = "GET_USER_STATISTICS";
  static final String GET_TORRENT_FILE = "GET_TORRENT_FILE";

  static final String RESTORE_PARENT_CONTROL_PINCODE = "RESTORE_PARENT_CONTROL_PINCODE";
  static final String SEND_CLIENT_STATISTICS = "SEND_CLIENT_STATISTICS";

  static final String GET_VOTINGS = "GET_VOTINGS";
  static final String ADD_CLIENT_VOTE = "ADD_CLIENT_VOTE";

  static final String GET_CONTENT_STREAMER = "GET_CONTENT_STREAMER";
  static final String GET_SERVER_MESSAGE = "GET_SERVER_MESSAGE";

  static final String SEARCH_ANTHOLOGY = "SEARCH_ANTHOLOGY";
  static final String GET_ANTHOLOGY_DATA = "GET_ANTHOLOGY_DATA";
  static final String GET_DICTIONARIES = "GET_DICTIONARIES";
  static final String ADD_NEW_SHARE = "ADD_NEW_SHARE";
  static final String GET_LIST_ANTHOLOGIES_WITH_SEARCH = "GET_LIST_ANTHOLOGIES_WITH_SEARCH";
  static final String ADD_NEW_SHARE_BASED_BY_ANTHOLOGY = "ADD_NEW_SHARE_BASED_BY_ANTHOLOGY";
  static final String SEND_NEW_ANTHOLOGY_NOTIFICATION = "SEND_NEW_ANTHOLOGY_NOTIFICATION";

  /**
   * The value is SUBSCRIPTION, not the constant's name, so a command name compared against this
   * constant must read SUBSCRIPTION.
   */
  static final String ADD_OR_UPDATE_SUBSCRIPTION = "SUBSCRIPTION";
  static final String DELETE_SUBSCRIPTION = "DELETE_SUBSCRIPTION";
  static final String GET_SUBSCRIPTION = "GET_SUBSCRIPTION";
  static final String GET_SUBSCRIPTION_DATA = "GET_SUBSCRIPTION_DATA";
  static final String UPDATE_HIT_SUBSCRIPTION_ID = "UPDATE_HIT_SUBSCRIPTION_ID";

  static final String REQUEST_LOGS = "REQUEST_LOGS";
  static final String SILENT_REQUEST_LOGS = "SILENT_REQUEST_LOGS";

  static final String UPDATE_MAIL_SUBSCRIPTION = "UPDATE_MAIL_SUBSCRIPTION";
  static final String UPDATE_ADV_DOMAIN = "UPDATE_ADV_DOMAIN";

  static final String CHANGE_USER_PROFILE = "CHANGE_USER_PROFILE";
  static final String GET_SLIDERS = "GET_SLIDERS";
  
  static final String REQUEST_ADV_DOMAIN = "REQUEST_ADV_DOMAIN";
  static final String SEND_ADS_STAT = "SEND_ADS_STAT";

  Message createNewsCommand(DtoNews dto);
  Message createPingCommand();
  Message createAddOwnRatingCommand(DtoContentOwnRating dto);
  Message createGetContentCommentsCommand(Long contentId);
  Message createAddCommentCommand(DtoComment dto);
  Message createClientSession(DtoClientInfo dto);
  Message createRegistrClient(Serializable dto);
  Message createUpdateClient(DtoUpdateDetails dto);
  Message createUpdateClientVersion(DtoUpdateClientVersion dto);
  /**
   * Takes all traffic statistics as one list, to be sent in one message rather than one message
   * per entry.
   */
  Message createUpdateTorrentTrafficStat(List<DtoTorrentStatistic> dto);

  Message createAddContentScreenshoot(DtoContentScreenshots dto);
  /**
   * Overloaded with the screenshots-DTO variant below; a null literal argument matches both and
   * needs a cast to compile.
   */
  Message createDownloadContentScreenshoot(Long contentId);

  Message createDownloadContentScreenshoot(DtoContentScreenshots screenshot);
  Message createGetContentImages(List<Long> ids);
  Message createGetContentExternalData(Long contentId);
  /**
   * A Long argument binds to the Long overload above, since Long is Serializable but more
   * specific; any other Serializable payload comes here.
   */
  Message createGetContentExternalData(Serializable dto);
  Message createGetUserMessage(DtoMessageModel model);
  Message createGetUserStatistics();
  Message createGetTorrentFile(DtoTorrentFile file);
  /**
   * Unlike createGetTorrentFile, takes a timeout and returns BlockingMessage; the timeout is a
   * boxed Long, so null compiles.
   */
  BlockingMessage createGetTorrentFileBlocked(DtoTorrentFile file, Long timeout);
  
  Message createGetAnthologyDataCommand(Serializable dto);
  /**
   * Takes a timeout like the blocked torrent-file and search variants but is declared to return
   * plain Message.
   */
  Message createGetAnthologyDataBlockedCommand(Serializable dto, Long timeout);

  Message createRestoreParentControlPincode(DtoRestoreParentPincode dto);

  Message createSendClientStatistics(ClientStatDto dto);

  Message createGetVotings();
  Message createAddClientVote(DtoVotes dto);
  
  Message createGetContentStreamer(DtoContentStreamerRequest dto);
  Message createGetServerMessageCommand(Serializable dto);
  /**
   * An argument whose static type is both a List and Serializable, such as ArrayList, matches both
   * overloads and will not compile without a cast.
   */
  Message createGetServerMessageCommand(List<DtoMessageModel> models);
  /**
   * Overload of createGetContentImages taking one image model instead of a list of ids.
   */
  Message createGetContentImages(DtoImageModel inModel);

  Message createSearchAnthology(Serializable dtoSearch);
  /**
   * Blocking variant of createSearchAnthology with the same payload plus a timeout.
   */
  BlockingMessage createSearchAnthologyBlocked(Serializable dtoSearch, Long timeout);
  Message createGetAnthologyData(Serializable dtoName);
  Message createGetDictionaries(Serializable dtoType);
  Message createAddNewShare(Serializable dtoNewShare);
  Message createGetListAnthologyWithSearch(Serializable dtoSearch);
  Message createAddNewShareBasedByAnthology(Serializable dtoNewShare);
  Message createSendNewAnthologyNotification(Serializable json);
  Message createAddOrUpdateSubscription(Serializable json);
  Message createDeleteSubscription(Long id);
  Message createGetSubscription(Serializable json);
  Message createGetSubscriptionData(Serializable json);
  /**
   * Overload of createClientSession taking a string instead of a DtoClientInfo; a null literal
   * needs a cast to choose between them.
   */
  Message createClientSession(String support);
  Message createUpdateHitSubscritionId(Serializable json);
  Message createRequestLogs();
  /**
   * Pairs with createRequestLogs; both take no arguments and differ only in the command they
   * build.
   */
  Message createSilentRequestLogs();
  Message createGetSlidersCommand();
  Message createMailSubscription(Serializable json);
  Message createUpdateAdvDomain(Serializable json);
  Message createChangeUserProfileCommand(Serializable json);

  Message createRequestAdvDomain(DtoAdsPackRequest request);
  Message createSendAdsStatCommand(DtoAdsStatPack statPack);
}
