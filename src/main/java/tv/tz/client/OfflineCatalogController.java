/*
 * Drives the offline collection view of the catalog, listing only locally stored content and
 * handling the actions on it. updateModel rebuilds the whole list from a local search with no
 * paging, and is re-run after filter, selection, favorites and removal changes.
 * registerCatalogListeners wires event handlers for favorites, moving single contents or the whole
 * collection folder, resuming partial or removed downloads, and a write-to-disc queue held in
 * modelForDisk. Long file moves run on new threads while dialogs are built on the Swing event
 * thread. The handlers share the inherited catalogModel and its content filter, downloadsModel and
 * downloadsController, and init must run before listeners fire.
 */
package tv.tz.client;

import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import tv.tz.catalog.MultiValueHashMap;
import tv.tz.catalog.content.model.CategoryAvailableType;
import tv.tz.catalog.content.model.ContentFilter;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.client.anthology.ClientAnthologyModel;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.event.AddContentToDiskEvent;
import tv.tz.client.event.AddToFavoritesEvent;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventListener;
import tv.tz.client.event.BeforeChangeCollectionFolderEvent;
import tv.tz.client.event.ChangeCollectionFolderEvent;
import tv.tz.client.event.ChangeWrittenContent;
import tv.tz.client.event.DeleteFileFromDisk;
import tv.tz.client.event.DeleteFromFavoritesEvent;
import tv.tz.client.event.EventBeforeDownloadRest;
import tv.tz.client.event.EventStartDownloadRest;
import tv.tz.client.event.GetContentExternalDataEvent;
import tv.tz.client.event.MoveContentsToCollectionEvent;
import tv.tz.client.event.OpenFilesToWriteEvent;
import tv.tz.client.event.OpenSettingsDialog;
import tv.tz.client.event.ResumeDownloadRemovedEvent;
import tv.tz.client.event.StartDownloadCompleatEvent;
import tv.tz.client.event.StartDownloadEvent;
import tv.tz.client.event.WriteToDiskEvent;
import tv.tz.client.event.catalog.CatalogEvent;
import tv.tz.client.event.catalog.CatalogEventListener;
import tv.tz.client.event.catalog.EventClickContentList;
import tv.tz.client.event.catalog.MoveContentEvent;
import tv.tz.client.event.catalog.UpdateCollectionEvent;
import tv.tz.client.model.DownloadFileState;
import tv.tz.client.model.DownloadInfo;
import tv.tz.client.model.DownloadState;
import tv.tz.client.model.FileStateEnum;
import tv.tz.client.model.ModelForWritingToDisk;
import tv.tz.client.model.WrittenContent;
import tv.tz.client.model.catalog.CatalogModel;
import tv.tz.client.model.catalog.CatalogModelType;
import tv.tz.client.modelstorage.ClientMemoryStorage;
import tv.tz.client.torrent.TorrentClient;
import tv.tz.client.torrent.TorrentProgressStorage;
import tv.tz.client.view.DatalStorageEnum;
import tv.tz.client.view.DialogListener;
import tv.tz.client.view.FirstView;
import tv.tz.client.view.MainMenuItem;
import tv.tz.client.view.SimpleOptionDialog;
import tv.tz.client.view.TypeAnswerButton;
import tv.tz.client.view.settings.SettingsButtons;
import tv.tz.tools.AnthologyTools;
import tv.tz.torrent.common.ITorrent;
import tv.tzf.anthology.AnthologySyncManager;
import tv.tzf.anthology.common.AnthologyCommandPack;
import tv.tzf.anthology.common.categories.CategoryProcessor;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.search.SearchService;

/**
 * Singleton controller for the collection view; besides the injected fields it relies on
 * catalogModel, eventDispatcher, mainView, controller, model, downloadsController, downloadsModel
 * and torrentDataDao, which are inherited from the base controller.
 */
@Named
@Singleton
public class OfflineCatalogController extends AbstractCatalogController {

  /**
   * Local store of content details, written by addContentInfo and pruned by removeContentInfo.
   */
  @Inject
  ClientMemoryStorage clientMemoryStorage;

  /**
   * Used here only to delete the files of a download in removeContentInfo.
   */
  @Inject
  private TorrentClient torrentClient;
  /**
   * Queue of contents to burn: AddContentToDiskEvent fills it, ChangeWrittenContent and
   * DeleteFileFromDisk edit or empty it, and WriteToDiskEvent reads it.
   */
  @Inject
  private ModelForWritingToDisk modelForDisk;

  /**
   * Returns the ids matching a filter and fills a per-category count map passed in by the caller.
   */
  @Inject
  private SearchService searchService;

