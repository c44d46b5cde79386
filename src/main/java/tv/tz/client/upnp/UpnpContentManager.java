/*
 * Serves a UPnP ContentDirectory browse tree built from the local catalogue and its downloads, and
 * returns the DIDL-Lite XML wrapped in BrowseResult objects. Browsing goes down from two fixed
 * root folders, to one folder per content type whose id is the parent id plus "/" plus the type
 * id, to one entry per downloaded share of each matching anthology, and last to the files inside a
 * multi-file torrent. buildItem records each share entry's UID in the downloads model's UID map,
 * and getItemsFromContent resolves a browsed id back through that map, so a share's files can only
 * be listed after its parent listing was built. Every media resource points at an HTTP URL on port
 * 8081 of the client's own address.
 */
package tv.tz.client.upnp;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.PersonWithRole;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.container.MusicAlbum;
import org.jupnp.support.model.container.StorageFolder;
import org.jupnp.support.model.item.AudioItem;
import org.jupnp.support.model.item.ImageItem;
import org.jupnp.support.model.item.Movie;
import org.jupnp.support.model.item.TextItem;
import org.jupnp.util.MimeType;

import tv.tz.catalog.content.model.ContentFilter;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.client.ClientInfo;
import tv.tz.client.ClientTorrentFactoryWrapper;
import tv.tz.client.anthology.ClientAnthologyModel;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.model.DownloadInfo;
import tv.tz.client.model.DownloadsModel;
import tv.tz.client.modelstorage.ClientMemoryStorage;
import tv.tz.torrent.common.ITorrent;
import tv.tz.util.AplicationContextHolder;
import tv.tz.util.Utils;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.data.Relationship;
import tv.tzf.anthology.search.SearchService;

@Named
@Singleton
public class UpnpContentManager {
    private static final Logger log = LoggerFactory
            .getLogger(UpnpContentManager.class);

    /**
     * Holds the raw torrent bytes for each share id. torrentFactoryWrapper parses these bytes to
     * get the share's file list.
     */
    @Inject
    private ClientMemoryStorage memoryModelStorage;
    /**
     * Maps share ids and UPnP UIDs to DownloadInfo. Only shares that have a DownloadInfo appear in
     * the tree.
     */
    @Inject
    private DownloadsModel downloadsModel;

    /**
     * Builds the MiniAnthologyModel for an id: the anthology, its shares, related items and
     * relationships.
     */
    @Inject
    private ClientAnthologyModel clientAnthologyModel;
    /**
     * Turns a ContentFilter into the list of matching anthology ids.
     */
    @Inject
    private SearchService searchService;

    @Inject
    private ClientTorrentFactoryWrapper torrentFactoryWrapper;

    /**
     * Adds the two fixed top-level folders under ROOT_ID to the given container and serialises it.
     * The returned counts are fixed at 2 even if the container already held entries. Each folder
     * reports a child count of 2 whatever the catalogue holds.
     */
    public BrowseResult getRootFolder(DIDLContent container, String ROOT_ID, String CATALOG_ID, String COLLECTION_ID) throws Exception {
        StorageFolder catalog = new StorageFolder(CATALOG_ID, ROOT_ID, "Каталог", "Futuron", 2, 0L);
        StorageFolder collection = new StorageFolder(COLLECTION_ID, ROOT_ID, "Коллекция", "Futuron", 2, 0L);
        container.addContainer(catalog);
        container.addContainer(collection);
        DIDLParser parser = new DIDLParser();
        BrowseResult br = new BrowseResult(parser.generate(container), (long) 2, (long) 2);
        return br;
    }

