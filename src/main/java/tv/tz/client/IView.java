/*
 * Defines the contract between controllers and the user interface of the client. Most methods open
 * a dialog or window: connection state, folder choosers, content adding and editing, update,
 * login, download, quality, subscription, notification and restart dialogs. A few methods return
 * data to the caller: a chosen path, whether a folder is being chosen, the tray icon and the main
 * info panel. The remaining methods steer navigation, such as selecting tabs and share items or
 * bringing the window to the front. Implementations decide how and on which thread these windows
 * appear.
 */
package tv.tz.client;

import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;

import tv.tz.catalog.MultiValueHashMap;
import tv.tz.catalog.content.RawData;
import tv.tz.catalog.content.filter.AbstractInfoField;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.model.ImageModel;
import tv.tz.catalog.model.user.messages.MessageModel;
import tv.tz.catalog.user.settings.NotificationSettings;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.content.filter.preferred.PreferredInfoField;
import tv.tz.client.model.Model;
import tv.tz.client.model.catalog.CatalogModel;
import tv.tz.client.stream.ChoiseFile;
import tv.tz.client.view.newspage.MainInfoPanel;
import tv.tz.client.view.newspage.NewsButtons;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.type.RelationshipType;

public interface IView {
	public void init();
	public void showConnectionProblem();
	public void showConnected();
	/**
	 * Takes a File as the start location but returns the chosen location as a String.
	 */
	public String showFolderChooser(File startPath,boolean demoPath);
	
	/**
	 * Overloads: this one identifies the content by a plain type string. The next one uses
	 * ContentTypeEnum and also takes the share, the command file, raw data and an edit-mode flag.
	 */
	public void showAddContentDialog(String type, Model model);
	public void showAddContentDialog(ContentTypeEnum contentType, MiniAnthologyModel miniAnthologyModel, Long shareId,
			File commandFile,Model model, RawData rawData, boolean editMode);
	public void showFindAnthologyDialog(ContentTypeEnum contentType, Model model, CatalogModel catalogModel);
	public void showUpdateDialog(String version, boolean stop, String url);
	public void showProgressDialog(String message);
	public void showInformationDialog(String info, String title);
	public void showMessageBrowser(MessageModel messageModel, boolean blockTimer);
	public void showLoginDialog(Model model);
	/**
	 * The boolean argument selects whether a size is calculated for the download dialog.
	 */
	public void showDownloadDialog(boolean caclulateSize);
	public boolean choosingFolder();

	public TrayIcon getTrayIcon();

	public void showChoiceTorrentFiles(ChoceTorrentFilesParam param);
	public void showChoiceFilesForDisk(ChoseFilesForBurningParam param);
	
	public void showWindow();
	/**
	 * Overloads: one switches a waiting dialog on or off by flag, the other shows a message and
	 * takes an ActionListener for the dialog's action.
	 */
	public void showSimpleWaitingDialog(boolean wait);
	public void showSimpleWaitingDialog(String wait,ActionListener actionListener);
	
	public MainInfoPanel getMainInfoPanel();
	public void updateCatalogButton(boolean clearProposals);
	public void addImageToScreenshotBrowser(ImageModel image);
	public void chooseContentSavingDirectory(MiniAnthologyModel miniAnthologyModel);

	public void chooseMainTabItem(NewsButtons type, boolean update);
	public void choseShareItem(CatalogModel catalogModel, MiniAnthologyModel model, String searchQuery);

	/**
	 * Receives file names and ids as parallel lists together with a separate LinkedList.
	 */
	public void chooseFileToPlay(Long shareId, List<String> fileList, List<String> ids, LinkedList<String> list);
	public void showQualityDialog(CatalogModel catalogModel, PreferredInfoField newSelectedLabel, MouseEvent e, ContentTypeEnum contentType);
	public void showRestartDialog();
	public void showNotificationWindow(MiniAnthologyModel miniAnthologyModel, NotificationSettings us, boolean editMode);
	public void choseShareItemFromNotification(CatalogModel catalogModel, MiniAnthologyModel miniAnthologyModel, String name);

	public void showAddSubscriptionWindow(ContentTypeEnum ident, MiniAnthologyModel miniAnthologyModel, Model model);

	/**
	 * The MultiValueHashMap groups the items to edit by RelationshipType, so one type can map to
	 * several items.
	 */
	public void showEditSubscriptionWindow(ContentTypeEnum ident, MiniAnthologyModel miniAnthologyModel, Model model,
			MultiValueHashMap<RelationshipType, Item> items);

	/**
	 * Unlike showQualityDialog, this variant takes an explicit parent window and a list of method
	 * names to exclude.
	 */
	public void showQualityDialogForSubscriptions(Window parent, CatalogModel catalogModel, AbstractInfoField newSelectedLabel, List<String> methodsBlackList, MouseEvent e);

	public void showContentProblemDialog(Long shareId, Collection<Long> onlineClientIds);
	public void showChoiceFilesToPlayCheckBox(JComponent parent, List<ChoiseFile> files);
	public void bringToFront();
	
}