  /**
   * Builds the mini models shown in the list and maps share ids to infohashes.
   */
  @Inject
  private ClientAnthologyModel anthologyModel;
  /**
   * Applies the command packs that add or remove the favorites property.
   */
  @Inject
  private AnthologySyncManager anthologySyncManager;

  /**
   * Download progress keyed by infohash; an entry is dropped when its share is removed.
   */
  @Inject
  private TorrentProgressStorage torrentProgressStorage;

  /**
   * Adjusts the filter's categories; updateModel calls it before every search.
   */
  @Inject
  private CategoryProcessor categoryProcessor;

  /**
   * Parses raw torrent bytes into an ITorrent, given either a mini model or a bare share id.
   */
  @Inject
  private ClientTorrentFactoryWrapper torrentFactoryWrapper;

  private static final Logger log = LoggerFactory.getLogger(OfflineCatalogController.class);

  /**
   * Order matters: the model is switched to the collection type before the base init sees it, and
   * only then is the movies content type selected.
   */
  @Override
  public void init(CatalogModel catalogModel) {
    catalogModel.init(CatalogModelType.COLLECTION);
    super.init(catalogModel);
    onSelectContentType(ContentTypeEnum.MOVIES);
  }

  /**
   * Rebuilds the whole list: prepares the filter, searches, turns each id into a mini model,
   * stores the per-category counts, then selects the first entry and notifies listeners.
   */
  public void updateModel() {
    ClientContentFilter contentFilter = catalogModel.getContentFilter();

    // An empty map clears any quality preference, so quality never narrows the collection results.
    contentFilter.setPreferedQuality(new HashMap<>(0));

    Map<Long, Long> contentCountByCategory = new HashMap<Long, Long>();
    List<MiniAnthologyModel> miniModelsByFilter = new ArrayList<MiniAnthologyModel>();

    // Must run before the search, because the search reads the category settings it leaves on the
    // filter.
    categoryProcessor.processCategoryItems(contentFilter);

    // Both bounds are raised to Integer.MAX_VALUE so a single search returns every match and the
    // list is never paged.
    contentFilter.setThreshold(Integer.MAX_VALUE);
    contentFilter.setLimit(Integer.MAX_VALUE);

    // Besides the returned ids, this call fills contentCountByCategory, which is later handed to
    // the model.
    List<Long> items = searchService.getContentId(contentFilter, contentCountByCategory);

    // One mini model per id, kept in search order.
    for (Long itemId : items) {
      MiniAnthologyModel miniAnthologyModel = anthologyModel.buildMiniAnthologyModel(itemId);
      miniModelsByFilter.add(miniAnthologyModel);
    }

    //reset the content id selected by search
    if (contentFilter.getContentId() != null) {
      // The offset is taken back from the filter so the view returns to the page the filter holds.
      contentFilter.setContentId(null);
      catalogModel.setOffset(contentFilter.getOffset());
    }

    if (contentFilter.getContentId() != null) {
      contentFilter.setContentId(null);
      catalogModel.setOffset(contentFilter.getOffset());
    }
    // The total is the number of models built, e.g. 42 matching ids give a total of 42.
    contentFilter.setTotal(miniModelsByFilter.size());
    catalogModel.setContentCountByCategory(contentCountByCategory);
    // The rebuilt list is inserted at index 0 of the model.
    catalogModel.addContent(0, miniModelsByFilter);
    // Selection happens before fireChanged so listeners see the list and its selected entry
    // together.
    selectFirstElement();
    catalogModel.fireChanged();
  }

