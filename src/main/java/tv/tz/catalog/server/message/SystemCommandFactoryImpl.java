/*
 * Builds the outgoing Message objects for commands addressed to the object this factory calls
 * "system", with one creator method per command. Each creator asks the inherited createMessage or
 * createBlockingMessage for a message under a fixed command string. When the command carries data,
 * the creator then stores that data with setCommandValue. Receivers match on the command string,
 * not the method name: an object controller looks up its CommandController by the message's
 * command name in a map, so each string here must exactly equal the name of a command registered
 * on that side. Several overloads share one command string and differ only in the payload type
 * they accept.
 */
package tv.tz.catalog.server.message;

import java.io.Serializable;
import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;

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

/**
 * System commands factory
 */
@Named
@Singleton
public class SystemCommandFactoryImpl extends AbstractCommandFactory implements SystemCommandFactory {

    /**
     * Receivers route messages by object name to the MessageObjectProcessor whose getName()
     * returns the same string, so this value must match that processor's name exactly.
     */
    @Override
    public String getObjectName() {
        return "system";
    }

    @Override
    public Message createNewsCommand(DtoNews news) {
        Message message = createMessage("News");
        message.setCommandValue(news);
        return message;
    }

    @Override
    public Message createPingCommand() {
        // No command value is set, so the message carries only its command name and whatever
        // createMessage initialises.
        Message message = createMessage("Ping");
        return message;
    }

    @Override
    public Message createAddOwnRatingCommand(DtoContentOwnRating dtoContentOwnRating) {
        Message message = createMessage("ADD_OWN_RATING");
        message.setCommandValue(dtoContentOwnRating);
        return message;
    }

    @Override
    public Message createGetContentCommentsCommand(Long contentId) {
        // The payload is a bare Long id rather than a DTO, so the receiving command gets a Long as
        // its command value.
        Message message = createMessage("GET_CONTENT_COMMENTS");
        message.setCommandValue(contentId);
        return message;
    }

    @Override
    public Message createAddCommentCommand(DtoComment dtoUserComment) {
        Message message = createMessage("ADD_CONTENT_COMMENT");
        message.setCommandValue(dtoUserComment);
        return message;
    }
    
    @Override
    public Message createClientSession(DtoClientInfo dtoClientInfo) {
        // Both CREATE_CLIENT_SESSION overloads produce the same command name, one with a
        // DtoClientInfo and one with a raw String, so a single receiving command sees either
        // payload type.
        Message message = createMessage("CREATE_CLIENT_SESSION");
        message.setCommandValue(dtoClientInfo);
        return message;
    }

    @Override
    public Message createClientSession(String messageString) {
        Message message = createMessage("CREATE_CLIENT_SESSION");
        message.setCommandValue(messageString);
        return message;
    }

    @Override
    public Message createRegistrClient(Serializable dtoClientInfo) {
        // The command string is spelled REGISTR_CLIENT and must stay so to match the receiver; any
        // Serializable is accepted as payload.
        Message message = createMessage("REGISTR_CLIENT");
        message.setCommandValue(dtoClientInfo);
        return message;
    }

    @Override
    public Message createUpdateClient(DtoUpdateDetails dtoUpdateDetails) {
        // UPDATE_CLIENT and UPDATE_CLIENT_VERSION are separate commands with different DTOs, so
        // the receiver handles them with different command controllers.
        Message message = createMessage("UPDATE_CLIENT");
        message.setCommandValue(dtoUpdateDetails);
        return message;
    }

    @Override
    public Message createUpdateClientVersion(DtoUpdateClientVersion dtoUpdateClientVersion) {
        Message message = createMessage("UPDATE_CLIENT_VERSION");
        message.setCommandValue(dtoUpdateClientVersion);
        return message;
    }

    @Override
    public Message createUpdateTorrentTrafficStat(List<DtoTorrentStatistic> statistic) {
        // The list becomes the command value as passed; nothing here checks it, so an empty or
        // null list still yields a message.
        Message message = createMessage("UPDATE_TORRENT_TRAFFIC_STAT");
        message.setCommandValue(statistic);
        return message;
    }

    @Override
    public Message createAddContentScreenshoot(DtoContentScreenshots dto) {
        // The command string is spelled SCREENSHOOT in both the add and the download commands, and
        // that spelling is what the receiver must register.
        Message message = createMessage("ADD_CONTENT_SCREENSHOOT");
        message.setCommandValue(dto);
        return message;
    }

    @Override
    public Message createDownloadContentScreenshoot(Long imageId) {
        // DOWNLOAD_CONTENT_SCREENSHOOT is built from either a bare image id or a
        // DtoContentScreenshots; both overloads share the command name.
        Message message = createMessage("DOWNLOAD_CONTENT_SCREENSHOOT");
        message.setCommandValue(imageId);
        return message;
    }

