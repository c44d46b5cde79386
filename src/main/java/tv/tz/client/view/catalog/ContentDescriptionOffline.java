/*
 * Offline variant of the content description panel, built for downloaded content rather than the
 * online catalog. addActionPanel lays out a shares button, an optional play button and a grouped
 * menu built from getAdditionalButtons, which adds favorites, find-in-catalog and delete-all
 * actions depending on whether downloads exist. Button handlers act by firing events through
 * eventDispatcher and, for favorites, by calling update afterwards so the panel is rebuilt.
 * getShares derives the share list from downloadsModel entries for the current anthology, and the
 * screenshot browser is the injected offline one.
 */
package tv.tz.client.view.catalog;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.springframework.context.annotation.Scope;

import tv.tz.catalog.content.model.ContentButtonSet;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.event.AddToFavoritesEvent;
import tv.tz.client.event.DeleteAllDownloadedContentEvent;
import tv.tz.client.event.DeleteFromFavoritesEvent;
import tv.tz.client.event.catalog.MoveContentEvent;
import tv.tz.client.model.DownloadInfo;
import tv.tz.client.view.ButtonType;
import tv.tz.client.view.DialogListener;
import tv.tz.client.view.FileChooser;
import tv.tz.client.view.MyButton;
import tv.tz.client.view.ScreenshootBrowser;
import tv.tz.client.view.ScreenshootBrowserOffline;
import tv.tz.client.view.SimpleOptionDialog;
import tv.tz.client.view.TypeAnswerButton;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;

@Named
@Scope("prototype")
public class ContentDescriptionOffline extends ContentDescription {

	private static final long serialVersionUID = 1L;
	private MyButton playStreamButton = null;
	private SimpleOptionDialog dialog;

	/**
	 * Offline screenshot browser, handed out by getScreenshootBrowser.
	 */
	@Inject
	private ScreenshootBrowserOffline screenshootBrowser;
	