  @Override
  public void registerCatalogListeners(final CatalogModel catalogModel) {
    //Обработка событий модели
    super.registerCatalogListeners(catalogModel);

    // Adds the favorites property only if the item lacks it, so a repeated request does nothing;
    // the property goes through a command pack before downloadsController is told.
    eventDispatcher.addListener(AddToFavoritesEvent.class, new CatalogEventListener(catalogModel) {
      @Override
      protected void handleCatalogEvent(CatalogEvent catalogEvent) {
        AddToFavoritesEvent addToFavorites = (AddToFavoritesEvent) catalogEvent;
        MiniAnthologyModel contentInfo = addToFavorites.getContentInfo();
        Item anthology = contentInfo.getAnthology();

        ItemProperty favoritesProperty = anthology.getProperty(ItemPropertyTypeEnum.FAVORITES.getId());
        if (favoritesProperty == null) {
          favoritesProperty = new ItemProperty(anthology, ItemPropertyTypeEnum.FAVORITES.getId(), "1L");

          AnthologyCommandPack anthologyCommandPack = new AnthologyCommandPack(1L);
          anthologyCommandPack.setDate(System.currentTimeMillis());
          anthologyCommandPack.addItemProperty(favoritesProperty);
          // The item update travels in the same pack as the new property, so both are applied by
          // one processCommandPack call.
          anthologyCommandPack.updateItem(anthology);
          anthologySyncManager.processCommandPack(anthologyCommandPack);
          downloadsController.addToFavorites(anthology.getId());
        }
      }
    });

    // Mirror of the add handler: acts only when the property exists, removes it through a command
    // pack, informs downloadsController, and unlike the add handler rebuilds the list afterwards.
    eventDispatcher.addListener(DeleteFromFavoritesEvent.class, new CatalogEventListener(catalogModel) {
      @Override
      protected void handleCatalogEvent(CatalogEvent catalogEvent) {
        DeleteFromFavoritesEvent deleteFromFavorites = (DeleteFromFavoritesEvent) catalogEvent;
        MiniAnthologyModel contentInfo = deleteFromFavorites.getContentInfo();
        Item anthology = contentInfo.getAnthology();

        ItemProperty favoritesProperty = anthology.getProperty(ItemPropertyTypeEnum.FAVORITES.getId());

        if (favoritesProperty != null) {
          AnthologyCommandPack anthologyCommandPack = new AnthologyCommandPack(1L);
          anthologyCommandPack.setDate(System.currentTimeMillis());
          anthologyCommandPack.removeItemProperty(favoritesProperty);
          anthologyCommandPack.updateItem(anthology);
          anthologySyncManager.processCommandPack(anthologyCommandPack);
          downloadsController.deleteFromFavorites(anthology.getId());

          updateModel();
        }
      }
    });

    // The progress dialog is queued on the Swing thread while the move itself runs on a new
    // thread, so the UI stays responsive; a failed move is only logged at debug level.
    eventDispatcher.addListener(MoveContentEvent.class, new AppEventListener() {

      @Override
      public void handleAppEvent(final AppEvent appEvent) {
        final MoveContentEvent event = (MoveContentEvent) appEvent;
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            mainView.showProgressDialog("Идет перемещение контента...");
          }
        });
        Thread movingContentThread = new Thread(new Runnable() {
          @Override
          public void run() {
            try {
              onMoveContent(event.getFile(), event.getDownloadInfo());
            } catch (Exception e) {
              log.debug("Can't move content {}", e.getMessage());
            }
          }
        });
        movingContentThread.start();
      }
    });

    // Asks whether existing files should follow a new collection folder; when downloadsModel is
    // empty there is nothing to move, so the change event fires at once with the move flag false.
    eventDispatcher.addListener(BeforeChangeCollectionFolderEvent.class, new AppEventListener() {
      // Kept as a field so the button callbacks, built inside the dialog constructor call, can
      // hide the same dialog.
      private SimpleOptionDialog dialog;

      @Override
      public void handleAppEvent(AppEvent appEvent) {
        final BeforeChangeCollectionFolderEvent event = (BeforeChangeCollectionFolderEvent) appEvent;
        final boolean chosenAllFiles = event.isChosenAllFiles();
        if (downloadsModel.isEmpty()) {
          eventDispatcher.fireEvent(new ChangeCollectionFolderEvent(OfflineCatalogController.this,
                  event.getOldPath(), event.getPath(), false, chosenAllFiles));
        } else {
          SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
              int widthDialog = 390;
              int heightDialog = 155;
              // The main window's bounds are read on the Swing thread and used to center the
              // dialog.
              Rectangle bounds = mainView.getBounds();

              dialog = new SimpleOptionDialog(mainView,
                      "Перемещение файлов коллекции",
                      "Вы хотите перенести существующие файлы коллекции в новое место?",
                      widthDialog, heightDialog,
                      "Подождите идет перемещение коллекции",
                      "<html>Да, переместить!</html>",
                      "<html>Нет, оставить</html>",
                      TypeAnswerButton.CANCEL.getName(),
                      new DialogListener() {
                        // Cancel only hides the dialog; no change event fires and the folder stays
                        // as it was.
                        public void clickButton3() {
                          dialog.setVisible(false);
                        }

                        // Changes the folder without moving files (move flag false).
                        public void clickButton2() {
                          eventDispatcher.fireEvent(new ChangeCollectionFolderEvent(OfflineCatalogController.this,
                                  event.getOldPath(), event.getPath(), false, chosenAllFiles));
                          dialog.setVisible(false);

                        }

                        // Changes the folder and moves the files (move flag true), which the
                        // ChangeCollectionFolderEvent handler runs in the background.
                        public void clickButton1() {
                          eventDispatcher.fireEvent(new ChangeCollectionFolderEvent(OfflineCatalogController.this, event
                                  .getOldPath(), event
                                  .getPath(), true, chosenAllFiles));
                          dialog.setVisible(false);
                        }
                      }
              );
              // Centers the dialog over the main window, e.g. a window at x=100 with width 1000
              // gives x = 100 + (1000 - 390) / 2 = 405.
              dialog.setBounds(bounds.x + (bounds.width - widthDialog) / 2, bounds.y + (bounds.height - heightDialog)
                      / 2, widthDialog, heightDialog);
              dialog.setVisible(true);
            }
          });
        }
      }
    });

    // With the move flag set, copies the collection from the old to the new path on a new thread
    // behind a blocking dialog; otherwise only the default catalog folder is switched.
    eventDispatcher.addListener(ChangeCollectionFolderEvent.class, new AppEventListener() {
      @Override
      public void handleAppEvent(AppEvent appEvent) {
        final ChangeCollectionFolderEvent event = (ChangeCollectionFolderEvent) appEvent;

        if (event.isMoveCollection()) {
          mainView.showMoveCollectionDialog("Идет перемещение коллекции...");
          Thread movingContentThread = new Thread(new Runnable() {
            @Override
            public void run() {
              try {
                onMoveCollection(new File(event.getOldPath()),
                        new File(event.getPath()),
                        event.isChosenAllFiles()
                );
              } catch (Exception e) {
                log.debug("Exception moving collections", e);
              }
            }
          });
          movingContentThread.start();
        } else {
          controller.changeDefaultCatalogFolder(event.getPath());
        }
      }
    });

    // Moves loose files into the collection on a new thread while a move dialog is shown.
    eventDispatcher.addListener(MoveContentsToCollectionEvent.class, new AppEventListener() {
      @Override
      public void handleAppEvent(AppEvent appEvent) {
        mainView.showMoveCollectionDialog("Идет перемещение файлов...");
        Thread movingContentThread = new Thread(new Runnable() {
          @Override
          public void run() {
            onMoveFilesToCollection();
          }
        });
        movingContentThread.start();
      }
    });

    // Passes the anthology and its share ids to beforeResumeDownloading, which opens the file
    // chooser.
    eventDispatcher.addListener(EventBeforeDownloadRest.class, new AppEventListener() {
      @Override
      public void handleAppEvent(AppEvent appEvent) {
        final EventBeforeDownloadRest event = (EventBeforeDownloadRest) appEvent;
        final MiniAnthologyModel miniAnthologyModel = event.getContentDetails();
        final Collection<Long> items = event.getItems();
        beforeResumeDownloading(miniAnthologyModel, items);
      }
    });

    eventDispatcher.addListener(ResumeDownloadRemovedEvent.class, new AppEventListener() {
      @Override
      public void handleAppEvent(AppEvent appEvent) {
        final ResumeDownloadRemovedEvent event = (ResumeDownloadRemovedEvent) appEvent;
        final MiniAnthologyModel miniAnthologyModel = event.getContentDetails();
        final Collection<Long> sharesId = event.getShareId();
        try {
            /*
              если в данной аналогии только 1 шара проверяем есть ли в ней больше 1 файла если даа то показывем
              дилог выбора если нет то заходим в дилог  загрузки
            */
            if (sharesId.size() == 1) {
                // The torrent bytes are fetched by infohash and cached on the model, and the
                // current share is set before load, which receives the model.
                Long shareId = sharesId.iterator().next();
                byte[] torrentFile = torrentDataDao.getTorrentByInfoHash(miniAnthologyModel.getInfohash(shareId));
                miniAnthologyModel.addTorrentBytes(shareId, torrentFile);
                miniAnthologyModel.setCurrentShareId(shareId);

                ITorrent torrent = torrentFactoryWrapper.load(torrentFile, false, miniAnthologyModel);

                // A single-file torrent needs no choice, so the download restarts directly with no
                // file list, zero offset and no folder; a multi-file torrent goes to the chooser.
                if (torrent.getFilenames().size() == 1) {
                    eventDispatcher.fireEvent(new StartDownloadEvent(this, miniAnthologyModel, null, 0L, null));
                } else {
                    processResumeDownloadRemovedEvent(miniAnthologyModel, sharesId);
                }
            } else {
                processResumeDownloadRemovedEvent(miniAnthologyModel, sharesId);
            }

        } catch (NoSuchAlgorithmException e1) {
            log.error("", e1);
        } catch (IOException e1) {
            log.error("", e1);
        }
      }

      // Builds the chooser for re-downloading removed content: one torrent and one download record
      // per share, no folder choice, and the removed-download flag set.
      private void processResumeDownloadRemovedEvent(final MiniAnthologyModel miniAnthologyModel,
                                                     Collection<Long> sharesId) throws NoSuchAlgorithmException,
              IOException {
        final ChoceTorrentFilesParam param = new ChoceTorrentFilesParam();
        param.setMiniAnthologyModel(miniAnthologyModel);
        param.setChooseFolder(false);
        param.setDownloadRemoved(true);

        for (Long shareId : sharesId) {
            byte[] torrentFile = torrentDataDao.getTorrentByInfoHash(miniAnthologyModel.getInfohash(shareId));

            miniAnthologyModel.addTorrentBytes(shareId, torrentFile);
            miniAnthologyModel.setCurrentShareId(shareId);

            ITorrent torrent = torrentFactoryWrapper.load(torrentFile, false, miniAnthologyModel);
            DownloadInfo info = downloadsModel.getDownloadInfoByShareId(shareId);
            // A share with no download record yields a null folder; since setParentFolder runs
            // each pass, the last share's folder, even null, is the one kept.
            final String parentFolder = (info != null) ? info.getParentFolder() : null;

            param.addTorrent(shareId, torrent);
            param.setParentFolder(parentFolder);
            param.addDownloaded(shareId, info);
        }
        mainView.showChoiceTorrentFiles(param);
      }

    });

    // Starts or resumes the files chosen in the chooser, share by share, first settling one parent
    // folder for all of them.
    eventDispatcher.addListener(EventStartDownloadRest.class, new AppEventListener() {
      @Override
      public void handleAppEvent(AppEvent appEvent) {
        final EventStartDownloadRest event = (EventStartDownloadRest) appEvent;
        final MiniAnthologyModel miniAnthologyModel = event.getContentDetails();
        MultiValueHashMap<Long, File> files = event.getSelectedFiles();
        String parentFolder = event.getParentFolder();

        // Fallback order for the folder: the event's own, then the first selected share that has a
        // download record, then the first download of the same anthology; if all fail it stays
        // null.
        if (parentFolder == null) {
          for (Long sharesId : files.keySet()) {
            DownloadInfo downloadInfo = downloadsModel.getDownloadInfoByShareId(sharesId);
            if (downloadInfo == null) {
              continue;
            }
            parentFolder = downloadInfo.getParentFolder();
            break;
          }
        }

        if (parentFolder == null) {
            List<DownloadInfo> downloadInfos = downloadsModel.getDownloadInfoByAnthologyId(miniAnthologyModel.getAnthologyId());
            if (!downloadInfos.isEmpty()) {
                parentFolder = downloadInfos.iterator().next().getParentFolder();
            }
        }

        // Total size of everything selected across all shares, used in the free-space check below.
        long sizeSelectedFiles = event.getSelectedSize();
        File parentDirectory = parentFolder != null ? new File(parentFolder) : null;
        for (Long shareId : files.keySet()) {
            // Each share gets its own copy so setting the current share does not touch the shared
            // model or other shares' events.
            MiniAnthologyModel copy = miniAnthologyModel.copyModel();

            copy.setCurrentShareId(shareId);
            List<File> selectedFiles = new ArrayList<File>(files.values(shareId));
            DownloadInfo downloadInfo = downloadsModel.getDownloadInfoByShareId(shareId);
            // No record for this share means it was never downloaded, so a fresh download starts
            // with the chosen files.
            if (downloadInfo == null) {
                log.debug("Resume downloading: starting new downloading: {}", copy);
                eventDispatcher.fireEvent(new StartDownloadEvent(this, copy, selectedFiles, 0L, parentDirectory));
            } else {
                // Locking the record keeps the state check and file-state changes from
                // interleaving with other code that locks the same record.
                synchronized (downloadInfo) {
                 // A removed download is started again from scratch rather than resumed.
                 if (DownloadState.REMOVED == downloadInfo.getDownloadState()) {
                     log.debug("Resume downloading: starting removed DownloadInfo: {}", downloadInfo);
                     eventDispatcher.fireEvent(new StartDownloadEvent(this, copy, selectedFiles, 0L, parentDirectory));
                 }
                else {
                   // Only the extra bytes are checked, e.g. 5 GB selected against a 3 GB download
                   // needs 2 GB free; on failure the completion event still fires and an error
                   // dialog is shown.
                   if (!checkFreePlace(new File(downloadInfo.getParentFolder()),
                           sizeSelectedFiles - downloadInfo.getTotalLength())) {
                       eventDispatcher.fireEvent(new StartDownloadCompleatEvent(this, shareId));
                       FirstView
                         .createMessageDialog(mainView, "Ошибка", "Недостаточно места на жестком диске для загрузки этой раздачи.");
                       continue;
                   }

                    try {
                        // Paused files keep their state; every other file becomes chosen or not
                        // chosen according to the new selection.
                        for (DownloadFileState fileState : downloadInfo.getSelectedFiles()) {
                            // если файл был помечен на паузу
                            if(FileStateEnum.PAUSED == fileState.getState()) {
                                continue;
                            }
                            if (selectedFiles.contains(fileState.getFile())) {
                                fileState.setState(FileStateEnum.CHOSEN);
                            } else {
                                fileState.setState(FileStateEnum.NOT_CHOSEN);
                            }
                        }
                        // Clearing the downloaded flag lets the download run again for the newly
                        // chosen files.
                        downloadInfo.setDownloaded(false);

                        downloadsController.updateDownloadInfo(downloadInfo);
                        downloadsController.onStartDownload(downloadInfo);
                    } catch (Exception e) {
                        log.debug("Exception  StartDownloadRest", e);
                    } finally {
                        // Fires for each existing, non-removed share whether the restart succeeded
                        // or threw.
                        eventDispatcher.fireEvent(new StartDownloadCompleatEvent(this, shareId));
                    }

                } //synchronized
               } //else
            }
        }
      }
    });

    // Any collection update request rebuilds the list from a fresh search.
    eventDispatcher.addListener(UpdateCollectionEvent.class, new AppEventListener() {
      @Override
      public void handleAppEvent(AppEvent appEvent) {
        updateModel();
      }
    });

    //отправка контента на запись на диск
    eventDispatcher.addListener(AddContentToDiskEvent.class, new AppEventListener() {
      @Override
      public void handleAppEvent(final AppEvent appEvent) {
        // Shares with no download record are skipped; the settings dialog then opens on its
        // write-to-disc page.
        AddContentToDiskEvent event = (AddContentToDiskEvent) appEvent;
        Collection<Long> shares = event.getShares();
        for (Long shareId : shares) {
          DownloadInfo downloadInfo = downloadsModel.getDownloadInfoByShareId(shareId);
          if (downloadInfo != null) {
            modelForDisk.addContent(downloadInfo);
          }
        }
        eventDispatcher.fireEvent(new OpenSettingsDialog(this,
                SettingsButtons.WRITE_TO_DISK, false));
      }
    });

    //открыть выбор файлов для записи на диск
    eventDispatcher.addListener(OpenFilesToWriteEvent.class, new AppEventListener() {
      @Override
      public void handleAppEvent(final AppEvent appEvent) {
        // Opens the per-file chooser for one queued content; the torrent is read on the calling
        // thread and the dialog is built on the Swing thread.
        final OpenFilesToWriteEvent event = (OpenFilesToWriteEvent) appEvent;
        final WrittenContent content = event.getContent();

        final Long shareId = content.getDownloadInfo().getShareId();
        String shareInfoHash = anthologyModel.getShareInfoHash(shareId);
        try {
          byte[] torrentFile = torrentDataDao.getTorrentByInfoHash(shareInfoHash);

          // The record is looked up again by share id rather than taken from the queued content.
          final DownloadInfo downloadInfo = downloadsModel.getDownloadInfoByShareId(shareId);
          final List<DownloadFileState> selectedFiles = downloadInfo.getSelectedFiles();

          final ITorrent torrent = torrentFactoryWrapper.load(torrentFile, false, shareId);

          SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
              final List<File> filesToWrite = content.getFilesToWrite();

              ChoseFilesForBurningParam param = new ChoseFilesForBurningParam();
              param.setMiniAnthologyModel(anthologyModel.buildMiniAnthologyModel(shareId));
              // Every selected file is offered, but only files present on disk are marked as
              // downloaded.
              for (DownloadFileState fileState : selectedFiles) {
                if (fileState.isFileAvialable()) {
                  param.addDownloaded(shareId, fileState.getFile());
                }
                param.addSelectedFiles(shareId, fileState.getFile());
              }

              param.addTorrent(shareId, torrent);
              param.setParentFolder(downloadInfo.getParentFolder());
              param.addFilesToWrite(shareId, filesToWrite);
              mainView.showChoiceFilesForDisk(param);
            }
          });
        } catch (NoSuchAlgorithmException | IOException ignored) {
        }
      }
    });

    //удаление контента с диска
    eventDispatcher.addListener(DeleteFileFromDisk.class, new AppEventListener() {
      @Override
      public void handleAppEvent(AppEvent appEvent) {
        // A null content id empties the whole queue; otherwise only that content is removed.
        DeleteFileFromDisk event = (DeleteFileFromDisk) appEvent;

        Long contentId = event.getContentId();
        if (contentId == null) {
          modelForDisk.clear();
        } else {
          modelForDisk.removeContent(contentId);
        }
      }
    });

    //изменение контента записываемого на диск
    eventDispatcher.addListener(ChangeWrittenContent.class, new AppEventListener() {
      @Override
      public void handleAppEvent(AppEvent appEvent) {
        ChangeWrittenContent event = (ChangeWrittenContent) appEvent;

        Long contentId = event.getContentId();
        MultiValueHashMap<Long, File> selectedFiles = event.getSelectedFiles();
        long size = event.getSizeSelected();

        // Applied only with a content id and a non-empty selection; each share's file list is
        // passed with the same overall size.
        if (contentId != null && !selectedFiles.isEmpty()) {
          for (Long shareId : selectedFiles.keySet()) {
            List<File> files = new ArrayList<File>(selectedFiles.values(shareId));
            modelForDisk.changeContent(contentId, files, size);
          }
        }
      }
    });

    //запись на диск
    eventDispatcher.addListener(WriteToDiskEvent.class, new AppEventListener() {
      public void handleAppEvent(AppEvent appEvent) {
        WriteToDiskEvent writeToDiskEvent = (WriteToDiskEvent) appEvent;
        // Kind and name are stored even when the queue is empty and nothing is written.
        String nameDisk = writeToDiskEvent.getNameDisk();
        DatalStorageEnum kindDisk = writeToDiskEvent.getKindDisk();
        modelForDisk.setDiskKind(kindDisk);
        modelForDisk.setDiskName(nameDisk);
        Collection<WrittenContent> list = modelForDisk.getList();
        if (list == null || list.isEmpty()) {
          return;
        } else {
          try {
            for (WrittenContent writtenContent : list) {
              List<File> writtenFiles = writtenContent.getFilesToWrite();
              // Content whose files were never picked defaults to all its selected files that
              // exist on disk, and the list is stored back on it.
              if (writtenFiles == null) {
                DownloadInfo downloadInfo = writtenContent.getDownloadInfo();
                writtenFiles = new ArrayList<File>();
                for (DownloadFileState fileState : downloadInfo.getSelectedFiles()) {
                  if (fileState.isFileAvialable()) {
                    writtenFiles.add(fileState.getFile());
                  }
                }
                writtenContent.setFilesToWrite(writtenFiles);
              }
            }
            // The whole queue goes to the platform's writer in one call; any failure is logged as
            // a warning.
            PlatformProvider.getCurrentPlatform().writeFilesToCD(null, nameDisk, list);

          } catch (Exception e) {
            log.warn("Exception burning content", e);
          }
        }
      }
    });
  }

  /**
   * Climbs to the topmost ancestor of the path (the filesystem root for an absolute path) and
   * checks that volume's free space; needing 2 GB with exactly 2 GB free returns false, and a zero
   * or negative need always passes.
   */
  private boolean checkFreePlace(File selectedDirectory, long sizeSelectedFiles) {
    while (selectedDirectory.getParentFile() != null) {
      selectedDirectory = selectedDirectory.getParentFile();
    }
    long freeLengthFolder = selectedDirectory.getFreeSpace();
    if (sizeSelectedFiles >= freeLengthFolder) {
      return false;
    }
    return true;
  }

  /**
   * Rebuilds the list for the new filter, then clears any search-selected content id.
   */
  @Override
  protected void onChangeFilter() {
    super.onChangeFilter();
    updateModel();

    catalogModel.getContentFilter().setContentId(null);

  }

  /**
   * Requests external data only when the content has an anthology id, then runs the base selection
   * and rebuilds the list.
   */
  @Override
  protected void onSelectContentInfo(MiniAnthologyModel contentInfo) {
    Long catalogId = contentInfo.getAnthologyId();
    if (catalogId != null) {
      eventDispatcher.fireEvent(new GetContentExternalDataEvent(OfflineCatalogController.this, catalogId));
    }
    super.onSelectContentInfo(contentInfo);
    updateModel();
  }

  /**
   * A storage failure is only logged; the list is rebuilt and the content id cleared either way.
   */
  public void addContentInfo(MiniAnthologyModel contentInfo) {
    try {
      clientMemoryStorage.addNewContentDetails(contentInfo);
    } catch (IOException e) {
      log.warn("Error on addContentInfo:", e);
    }

    updateModel();
    catalogModel.getContentFilter().setContentId(null);

  }

  /**
   * Runs in a transaction (joining an existing one): drops the download record, optionally deletes
   * its files, drops its progress and optionally its stored item; each failing step is logged and
   * the rest continue.
   */
  @Transactional(propagation = Propagation.REQUIRED)
  public void removeContentInfo(Long shareId, boolean removeFiles, boolean removeFromAnthologyModel) {
    DownloadInfo downloadInfo = downloadsController.removeByShareId(shareId);
    if (downloadInfo != null) {
      if (removeFiles) {
        try {
          torrentClient.removeTorrentFiles(downloadInfo);
        } catch (Exception e) {
          log.warn("Unable to remove torrent:", e);
        }
      }
    }
    // The progress entry is removed even when no download record existed.
    String infohash = anthologyModel.getShareInfoHash(shareId);
    try {
      torrentProgressStorage.removeTorrentProgress(infohash);
    } catch (Exception e) {
      log.warn("Error", e);
    }
    if (removeFromAnthologyModel) {
      clientMemoryStorage.removeItem(shareId, 1L);
    }
    // The model is emptied and its current item cleared; no rebuild happens here.
    catalogModel.clear();
    catalogModel.setCurrentContentInfo(null);
  }

  /**
   * Empties the model and its current item, resets the filters and rebuilds the list.
   */
  public void removeAnthology(Long anthologyId) {
    catalogModel.clear();
    catalogModel.setCurrentContentInfo(null);
    clearContentFilters();
    updateModel();
  }

  /**
   * Refreshes the current item by running the full selection path again; nothing happens if none
   * is selected.
   */
  @Override
  protected void onUpdateCurrentContentDetails() {
    MiniAnthologyModel contentInfo = catalogModel.getCurrentContentInfo();
    if (contentInfo != null) {
      onSelectContentInfo(contentInfo);
    }
  }

  @Override
  protected void onOpenContent(MainMenuItem mainMenuItem, MiniAnthologyModel miniAnthologyModel) {
    super.onOpenContent(mainMenuItem, miniAnthologyModel);
    // The limit is set before the click event fires with index 0 for the opened content.
    catalogModel.getContentFilter().setLimit(10000);
    eventDispatcher.fireEvent(new EventClickContentList(this, catalogModel, miniAnthologyModel, 0));
  }

  @Override
  protected void requestContent() {
    updateModel();
  }

  /**
   * True only while the offline catalog menu item is current.
   */
  @Override
  protected boolean isCatalogPageOpen() {
    if (model.getCurrentMenuItem() == MainMenuItem.OFFLINE_CATALOG) {
      return true;
    }
    return false;
  }

  /**
   * The property's integer value is used as an index into CategoryAvailableType.values(), so it
   * must lie within that enum's range or an ArrayIndexOutOfBoundsException is thrown.
   */
  @Override
  protected boolean isAvailableCategory(ItemProperty property) {
    return CategoryAvailableType.values()[property.getIntegerValue()].isCollection();
  }

  @Override
  protected void preferredFilterChanged(CatalogModel catalogModel, CatalogEvent catalogEvent) {
    //nothing do
  }

  /**
   * Leaves the filter as it is; updateModel clears the quality preference itself.
   */
  @Override
  public void setPrefferedQuality(ContentFilter contentFilter) {

  }

  /**
   * Nothing to restore, since the collection search ignores quality.
   */
  @Override
  public void restoreQualityFilter(boolean needUpdating) {

  }

  /**
   * Builds the file chooser for resuming: torrents come from the model's cache or, failing that,
   * from storage by the share's infohash; already selected files are disabled and no folder choice
   * is offered.
   */
  public void beforeResumeDownloading(MiniAnthologyModel miniAnthologyModel, Collection<Long> items) {
    ChoceTorrentFilesParam param = new ChoceTorrentFilesParam();
    param.setMiniAnthologyModel(miniAnthologyModel);
    param.setChooseFolder(false);
    param.setParentFolder(null);
    param.setDownloadRemoved(false);
    param.setDisableSelected(true);

    for (Long shareId : items) {
      try {
        byte[] torrentFile = miniAnthologyModel.getTorrents().get(shareId);
        // On a cache miss the share item supplies the infohash, and the fetched bytes are cached
        // on the model for later calls.
        if (torrentFile == null) {
          Item share = anthologyModel.getItems().getById(shareId);
          if (share != null) {
            String infohash = AnthologyTools.getProperty(share, ItemPropertyTypeEnum.INFOHASH);

            torrentFile = torrentDataDao.getTorrentByInfoHash(infohash);
            miniAnthologyModel.addTorrentBytes(shareId, torrentFile);
          }
        }

        // A share with no torrent bytes is logged and gets no torrent in the chooser.
        if (torrentFile == null) {
          throw new Exception("Torrent file not founded for share: " + shareId);
        }

        miniAnthologyModel.setCurrentShareId(shareId);
        ITorrent torrent = torrentFactoryWrapper.load(torrentFile, false, miniAnthologyModel);
        param.addTorrent(shareId, torrent);
      } catch (NoSuchAlgorithmException e1) {
        log.error("", e1);
      } catch (Exception e1) {
        log.error("", e1);
      }

      // Each share's download record is added even when its torrent failed, and even if the record
      // is null.
      DownloadInfo downloadInfo = downloadsModel.getDownloadInfoByShareId(shareId);
      param.addDownloaded(shareId, downloadInfo);
    }
    mainView.showChoiceTorrentFiles(param);
  }
}