    @Override
    public Message createDownloadContentScreenshoot(DtoContentScreenshots dto) {
        Message message = createMessage("DOWNLOAD_CONTENT_SCREENSHOOT");
        message.setCommandValue(dto);
        return message;
    }

    @Override
    public Message createGetContentImages(List<Long> smallImageId) {
        // GET_CONTENT_IMAGES is sent here with a list of ids and, in the other overload, with a
        // single DtoImageModel; the receiver gets whichever payload type the caller chose.
        Message message = createMessage("GET_CONTENT_IMAGES");
        message.setCommandValue(smallImageId);
        return message;
    }

    @Override
    public Message createGetContentExternalData(Long contentId) {
        // GET_CONTENT_EXTERNAL_DATA comes in two overloads: this one takes a Long content id, the
        // other any Serializable DTO.
        Message message = createMessage("GET_CONTENT_EXTERNAL_DATA");
        message.setCommandValue(contentId);
        return message;
    }

    @Override
    public Message createGetContentExternalData(Serializable dto) {
        Message message = createMessage("GET_CONTENT_EXTERNAL_DATA");
        message.setCommandValue(dto);
        return message;
    }

    @Override
    public Message createGetUserMessage(DtoMessageModel dto) {
        Message message = createMessage("GET_USER_MESSAGE");
        message.setCommandValue(dto);
        return message;
    }

    @Override
    public Message createGetUserStatistics() {
        // Like the other no-argument creators, this sets no command value.
        Message message = createMessage("GET_USER_STATISTICS");
        return message;
    }

    @Override
    public Message createGetTorrentFile(DtoTorrentFile dto) {
        Message message = createMessage("GET_TORRENT_FILE");
        message.setCommandValue(dto);
        return message;
    }

    @Override
    public BlockingMessage createGetTorrentFileBlocked(DtoTorrentFile dto, Long requestId) {
        // The blocking variant uses the same GET_TORRENT_FILE command as the plain one; only the
        // message class and the request id differ. The request id is what createResponseMessage
        // copies back into the reply when the request's type is REQUEST, so the reply carries the
        // same id as this message.
        BlockingMessage message = createBlockingMessage("GET_TORRENT_FILE");
        message.setRequestId(requestId);
        message.setCommandValue(dto);
        return message;
    }

    @Override
    public Message createGetAnthologyDataCommand(Serializable dto) {
        // The same non-blocking GET_ANTHOLOGY_DATA message is also produced by
        // createGetAnthologyData; both methods yield identical messages.
        Message message = createMessage("GET_ANTHOLOGY_DATA");
        message.setCommandValue(dto);
        return message;
    }

    @Override
    public Message createGetAnthologyDataBlockedCommand(Serializable dto, Long requestId) {
        // A BlockingMessage is built even though the declared return type is Message, so a caller
        // that needs getRequestId must cast the result.
        BlockingMessage message = createBlockingMessage("GET_ANTHOLOGY_DATA");
        message.setRequestId(requestId);
        message.setCommandValue(dto);
        return message;
    }

    @Override
    public Message createRestoreParentControlPincode(DtoRestoreParentPincode dto) {
        Message message = createMessage("RESTORE_PARENT_CONTROL_PINCODE");
        message.setCommandValue(dto);
        return message;
    }

    @Override
    public Message createSendClientStatistics(ClientStatDto dto) {
        Message message = createMessage("SEND_CLIENT_STATISTICS");
        message.setCommandValue(dto);
        return message;
    }

    @Override
    public Message createGetVotings() {
        Message message = createMessage("GET_VOTINGS");
        return message;
    }

    @Override
    public Message createAddClientVote(DtoVotes dto) {
        Message message = createMessage("ADD_CLIENT_VOTE");
        message.setCommandValue(dto);
        return message;
    }

    @Override
    public Message createGetContentStreamer(DtoContentStreamerRequest dto) {
        Message message = createMessage("GET_CONTENT_STREAMER");
        message.setCommandValue(dto);
        return message;
    }

    @Override
    public Message createGetServerMessageCommand(Serializable dto) {
        // GET_SERVER_MESSAGE accepts any Serializable here, or a List of DtoMessageModel in the
        // next overload. An argument whose static type is List selects the List overload, because
        // List itself is not Serializable.
        Message message = createMessage("GET_SERVER_MESSAGE");
        message.setCommandValue(dto);
        return message;
    }

    @Override
    public Message createGetServerMessageCommand(List<DtoMessageModel> dto) {
        Message message = createMessage("GET_SERVER_MESSAGE");
        message.setCommandValue(dto);
        return message;
    }

    @Override
    public Message createGetContentImages(DtoImageModel dtoImage) {
        Message message = createMessage("GET_CONTENT_IMAGES");
        message.setCommandValue(dtoImage);
        return message;
    }

    @Override
    public Message createSearchAnthology(Serializable contentResult) {
        Message message = createMessage("SEARCH_ANTHOLOGY");
        message.setCommandValue(contentResult);
        return message;
    }