	@Override
	protected JPanel addActionPanel() {
		JPanel actionPanelTop = new JPanel();

		// Left-aligned flow with 2 px gaps between buttons.
		actionPanelTop.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
		JButton sharesButton = new JButton("Раздачи");
		sharesButton.setName("Button.SimpleGreen");
		sharesButton.setFont(buttonFont);
		// Preferred, minimum and maximum are all set to 100x30 so the layout keeps these buttons
		// at a fixed size.
		Dimension preferredSize = new Dimension(100,30);
		sharesButton.setPreferredSize(preferredSize);
		sharesButton.setSize(preferredSize);
		sharesButton.setMaximumSize(preferredSize);
		sharesButton.setMinimumSize(preferredSize);
		sharesButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				mainView.choseShareItem(catalogModel, miniAnthologyModel, "");				
			}
		});
		actionPanelTop.add(sharesButton);
		// The play button is only offered when downloads exist and the content set is not
		// OTHER_CONTENT; createPlayButton's result is null-checked before use.
		if(haveDownloads()){
			ContentButtonSet contentButtonSet = catalogModel.getContentButtonSet();
			if(contentButtonSet!= ContentButtonSet.OTHER_CONTENT){
				playStreamButton = createPlayButton();
			}
			if(playStreamButton != null){
				playStreamButton.setPreferredSize(preferredSize);
				playStreamButton.setSize(preferredSize);
				playStreamButton.setMaximumSize(preferredSize);
				playStreamButton.setMinimumSize(preferredSize);
				playStreamButton.setFont(buttonFont);
				actionPanelTop.add(playStreamButton);
			}
		}
		
		List<JButton> additionalButtons = getAdditionalButtons();
		// getAdditionalButtons always adds the delete-all button, so this branch runs on every
		// call.
		if(!additionalButtons.isEmpty()){
			actionPanelTop.add(createAdditionalButton(additionalButtons));
		}	
		
		return actionPanelTop;		
	}

	private JButton createHeartButton(){
		JButton heartButton = new JButton();
		Item anthology = miniAnthologyModel.getAnthology();
		ItemProperty favoritesProperty = anthology.getProperty(ItemPropertyTypeEnum.FAVORITES.getId());
		// The presence of the FAVORITES property decides the label and action: present means
		// remove, absent means add.
		if(favoritesProperty != null){
			heartButton.setText("Удалить из избранного");
			heartButton.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// instanceof also rejects a null model, so the click then does nothing.
					if(miniAnthologyModel instanceof MiniAnthologyModel){
						eventDispatcher.fireEvent(
								new DeleteFromFavoritesEvent(this, miniAnthologyModel, model.getOfflineCatalog())
								);
						// update rebuilds the panel so the button reflects the new favorites
						// state.
						ContentDescriptionOffline.this.update();
					}
				}
			});
		}else{
			heartButton.setText("Добавить в избранное");
			heartButton.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					if(miniAnthologyModel instanceof MiniAnthologyModel){
						eventDispatcher.fireEvent(
								new AddToFavoritesEvent(this, miniAnthologyModel, model.getOfflineCatalog())
								);
						ContentDescriptionOffline.this.update();
					}
				}
			});
		}
		return heartButton;
	}
	
	private MyButton createMoveContentButton() {
		MyButton moveButton = new MyButton("Переместить контент");
		moveButton.setFont(buttonFont);
		moveButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				if(miniAnthologyModel instanceof MiniAnthologyModel){
					// Shared chooser switched to directories only, as the target of a move is a
					// folder.
					final JFileChooser jFileChooser = FileChooser.getInstance();
					jFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
										
					SwingUtilities.invokeLater(new Runnable() {
						
						@Override
						public void run() {
							// The dialog is shown in a later event-queue task; only an approved
							// choice fires MoveContentEvent, with a null DownloadInfo.
							int returnVal = jFileChooser.showOpenDialog(ContentDescriptionOffline.this);
							if (returnVal == JFileChooser.APPROVE_OPTION) {
								File file = jFileChooser.getSelectedFile();
								DownloadInfo downloadInfo = null;
								eventDispatcher.fireEvent(
										new MoveContentEvent(this, 
												catalogModel, 
												file,downloadInfo)
										);
							}
						}
					});
					
				}
			}
		});
		return moveButton;
	}	
	
	@Override
	protected List<JButton> getAdditionalButtons() {
		// Order is common buttons, then find-in-catalog and favorites when downloads exist, with
		// delete-all always last.
		List<JButton> valueSet = new LinkedList<JButton>();
		List<JButton> commonButtons = createCommonAdditionalButtons();
		valueSet.addAll(commonButtons);
				
		if(haveDownloads()){
			valueSet.add(createFindInCatalogButton());
			valueSet.add(createHeartButton());
		}
		valueSet.add(createDeleteAllButton());

		return valueSet;
	}

	private JButton createDeleteAllButton() {
		JButton deleteAllButton = new JButton("Удалить всё");
		deleteAllButton.setHorizontalTextPosition(MyButton.RIGHT);
		deleteAllButton.addActionListener(new ActionListener()
		{
			// Held here so the DialogListener callbacks can hide the dialog they belong to.
			private SimpleOptionDialog dialog;
			
			@Override
			public void actionPerformed(ActionEvent e) {
				final int widthDialog = 390;
				final int heightDialog = 155;
				
				
				Rectangle bounds = mainView.getBounds();
				
				dialog = new SimpleOptionDialog(mainView, "Удаление", "Вы уверены что хотите удалить все файлы раздач и антологию из Коллекции?", widthDialog, heightDialog, 
						"Вы уверены что хотите удалить все файлы раздач и антологию из Коллекции?", "<html>Удалить из<br>коллекции</html>",
						"<html>Удалить из<br>компьютера</html>", TypeAnswerButton.CANCEL.getName(), new DialogListener() {

							@Override
							public void clickButton3() {
								dialog.setVisible(false);
								
							}

							@Override
							public void clickButton2() {
								// The button labelled for removal from the computer passes true to
								// DeleteAllDownloadedContentEvent; the collection-only button
								// passes false.
								eventDispatcher.fireEvent(new DeleteAllDownloadedContentEvent(ContentDescriptionOffline.this,
										miniAnthologyModel,true));
								dialog.setVisible(false);
							}

							@Override
							public void clickButton1() {
								eventDispatcher.fireEvent(new DeleteAllDownloadedContentEvent(ContentDescriptionOffline.this,
										miniAnthologyModel,false));
								dialog.setVisible(false);						
							}
					
				});
					
				// Centers the dialog over mainView: for bounds x=100, width=1190 the dialog x is
				// 100+(1190-390)/2 = 500, and y is found the same way from the height.
				dialog.setBounds(bounds.x+(bounds.width-widthDialog)/2, bounds.y+(bounds.height-heightDialog)/2,widthDialog, heightDialog);
				dialog.setVisible(true);	
				
			}

		});
		return deleteAllButton;
	}	

	/**
	 * Left empty, so the offline panel shows no recommendation panels.
	 */
	@Override
	protected void showRecommendedPanels(int widthMainBoxPanel,
			List<Item> recommendations) {
		
	}

	@Override
	protected MyButton createScreenshootButton(boolean isScreens) {
		MyButton screenshot = new MyButton(ButtonType.IMAGE_BUTTON);
		if(isScreens){
			screenshot.setName("Button.Screenshot");
			screenshot.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent arg0) {
					showScreenShootBrowser(itemId);
				}
			});
		}else{
			// Without screenshots the button gets the disabled style name and no listener.
			screenshot.setName("Button.ScreenshotDisabled");
		}
		screenshot.setPreferredSize(new Dimension(29,24));
		screenshot.setFont(linkFont);
		// Enabled only for a MiniAnthologyModel, regardless of whether screenshots exist.
		screenshot.setEnabled((miniAnthologyModel instanceof MiniAnthologyModel));
		return screenshot;
	}
			
	
	@Override
	protected List<Item> getShares() {
		// Maps each download of the current anthology to its share item by share id; downloads
		// whose share is missing from the model's items are skipped, and order follows the
		// download list.
		Long anthologyId = miniAnthologyModel.getAnthologyId();
		List<Item> res = new ArrayList<Item>();
		List<DownloadInfo> downloadInfoByAnthologyId = downloadsModel.getDownloadInfoByAnthologyId(anthologyId);
		for(DownloadInfo downloadInfo : downloadInfoByAnthologyId){
			Item share = miniAnthologyModel.getItems().getById(downloadInfo.getShareId());
			if(share != null){
				res.add(share);
			}
		}	
		return res;
	}

	@Override
	public ScreenshootBrowser getScreenshootBrowser() {
		return screenshootBrowser;
	}	

}