    /**
     * Lists one folder per ContentTypeEnum constant that has a type id and skips constants whose
     * id is null. Each folder id is objectID + "/" + typeId; for example, objectID "1" and typeId
     * 3 give "1/3", the form that getItemsByContentType later splits. count and totalMatches
     * always end equal because nothing is paged.
     */
    public BrowseResult getContentTypeFolders(String objectID, DIDLContent container) throws Exception {
        int count = 0;
        int totalMatches = 0;

        for (ContentTypeEnum contentType : ContentTypeEnum.values()) {
            Integer typeId = contentType.getTypeId();
            if (typeId != null) {
                count++;
                totalMatches++;

                String currentId = objectID + "/" + typeId.toString();
                // The child count is reported as 1 however many items the type holds.
                StorageFolder storageFolder = new StorageFolder(currentId, objectID, contentType.getName(), "Futuron", 1, 0L);
                container.addContainer(storageFolder);
            }
        }

        DIDLParser parser = new DIDLParser();
        BrowseResult br = new BrowseResult(parser.generate(container), count, totalMatches);
        return br;

    }

    /**
     * Lists the anthologies of the content type named by the second segment of objectId; for
     * example, "1/3" selects the constant whose type id is 3. objectId must contain at least one
     * "/", or split[1] throws ArrayIndexOutOfBoundsException. If no constant matches, nothing is
     * added and count stays 0.
     */
    public BrowseResult getItemsByContentType(ContentFilter contentFilter,
                                              String objectId, DIDLContent container) throws Exception {
        int count = 0;

        String[] split = objectId.split("/");
        String contentTypeId = split[1];

        for (ContentTypeEnum contentTypeEnum : ContentTypeEnum.values()) {
            Integer typeId = contentTypeEnum.getTypeId();
            if (typeId!=null && typeId.toString().equals(contentTypeId)) {
                // The matching type is written into the caller's filter before the search, so the
                // caller's filter is changed as a side effect.
                contentFilter.setContentType(contentTypeEnum);

                List<MiniAnthologyModel> contentList = new ArrayList<>();
                // Each id is expanded into a full MiniAnthologyModel before any DIDL entry is
                // built, with one model lookup per search hit.
                List<Long> items = searchService.getContentId(contentFilter, null);

                for (Long itemId : items) {
                    MiniAnthologyModel miniAnthologyModel = clientAnthologyModel.buildMiniAnthologyModel(itemId);
                    contentList.add(miniAnthologyModel);
                }
                for (MiniAnthologyModel miniAnthologyModel : contentList) {
                    buildItem(miniAnthologyModel, container, objectId);
                    // count counts anthologies, not DIDL entries. buildItem may add no entry (no
                    // downloaded share) or several (one per downloaded share).
                    count++;
                }

                break;
            }
        }
        DIDLParser parser = new DIDLParser();
        // totalMatches is whatever total the filter holds after the search call, not the number of
        // entries built here.
        BrowseResult br = new BrowseResult(parser.generate(container), count, contentFilter.getTotal());
        return br;
    }

    /**
     * Lists the files of one downloaded multi-file share. objectID is resolved through the UID map
     * that buildItem filled. An unknown id gives an empty result with counts of 0.
     */
    public BrowseResult getItemsFromContent(String objectID, DIDLContent container) throws Exception {
        int count = 0;
        int totalMatches = 0;

        Map<String, DownloadInfo> downloadInfoByUIDUPnP = downloadsModel.getDownloadInfoByUIDUPnP();
        DownloadInfo downloadInfo = downloadInfoByUIDUPnP.get(new IdUpnp(objectID).getUID());
        if (downloadInfo != null) {
            byte[] torrentFile = memoryModelStorage.getTorrentByShareId(downloadInfo.getShareId());

            MiniAnthologyModel miniAnthologyModel = clientAnthologyModel.buildMiniAnthologyModel(downloadInfo.getShareId());
            // createRes reads the current share id, so it must be set before buildItems runs.
            miniAnthologyModel.setCurrentShareId(downloadInfo.getShareId());
            ITorrent torrent = torrentFactoryWrapper.load(torrentFile, false, miniAnthologyModel);
            List<String> filenames = torrent.getFilenames();
            // File ids start at 1 because ind is incremented before use, so the first file gets
            // objectID + "/1".
            Integer ind = 0;
            for (String string : filenames) {
                // The counts go up for every filename, including files that buildItems skips
                // because they are not a recognised regular file, so the counts can exceed the
                // number of entries added.
                count++;
                totalMatches++;
                ind++;

                // The file is resolved against the download's parent folder, so its type and
                // existence are checked on the local disk.
                buildItems(miniAnthologyModel, new File(
                        downloadInfo.getParentFolder(), string), container, ind.toString(), objectID);
            }
        }
        DIDLParser parser = new DIDLParser();
        BrowseResult br = new BrowseResult(parser.generate(container), count, totalMatches);
        return br;
    }