    @Override
    public BlockingMessage createSearchAnthologyBlocked(Serializable dto, Long requestId) {
        // This is the blocking counterpart of createSearchAnthology under the same
        // SEARCH_ANTHOLOGY command, with the request id set before the payload.
        BlockingMessage message = createBlockingMessage("SEARCH_ANTHOLOGY");
        message.setRequestId(requestId);
        message.setCommandValue(dto);
        return message;
    }

    @Override
    public Message createGetAnthologyData(Serializable dto) {
        Message message = createMessage("GET_ANTHOLOGY_DATA");
        message.setCommandValue(dto);
        return message;
    }

    @Override
    public Message createGetDictionaries(Serializable dto) {
        Message message = createMessage("GET_DICTIONARIES");
        message.setCommandValue(dto);
        return message;
    }

    @Override
    public Message createAddNewShare(Serializable data) {
        Message message = createMessage("ADD_NEW_SHARE");
        message.setCommandValue(data);
        return message;
    }

    @Override
    public Message createGetListAnthologyWithSearch(Serializable dto) {
        // The command string uses the plural ANTHOLOGIES, although the method name is singular.
        Message message = createMessage("GET_LIST_ANTHOLOGIES_WITH_SEARCH");
        message.setCommandValue(dto);
        return message;
    }

    @Override
    public Message createAddNewShareBasedByAnthology(Serializable data) {
        Message message = createMessage("ADD_NEW_SHARE_BASED_BY_ANTHOLOGY");
        message.setCommandValue(data);
        return message;
    }

    @Override
    public Message createSendNewAnthologyNotification(Serializable data) {
        Message message = createMessage("SEND_NEW_ANTHOLOGY_NOTIFICATION");
        message.setCommandValue(data);
        return message;
    }

    @Override
    public Message createAddOrUpdateSubscription(Serializable data) {
        // One SUBSCRIPTION command covers both adding and updating, so the receiver must tell the
        // two cases apart from the payload.
        Message message = createMessage("SUBSCRIPTION");
        message.setCommandValue(data);
        return message;
    }

    @Override
    public Message createDeleteSubscription(Long anthologyId) {
        // Deletion sends only the anthology id as a Long, not a subscription DTO.
        Message message = createMessage("DELETE_SUBSCRIPTION");
        message.setCommandValue(anthologyId);
        return message;
    }

    @Override
    public Message createGetSubscription(Serializable dto) {
        Message message = createMessage("GET_SUBSCRIPTION");
        message.setCommandValue(dto);
        return message;
    }

    @Override
    public Message createGetSubscriptionData(Serializable dto) {
        Message message = createMessage("GET_SUBSCRIPTION_DATA");
        message.setCommandValue(dto);
        return message;
    }

    @Override
    public Message createUpdateHitSubscritionId(Serializable dto) {
        // The method name is spelled Subscrition, but the command string is
        // UPDATE_HIT_SUBSCRIPTION_ID.
        Message message = createMessage("UPDATE_HIT_SUBSCRIPTION_ID");
        message.setCommandValue(dto);
        return message;
    }

    @Override
    public Message createRequestLogs() {
        // REQUEST_LOGS and SILENT_REQUEST_LOGS are distinct commands that both carry no payload; a
        // receiver handles the two by name.
        Message message = createMessage("REQUEST_LOGS");
        return message;
    }

    @Override
    public Message createSilentRequestLogs() {
        Message message = createMessage("SILENT_REQUEST_LOGS");
        return message;
    }

    @Override
    public Message createGetSlidersCommand() {
        Message message = createMessage("GET_SLIDERS");
        return message;
    }

    @Override
    public Message createMailSubscription(Serializable dto) {
        // The command string is UPDATE_MAIL_SUBSCRIPTION, which differs from the method name.
        Message message = createMessage("UPDATE_MAIL_SUBSCRIPTION");
        message.setCommandValue(dto);
        return message;
    }

    @Override
    public Message createUpdateAdvDomain(Serializable data) {
        // UPDATE_ADV_DOMAIN takes any Serializable, whereas REQUEST_ADV_DOMAIN below takes a
        // DtoAdsPackRequest.
        Message message = createMessage("UPDATE_ADV_DOMAIN");
        message.setCommandValue(data);
        return message;
    }

    @Override
    public Message createChangeUserProfileCommand(Serializable data) {
        Message message = createMessage("CHANGE_USER_PROFILE");
        message.setCommandValue(data);
        return message;
    }

    @Override
    public Message createRequestAdvDomain(DtoAdsPackRequest dto) {
        Message message = createMessage("REQUEST_ADV_DOMAIN");
        message.setCommandValue(dto);
        return message;
    }

    @Override
    public Message createSendAdsStatCommand(DtoAdsStatPack dto) {
        // The ads statistics pack becomes the command value as given, under SEND_ADS_STAT.
        Message message = createMessage("SEND_ADS_STAT");
        message.setCommandValue(dto);
        return message;
    }

}