    /**
     * Adds one DIDL entry for each share of the anthology that has a DownloadInfo and skips shares
     * without one. A share whose torrent lists exactly one file becomes an item with a resource
     * URL. A share with any other file count becomes a container whose children are listed later
     * by getItemsFromContent. The entry class follows the content type: playable types are checked
     * first, then music, and anything else becomes a generic item or storage folder.
     */
    private void buildItem(MiniAnthologyModel miniAnthologyModel, DIDLContent content,
                           String virtualId) throws NoSuchAlgorithmException, IOException {
        String parentId = virtualId.toString();

        Item anthology = miniAnthologyModel.getAnthology();
        ContentTypeEnum contentType = miniAnthologyModel.getContentType();
        // rusName falls back to an empty string when the anthology has no NAME property. It
        // becomes the title of the music and storage containers.
        ItemProperty property = anthology.getProperty(ItemPropertyTypeEnum.NAME.getId());

        String rusName = "";
        if (property != null) {
            rusName = property.getValue();
        }
        Collection<Item> shares = miniAnthologyModel.getShares();
        for (Item share : shares) {
            Long shareId = share.getId();
            DownloadInfo downloadInfo = downloadsModel.getDownloadInfoByShareId(shareId);
            if (downloadInfo == null) {
                continue;
            }
            // The third argument is null here, so the UID is built only from the virtual parent id
            // and the share id.
            IdUpnp uid = new IdUpnp(virtualId, shareId, null);
            String currentId = uid.getUID();
            Map<String, DownloadInfo> downloadInfoByUIDUPnP = downloadsModel.getDownloadInfoByUIDUPnP();
            // Registers the UID so that a later browse of currentId resolves back to this download
            // in getItemsFromContent.
            downloadInfoByUIDUPnP.put(uid.getUID(), downloadInfo);
            // This must run before torrent loading and createRes, because both take the share from
            // the model.
            miniAnthologyModel.setCurrentShareId(shareId);
            byte[] torrentFile = memoryModelStorage.getTorrentByShareId(shareId);
            if (torrentFile == null) {
                log.debug("Exception loading file for share id : {}", shareId);
            }
            ITorrent torrent = torrentFactoryWrapper.load(torrentFile, false, miniAnthologyModel);
            List<String> filenames = torrent.getFilenames();
            int filesCount = filenames.size();
            // Exactly one file means the share itself is served as media. Zero files or several
            // files produce a container.
            if (filesCount == 1) {
                MimeType mimeType = null;
                Res res = null;
                if (isVideoContent(contentType)) {
                    mimeType = new MimeType("video", "mp4");
                    res = createRes(miniAnthologyModel, currentId, mimeType);

                    Movie item = createVideoItem(miniAnthologyModel);
                    item.setResources(Arrays.asList(res));

                    item.setId(currentId);
                    item.setParentID(parentId);
                    content.addItem(item);
                } else if(isAudioContent(contentType)) {
                    mimeType = new MimeType("audio", "mpeg");
                    res = createRes(miniAnthologyModel, currentId, mimeType);
                    AudioItem item = createAudioItem(miniAnthologyModel);
                    item.setResources(Arrays.asList(res));

                    item.setId(currentId);
                    item.setParentID(parentId);
                    content.addItem(item);
                } else {
                    mimeType = new MimeType("text", "plain");
                    res = createRes(miniAnthologyModel, currentId, mimeType);
                    // Generic items get their id and parent inside createOtherItem, whereas the
                    // video and audio branches set them here.
                    org.jupnp.support.model.item.Item item = createOtherItem(parentId, currentId, miniAnthologyModel);
                    item.setResources(Arrays.asList(res));

                    content.addItem(item);
                }
            } else {

                if(isVideoContent(contentType)){
                    VideoContainer container = createVideoContainer(parentId, currentId, shareId, miniAnthologyModel);
                    content.addContainer(container);
                } else if(isAudioContent(contentType)){
                    // The album reports a child count of 10, independent of the torrent's file
                    // count.
                    MusicAlbum container = new MusicAlbum(currentId, parentId, rusName, "Futuron",10, new ArrayList<>());
                    content.addContainer(container);
                }else {
                    StorageFolder container = new StorageFolder(currentId, parentId, rusName, "Futuron", 1, 0L);
                    content.addContainer(container);
                }
            }
        }
    }

    /**
     * Every content type flagged as playable is treated as video. Because buildItem tests this
     * first, it takes precedence over the music check.
     */
    private boolean isVideoContent(ContentTypeEnum contentType) {
        return contentType.isPlayable();
    }

    /**
     * Only MUSIC counts as audio.
     */
    private boolean isAudioContent(ContentTypeEnum contentType){
        if(ContentTypeEnum.MUSIC==contentType){
            return true;
        }
        return false;
    }

    private Res createRes(MiniAnthologyModel miniAnthologyModel, String currentId, MimeType mimeType) {
        Res res;
        Item anthology = miniAnthologyModel.getItems().getById(miniAnthologyModel.getAnthologyId());
        Item share = miniAnthologyModel.getItems().getById(miniAnthologyModel.getCurrentShareId());
        Long size = 0L;
        String strLenght = "0";

        ItemProperty propertySize = share.getProperty(ItemPropertyTypeEnum.SIZE.getId());
        if(propertySize != null){
            size = propertySize.getLongValue();
        }

        ItemProperty propertyDuration = anthology.getProperty(ItemPropertyTypeEnum.DURATION.getId());
        if(propertyDuration != null){
           strLenght = propertyDuration.getValue();
        }

        // ClientInfo is fetched from the application context on every call instead of being
        // injected.
        ClientInfo clientInfo = AplicationContextHolder.getBean(ClientInfo.class);
        String ipAddress = clientInfo.getIpAddress();

        res = new Res(mimeType,
                size,
                strLenght,
                0L,
                "http://" + ipAddress + ":8081" + "/upnp" + currentId);
        return res;
    }

    /**
     * Adds one item for the file if it exists as a regular file and its path matches a known
     * video, text, audio or image type, tested in that order. Directories, missing files and
     * unknown types add nothing. The item id is parentId + "/" + id.
     */
    private void buildItems(MiniAnthologyModel miniAnthologyModel, File file, DIDLContent content, String id, String parentId) {
        String itemId = parentId + "/" + id;

        String filePath = file.getPath();
        if (file.isFile()) {
            if (Utils.isVideoFile(filePath)) {
                Movie item = createVideoItemFromFile(file, parentId, itemId, miniAnthologyModel);
                content.addItem(item);

            } else if (Utils.isTextFile(filePath)) {
                TextItem item = createTextItemFromFile(file, parentId, itemId, miniAnthologyModel);
                content.addItem(item);

            } else if (Utils.isAudioFile(filePath)) {
                AudioItem item = createAudioItemFromFile(file, parentId, itemId, miniAnthologyModel);
                content.addItem(item);

            } else if (Utils.isImageFile(filePath)) {
                ImageItem item = createImageItemFromFile(file, parentId, itemId, miniAnthologyModel);
                content.addItem(item);

            } else {
                log.info("Could not determine the type of file " + filePath);
            }
        }
    }

    /**
     * The four file item factories differ only in MIME type and DIDL class. Each takes its title
     * from the file name and its resource from createRes, so every file carries the share's size
     * and the anthology's duration, not values for that file.
     */
    private ImageItem createImageItemFromFile(File file, String parentId, String itemId, MiniAnthologyModel miniAnthologyModel) {
        MimeType mimeType = new MimeType("image", "jpeg");
        Res res = createRes(miniAnthologyModel, itemId, mimeType);
        return new ImageItem(itemId, parentId, file.getName(), "Futuron", res);
    }

    private AudioItem createAudioItemFromFile(File file, String parentId, String itemId, MiniAnthologyModel miniAnthologyModel) {
        MimeType mimeType = new MimeType("audio", "mpeg");
        Res res = createRes(miniAnthologyModel, itemId, mimeType);
        return new AudioItem(itemId, parentId, file.getName(), "Futuron", res);
    }

    private TextItem createTextItemFromFile(File file, String parentId, String itemId, MiniAnthologyModel miniAnthologyModel) {
        MimeType mimeType = new MimeType("text", "plain");
        Res res = createRes(miniAnthologyModel, itemId, mimeType);
        return new TextItem(itemId, parentId, file.getName(), "Futuron", res);
    }

    private Movie createVideoItemFromFile(File file, String parentId, String itemId, MiniAnthologyModel miniAnthologyModel) {
        MimeType mimeType = new MimeType("video", "mp4");
        Res res = createRes(miniAnthologyModel, itemId, mimeType);
        return new Movie(itemId, parentId, file.getName(), "Futuron", res);
    }

    /**
     * Builds the container for a multi-file video share. It carries the same metadata that
     * createVideoItem puts on single-file items: description, actors, the first director, genres
     * and IMDb rating. buildName supplies the title.
     */
    private VideoContainer createVideoContainer(String parentId, String currentId, Long shareId, MiniAnthologyModel miniAnthologyModel) {
        String description = "";

        Item anthology = miniAnthologyModel.getAnthology();
        ItemProperty propertyDescription = anthology.getProperty(ItemPropertyTypeEnum.DESCRIPTION.getId());
        if (propertyDescription != null) {
            description = propertyDescription.getValue();
        }

        String rusName = buildName(shareId, miniAnthologyModel);
        VideoContainer videoContainer = new VideoContainer(currentId, parentId, rusName, description);

        Collection<Relationship> realtionshipsActors = miniAnthologyModel.getRelationships()
                .getByTypeAndItem(anthology, RelationshipTypeEnum.ACTOR.getId());

        // A null collection leaves the actors unset, while an empty collection sets an empty
        // array.
        if (realtionshipsActors != null) {
            List<PersonWithRole> persons = new ArrayList<>(realtionshipsActors.size());

            for (Relationship relationship : realtionshipsActors) {
                Item actorItem = relationship.getToItem();
                ItemProperty actorNameProperty = actorItem.getProperty(ItemPropertyTypeEnum.NAME.getId());
                // Every related actor is expected to have a NAME property, and its value is used
                // as given.
                persons.add(new PersonWithRole(actorNameProperty.getValue()));
            }
            videoContainer.setActors(persons.toArray(new PersonWithRole[persons.size()]));
        }

        Collection<Relationship> realtionshipsDirector = miniAnthologyModel.getRelationships()
                .getByTypeAndItem(anthology, RelationshipTypeEnum.DIRECTOR.getId());

        if (realtionshipsDirector != null && !realtionshipsDirector.isEmpty()) {
            // Only the first director relationship in iteration order becomes the creator.
            Relationship directorRelationship = realtionshipsDirector.iterator().next();
            Item directorItem = directorRelationship.getToItem();
            ItemProperty nameProperty = directorItem.getProperty(ItemPropertyTypeEnum.NAME.getId());
            videoContainer.setCreator(nameProperty.getValue());
        }

        Collection<Relationship> relationshipsGenres = miniAnthologyModel.getRelationships()
                .getByTypeAndItem(anthology, RelationshipTypeEnum.MOVIE_GENRE.getId());

        if (relationshipsGenres != null) {
            List<String> genres = new ArrayList<>(relationshipsGenres.size());

            for (Relationship relationship : relationshipsGenres) {
                Item genre = relationship.getToItem();
                ItemProperty nameProperty = genre.getProperty(ItemPropertyTypeEnum.NAME.getId());
                genres.add(nameProperty.getValue());
            }
            videoContainer.setGenres(genres.toArray(new String[genres.size()]));
        }

        ItemProperty imdbProperty = anthology.getProperty(ItemPropertyTypeEnum.IMDB_RATING.getId());
        if (imdbProperty != null) {
            String rating = imdbProperty.getValue();
            videoContainer.setRating(rating);
        }
        return videoContainer;
    }

    /**
     * Builds a title from the anthology NAME, then adds an optional season suffix and an optional
     * episode-list suffix; the episode list is reformatted through the Utils interval helpers.
     * Without a NAME the result is empty, and neither suffix is added even if the properties
     * exist.
     */
    private String buildName(Long shareId, MiniAnthologyModel miniAnthologyModel) {
        String rusName = "";

        Item anthology = miniAnthologyModel.getAnthology();
        ItemProperty propertyName = anthology.getProperty(ItemPropertyTypeEnum.NAME.getId());
        if (propertyName != null) {
            rusName = propertyName.getValue();
            ItemProperty seasonProperty = anthology.getProperty(ItemPropertyTypeEnum.SEASON.getId());
            if (seasonProperty != null) {
                rusName += ", сезон: " + seasonProperty.getValue();
            }

            // The episodes come from the share, not the anthology, so two shares of one season get
            // different titles.
            Item share = miniAnthologyModel.getItems().getById(shareId);
            ItemProperty episodesProperty = share.getProperty(ItemPropertyTypeEnum.LIST_OF_EPISODES.getId());
            if (episodesProperty != null) {
                rusName += ", серии: " + Utils.toIntervalString(Utils.splitToIntegerList(episodesProperty.getValue()));
            }
        }
        return rusName;
    }

    /**
     * Fallback entry with the base UPnP class object.item, titled with the anthology name.
     */
    private org.jupnp.support.model.item.Item createOtherItem(String parentId, String currentId, MiniAnthologyModel miniAnthologyModel) {
        String rusName = miniAnthologyModel.getAnthologyName();

        org.jupnp.support.model.item.Item item = new org.jupnp.support.model.item.Item();
        item.setId(currentId);
        item.setParentID(parentId);
        item.setTitle(rusName);
        item.setClazz(new DIDLObject.Class("object.item"));
        return item;
    }

    /**
     * Builds a single-file video item from the anthology metadata; buildItem sets the id, parent
     * and resources afterwards. The title is built for the model's current share id, so it
     * reflects the share being processed.
     */
    private Movie createVideoItem(MiniAnthologyModel miniAnthologyModel) {
        Movie videoBroadcast = new Movie();

        Item anthology = miniAnthologyModel.getAnthology();
        Collection<Relationship> realtionshipsActors = miniAnthologyModel.getRelationships()
                .getByTypeAndItem(anthology, RelationshipTypeEnum.ACTOR.getId());

        if (realtionshipsActors != null) {
            List<PersonWithRole> persons = new ArrayList<>(realtionshipsActors.size());

            for (Relationship relationship : realtionshipsActors) {
                Item actorItem = relationship.getToItem();
                ItemProperty actorNameProperty = actorItem.getProperty(ItemPropertyTypeEnum.NAME.getId());
                persons.add(new PersonWithRole(actorNameProperty.getValue()));
            }
            videoBroadcast.setActors(persons.toArray(new PersonWithRole[persons.size()]));
        }

        Collection<Relationship> realtionshipsDirector = miniAnthologyModel.getRelationships()
                .getByTypeAndItem(anthology, RelationshipTypeEnum.DIRECTOR.getId());

        if (realtionshipsDirector != null && !realtionshipsDirector.isEmpty()) {
            Relationship directorRelationship = realtionshipsDirector.iterator().next();
            Item directorItem = directorRelationship.getToItem();
            ItemProperty nameProperty = directorItem.getProperty(ItemPropertyTypeEnum.NAME.getId());
            videoBroadcast.setCreator(nameProperty.getValue());
        }

        ItemProperty propertyDescription = anthology.getProperty(ItemPropertyTypeEnum.DESCRIPTION.getId());
        if (propertyDescription != null) {
            videoBroadcast.setDescription(propertyDescription.getValue());
        }

        Collection<Relationship> relationshipsGenres = miniAnthologyModel.getRelationships()
                .getByTypeAndItem(anthology, RelationshipTypeEnum.MOVIE_GENRE.getId());

        if (relationshipsGenres != null) {
            List<String> genres = new ArrayList<>(relationshipsGenres.size());

            for (Relationship relationship : relationshipsGenres) {
                Item genre = relationship.getToItem();
                ItemProperty nameProperty = genre.getProperty(ItemPropertyTypeEnum.NAME.getId());
                genres.add(nameProperty.getValue());
            }
            videoBroadcast.setGenres(genres.toArray(new String[genres.size()]));
        }

        ItemProperty imdbProperty = anthology.getProperty(ItemPropertyTypeEnum.IMDB_RATING.getId());
        if (imdbProperty != null) {
            String rating = imdbProperty.getValue();
            videoBroadcast.setRating(rating);
        }

        videoBroadcast.setTitle(buildName(miniAnthologyModel.getCurrentShareId(), miniAnthologyModel));

        return videoBroadcast;
    }

    /**
     * Builds a single-file audio item. The track list and music genres are read from the first
     * SHARE-typed item the model returns, not from the anthology. The model must therefore contain
     * at least one share item, or next() throws NoSuchElementException.
     */
    private AudioItem createAudioItem(MiniAnthologyModel miniAnthologyModel){
        AudioItem audioItem = new AudioItem();

        Item anthology = miniAnthologyModel.getItems().getByType(ItemTypeEnum.SHARE.getId()).iterator().next();
        Collection<ItemProperty> properties = anthology.getProperties(ItemPropertyTypeEnum.TRACK_LIST.getId());

        if(properties != null){
            StringBuilder stringBuilder = new StringBuilder();
            // Each track is followed by CRLF, including the last one; for example, tracks A and B
            // give "A\r\nB\r\n".
            for (ItemProperty itemProperty : properties) {
                stringBuilder.append(itemProperty.getValue());
                stringBuilder.append("\r\n");
            }
            audioItem.setDescription(stringBuilder.toString());
        }

        Collection<Relationship> relationshipsGenres = miniAnthologyModel.getRelationships()
                .getByTypeAndItem(anthology, RelationshipTypeEnum.MUSIC_GENRE.getId());

        if (relationshipsGenres != null) {
            List<String> genres = new ArrayList<>(relationshipsGenres.size());

            for (Relationship relationship : relationshipsGenres) {
                Item genre = relationship.getToItem();
                ItemProperty nameProperty = genre.getProperty(ItemPropertyTypeEnum.NAME.getId());
                genres.add(nameProperty.getValue());
            }
            audioItem.setGenres(genres.toArray(new String[genres.size()]));
        }

        // Unlike video items, the title is the plain anthology name, with no season or episode
        // suffixes.
        audioItem.setTitle(miniAnthologyModel.getAnthologyName());

        return audioItem;
    }

}
