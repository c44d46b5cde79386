/*
 * Shows the full detail view of whichever catalog item the CatalogModel currently marks as
 * selected, and wires its buttons to application events. Resize events and update() lead into
 * updateTask, which merges requests that arrive close together on a scheduled executor. On the
 * Swing event thread it then swaps in the current MiniAnthologyModel, clears the panel and
 * rebuilds it through checkParentControl. That method either builds the whole layout in
 * showContentDetails or shows a PIN form; a correct PIN sets allowed and triggers another rebuild.
 * Section heights are added up by hand in heightMainBox and heightScrollPane, and init must run
 * before the first refresh because it supplies the executor that updateTask locks on.
 */
package tv.tz.client.view.catalog;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.StrBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;

import tv.tz.catalog.LocaleId;
import tv.tz.catalog.client.ClientTimer;
import tv.tz.catalog.content.filter.AbstractInfoField;
import tv.tz.catalog.content.model.ContentStatusEnum;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.content.model.ImageTypeEnum;
import tv.tz.catalog.model.ImageModel;
import tv.tz.catalog.server.modelstorage.ICommentStorage;
import tv.tz.client.PlatformProvider;
import tv.tz.client.anthology.AbstractInfoFieldsFactory;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.event.AddContentToDiskEvent;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventViewListener;
import tv.tz.client.event.ClickedDownloadButtonEvent;
import tv.tz.client.event.DeleteDownloadedContentEvent;
import tv.tz.client.event.EventBeforeDownloadRest;
import tv.tz.client.event.ModelChangeEvent;
import tv.tz.client.event.OpenDownloadedContentEvent;
import tv.tz.client.event.OpenSubscriptionDialogEvent;
import tv.tz.client.event.PlayContentEvent;
import tv.tz.client.event.RepostAnthologyEvent;
import tv.tz.client.event.RequestCommentsEvent;
import tv.tz.client.event.ShowAddContentDialogEvent;
import tv.tz.client.event.VoteEvent;
import tv.tz.client.event.catalog.CatalogOpenContent;
import tv.tz.client.model.DownloadInfo;
import tv.tz.client.model.DownloadsModel;
import tv.tz.client.model.Model;
import tv.tz.client.model.catalog.CatalogModel;
import tv.tz.client.modelstorage.ClientMemoryStorage;
import tv.tz.client.persistance.parentalcontrol.ParentControlManager;
import tv.tz.client.view.ButtonType;
import tv.tz.client.view.ChoiceButtonDialog;
import tv.tz.client.view.CommentsDialog;
import tv.tz.client.view.DialogListener;
import tv.tz.client.view.FirstView;
import tv.tz.client.view.HelvFont;
import tv.tz.client.view.MainMenuItem;
import tv.tz.client.view.MyButton;
import tv.tz.client.view.PTSansFont;
import tv.tz.client.view.ScreenshootBrowser;
import tv.tz.client.view.SimpleOptionDialog;
import tv.tz.client.view.TypeAnswerButton;
import tv.tz.client.view.WaitComponentWrapper;
import tv.tz.tools.AnthologyTools;
import tv.tz.util.Utils;
import tv.tz.util.ViewTime;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.helper.ImagesPropertyHelper;
import tv.tzf.anthology.model.RelationshipModel;
import tv.tzf.anthology.repost.RepostEnum;
import tv.tzf.anthology.type.ItemPropertyType;
import tv.tzf.anthology.type.RelationshipTypeConstraint;

/**
 * Spring's prototype scope gives each injection point its own instance, so the injected
 * sub-panels, the cached comments dialog and the per-item state fields belong to one view only.
 */
@Named
@Scope("prototype")
public class ContentDescription extends CatalogDescViewScrollPane {

    public static final int REPORT_BUTTON_HEIGHT = 20; // высота кнопки жалобы

    private static final long serialVersionUID = 1L;
	
	protected final static Logger log = LoggerFactory.getLogger(ContentDescription.class);

	/**
	 * Layout of this panel itself; mainBoxPanel, the PIN form or the empty-list prompt are added
	 * to it with GridBagConstraints after each clearing removeAll.
	 */
	private GridBagLayout gridBagLayout;
	
	/**
	 * Anthology id shown before the latest refresh. updateTask compares it with the newly selected
	 * item to decide whether to forget the PIN approval and the scroll position.
	 */
	protected Long oldContentInfoId;

	/**
	 * Item being displayed, replaced on every refresh from catalogModel.getCurrentContentInfo()
	 * and possibly null. The many "instanceof MiniAnthologyModel" checks in this class act as null
	 * checks on it, because instanceof is false for null.
	 */
	protected MiniAnthologyModel miniAnthologyModel;

	@Inject
	protected ClientMemoryStorage clientMemoryStorage;
	
	@Inject
	protected DownloadsModel downloadsModel;
	
	@Inject
	protected ICommentStorage commentsModel;
	
	@Inject
	private ParentControlManager parentControlManager;
	
    /**
     * Created lazily by showCommentsDialog and then reused for every later item; the
     * ModelChangeEvent listener registered in init pushes the current model into it while it is
     * visible.
     */
    private CommentsDialog commentsDialog;

    @Inject
    protected Model model;
    
	/**
	 * Fonts are built once in the constructor and shared by the labels and buttons created on
	 * every rebuild.
	 */
	protected Font buttonFont;
	protected Font parameterFont;
	protected Font userRatingFont;
	protected Font ratingFont;
	protected Font linkFont;
	protected Font genreFont;
	
	@Inject
	private ScreenshootBrowser screenshootBrowser;

	protected double heightMainBox; 	// высота  главной панеи
	protected double heightScrollPane; 	// высота панели с дополнительными текстами
	/**
	 * Vertical scroll offset captured just before a rebuild and restored right after it, so
	 * refreshing the same item keeps the reader's place. It is set to 0 when a different item is
	 * selected. It is volatile because it is written inside event-thread tasks posted from the
	 * scheduler thread.
	 */
	protected volatile int scrollPosition;
	/**
	 * Set to true only by a correct PIN entry in showNeedPinCode. It lets checkParentControl show
	 * details that parental control would otherwise hide. It is reset whenever a different
	 * anthology id is selected, so one PIN entry unlocks one item only.
	 */
	private boolean allowed;
	/**
	 * PIN field of the parental-control form. It is rebuilt by each showNeedPinCode call and read
	 * by that form's action listener.
	 */
	private JPasswordField textCode;
	
	protected ContentTypeEnum contentType; // тип контента текущей раздачи

	/**
	 * Relationships of the displayed anthology, captured at the start of showContentDetails and
	 * read by the header, country, genre, parameter and quality blocks built after it.
	 */
	private RelationshipModel relationshipModel;
	@Inject
	private AbstractInfoFieldsFactory clientTypeModel;
	
	/**
	 * Status of the displayed anthology. createSaveButtons and createPlayButton compare it with
	 * the APPROVED ordinal, so it has to be set, as showContentDetails does, before addActionPanel
	 * runs.
	 */
	private Long anthologyStatusId;
	/**
	 * Set as a side effect of getItemIdForScreens and read by the screenshot button's listener at
	 * click time, not when the button is built.
	 */
	protected Long itemId; // ид раздачи с кадрами
	
	/**
	 * The injected recommendation and likes panels are single instances that are re-added,
	 * together with their title panels, to a fresh container on every rebuild.
	 */
	@Inject
	private ContentRecommendationsPanel recommendationsPanel;
	
	@Inject
	private ContentLikesPanel likesPanel;
	
	@Inject
	private ClientTimer clientTimer;
	
	/**
	 * Comes from the shared ClientTimer in init and is null until then. updateTask also uses this
	 * object as the lock that guards schedule.
	 */
	private ScheduledExecutorService updateUIExecutor; //для обновления UI
	/**
	 * Non-null while a refresh is queued or running; updateTask drops new requests until the
	 * running task sets it back to null.
	 */
	private ScheduledFuture<?> schedule; // отложенное обновление

	/**
	 * Create the panel
	 */
	public ContentDescription() {
		setName("Panel.White");
		gridBagLayout = new GridBagLayout();
		setLayout(gridBagLayout);
		
		scrollPane.getVerticalScrollBar().setName("ScrollBar.White");
		
		// The scroll pane gets a small fixed preferred size here; the content height comes from
		// the preferred size computed by hand in showContentDetails.
		scrollPane.setPreferredSize(new Dimension(100, 10));

		buttonFont = HelvFont.NORMAL.getFont(12);		
		parameterFont = HelvFont.NORMAL.getFont(12);	
		linkFont = PTSansFont.REGULAR.getFont(12);
		
		userRatingFont = HelvFont.LIGHT.getFont(11);
		genreFont = HelvFont.MEDIUM.getFont(14);
		
        userRatingFont = HelvFont.LIGHT.getFont(11);
        genreFont = HelvFont.MEDIUM.getFont(14);
        
        userRatingFont = HelvFont.LIGHT.getFont(11);
        genreFont = HelvFont.MEDIUM.getFont(14);

		ratingFont = HelvFont.NORMAL.getFont(14);


	    // ToolTipManager.sharedInstance() is process-wide, so this 500 ms first-show delay applies
	    // to every tooltip in the application, not just this panel.
	    ToolTipManager.sharedInstance().setInitialDelay(500);

		// Every resize schedules a rebuild, because section heights are measured against
		// scrollPane.getWidth() when they are built and would be wrong at the new width.
		addComponentListener(new ComponentAdapter() {
		    public void componentResized(ComponentEvent e) {
	            update();
		    }
		});
	}
	
	

	/**
	 * super.init runs first so that catalogModel is available to the sub-panels initialised below.
	 * Until the executor is assigned at the end, any refresh would lock on a null executor, so
	 * resizes must not reach update before this runs.
	 */
	@Override
    public void init(CatalogModel pCatalogModel) {
        super.init(pCatalogModel);

        // Keeps an open comments dialog in step with the application model on each
        // ModelChangeEvent; a hidden dialog is brought up to date in showCommentsDialog instead.
        eventDispatcher.addListener(ModelChangeEvent.class, new AppEventViewListener() {
            @Override
            public void handleAppEvent(final AppEvent appEvent) {
                if (commentsDialog != null && commentsDialog.isVisible()) {
                    commentsDialog.setModel(model);
                }
            }
        });		    
                
        recommendationsPanel.init(catalogModel);
        likesPanel.init(catalogModel);
        
        updateUIExecutor = clientTimer.getScheduledExecutorService();
    }



    /**
     * Has three cases. While details are still loading and the wait overlay is hidden, it only
     * shows the overlay and skips the rebuild. Otherwise it queues a rebuild, and afterwards hides
     * the overlay once loading has finished. The visibility checks run on the caller's thread,
     * while the show and hide calls are posted to the event thread, so a change takes effect only
     * after the current event.
     */
    @Override
	protected void update() {
        if (!waitLayer.getWaitPanel().isVisible() && catalogModel.isWaitForContentDetails()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    waitLayer.getWaitPanel().setVisible(true);
                }
            });
            // Returning here means the first update during loading only shows the overlay; a later
            // update (for example a resize) with the overlay already visible passes this check and
            // rebuilds beneath it.
            return;
        }

        updateTask();
        
        if (waitLayer.getWaitPanel().isVisible() && !catalogModel.isWaitForContentDetails()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    waitLayer.getWaitPanel().setVisible(false);
                }
            });
        }
	}
	
	
	
	
	/**
	 * Chooses what the cleared panel shows: details when the ParentControlManager allows the item
	 * or the PIN was already entered, otherwise the PIN form. With no item loaded it shows the
	 * "deleted" message only when no details request is pending, so a panel that is still loading
	 * stays empty instead.
	 */
	protected void checkParentControl() {
	    if (miniAnthologyModel instanceof MiniAnthologyModel) {
	        if (parentControlManager.isContentAlowedByParentControl(miniAnthologyModel) || allowed) {
	            showContentDetails();
            } else {
                showNeedPinCode();
            }
		} else {
		    if (!catalogModel.isWaitForContentDetails()) {
		        contentIsDeleted();
		    }
		}
    }



    /**
     * Builds the whole detail layout into mainBoxPanel. This includes a fixed-height header block
     * (title, subtitle, year and country, duration and age, stars), a cover column with small
     * buttons and a right column with actions, genre, parameters, quality info, update date and
     * counters. Below it come one HTML pane per non-empty text section, the official-site pane and
     * the likes and recommendations. heightMainBox and heightScrollPane are seeded from the header
     * block and grow with every section added.
     */
    protected void showContentDetails() {
	    Item anthology = miniAnthologyModel.getAnthology();
	    anthologyStatusId = anthology.getStatusId();
		
	    relationshipModel = miniAnthologyModel.getRelationships();
		
        // updateTask's removeAll has already detached mainBoxPanel from this panel, so it is
        // emptied and re-added below on every rebuild.
        mainBoxPanel.removeAll();
        // Every text section's height below is measured at this width, which is why a resize has
        // to rebuild the panel.
        int widthMainBoxPanel = scrollPane.getWidth() - 35;
        
        heightMainBox = 0; 
        
        mainBoxPanel.setLayout(new BoxLayout(mainBoxPanel, BoxLayout.Y_AXIS));
        add(mainBoxPanel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.20, 0.20, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        
		JPanel main = new JPanel();
		
		// картинка
		ImageIcon imageCover = null;
		// The cover has three outcomes. With no COVERS property or an empty value, the bundled
		// placeholder is used. A value is turned into an image id by getLargeCover and looked up
		// in the model's images; if the id, the image or its bytes are missing, imageCover stays
		// null and the cover slot later shows a wait spinner instead.
		int coverHight = ImageTypeEnum.COVER.getHeight();
		ItemProperty propertyCover = anthology.getProperty(ItemPropertyTypeEnum.COVERS.getId());
        if (propertyCover != null) {
            String value = propertyCover.getValue();
            if (value == null || value.isEmpty()) {
                imageCover = new ImageIcon(FirstView.loadImage("cover 130x185.png"));
                
            } else {
                Long covers = ImagesPropertyHelper.getLargeCover(value);
                if (covers != null) {
                    ImageModel imageModel = miniAnthologyModel.getImages().get(covers);
                    if (imageModel != null) {
                        if (imageModel != null && imageModel.getImgByte() != null) {
                            imageCover = new ImageIcon(imageModel.getImgByte());
                        }
                    }
                }
            }
        } else {
            imageCover = new ImageIcon(FirstView.loadImage("cover 130x185.png"));
        }
        
        int i = coverHight + 94;
        
        // основной блок информации 
        int mainHeight = 0;
        // The header block has a fixed height of 300 pixels (0 + 300); its preferred height
        // becomes the starting value of heightMainBox further down.
        mainHeight += 300;
        Dimension mainDimension = new Dimension(100, mainHeight);
        
        main.setMinimumSize(mainDimension);
        main.setPreferredSize(mainDimension);
        main.setSize(mainDimension);
        main.setLayout(new GridBagLayout());
        
        // Тип контента
        contentType = miniAnthologyModel.getContentType();
        // Названия и авторы
        List<String> headers = AnthologyTools.getHeaders(contentType, relationshipModel, anthology);
        
        JLabel textHeader = new JLabel();
        textHeader.setName("TextArea.Header");
        textHeader.setFont(HelvFont.MEDIUM.getFont(18));
        textHeader.setToolTipText(headers.get(0));
        textHeader.setText(headers.get(0));
        textHeader.setPreferredSize(new Dimension(20, 20));
        main.add(textHeader, new GridBagConstraints(0, 0, 2, 1, 1, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(8, 17, 3, 2), 0, 0));
        
        JLabel textHeader2 = new JLabel();
        textHeader2.setName("TextArea.Header");
        textHeader2.setFont(HelvFont.LIGHT.getFont(12));
        textHeader2.setText(headers.get(1));
        textHeader2.setPreferredSize(new Dimension(20, 14));
        main.add(textHeader2, new GridBagConstraints(0, 1, 2, 1, 1, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 17, 3, 2), 0, 0));
        
        JPanel panel = new JPanel();
		// Uses this panel's width at build time; on the first build before layout that can be 0.
		Dimension dimensionStarsAndRating = new Dimension(getWidth(), 20);
        panel.setPreferredSize(dimensionStarsAndRating);
        panel.setMinimumSize(dimensionStarsAndRating);
        panel.setSize(dimensionStarsAndRating);
        panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        
        //Год, страна
        
        StringBuilder subHeader = new StringBuilder(AnthologyTools.getProperty(anthology, ItemPropertyTypeEnum.YEAR));
        if (subHeader.toString().isEmpty()) {
            subHeader.append(AnthologyTools.getProperty(anthology, ItemPropertyTypeEnum.SEASON_YEAR));
        }
        
        String month = AnthologyTools.getProperty(anthology, ItemPropertyTypeEnum.MONTH);
        if (StringUtils.isNotBlank(month)) {
            if (!subHeader.toString().isEmpty()) {
                subHeader.append(", ");
            }
            subHeader.append(month);
        }
        
        String issue = AnthologyTools.getProperty(anthology, ItemPropertyTypeEnum.ISSUE_NUMBER);
        if (StringUtils.isNotBlank(issue)) {
            if (!subHeader.toString().isEmpty()) {
                subHeader.append(", ");
            }
            subHeader.append("(" + issue + ")");
        }

        
        List<String> country = AnthologyTools.getProperties(relationshipModel, RelationshipTypeEnum.COUNTRY.getType(), anthology);
        
        // A separator before the countries is added only when both the date part and the country
        // list are non-empty.
        if (!subHeader.toString().isEmpty() && !country.isEmpty()) {
            subHeader.append(", ");
        }
        
        // lengthYear includes the ", " just appended, so it is non-zero whenever the date part had
        // any text.
        int lengthYear = subHeader.toString().length();
        int sizeCountry = country.size();
        
        boolean notAllCountries = false;
        // The number of countries shown depends on whether a date precedes them. With a date and
        // two or more countries, only the first is shown plus "...", so "2010" with [A, B] gives
        // "2010, A...". With no date, up to two are shown and "..." marks any further ones, so [A,
        // B, C] gives "A, B...". A single country is always shown in full.
        if (sizeCountry > 0) {
            if (sizeCountry >= 2) {
                if (lengthYear != 0) {
                    subHeader.append(country.get(0)).append("...");
                    notAllCountries = true;
                    
                } else {
                    subHeader.append(country.get(0)).append(", ").append(country.get(1));
                    if (sizeCountry > 2) {
                        subHeader.append("...");
                        notAllCountries = true;
                    }
                }
            } else if (sizeCountry >= 1) {
                subHeader.append(country.get(0));
                if (sizeCountry > 1) {
                    subHeader.append("...");
                    notAllCountries = true;
                }
            }
        }
        
        JLabel yearLabel = new JLabel();
        yearLabel.setFont(HelvFont.NORMAL.getFont(12));
        yearLabel.setText(subHeader.toString());
        
        // When the country list was cut short, the tooltip lists every country separated by ", ".
        if (notAllCountries) {
            StrBuilder toolTip = new StrBuilder();
            for (String countryName : country) {
                if (!toolTip.toString().isEmpty()) {
                    toolTip.append(", ");
                }
                toolTip.append(countryName);
            }
            yearLabel.setToolTipText(toolTip.toString());
        }
        
        panel.add(yearLabel);
        
        JPanel panel2 = new JPanel();
        panel2.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
        
        Collection<Item> shares = miniAnthologyModel.getShares();
        
        StringBuilder durationAndAge = new StringBuilder();
        String fullDuration = "";
        
        String anthologySeries = "";
        StringBuilder series = new StringBuilder();
        StringBuilder versions = new StringBuilder();
        StringBuilder fileformats = new StringBuilder();
        // Shares are copied and sorted by Item's natural order so episode lists, versions and
        // formats are gathered in a stable order; the same sorted list goes to QualityInfoPanel.
        List<Item> sharesList = new ArrayList<Item>(shares);
        Collections.sort(sharesList);
        
        // Collects per-share details according to the content type. For episodic types, every
        // share's LIST_OF_EPISODES is joined into one comma string in series. For games and
        // software, each share's file format and version are read afresh, and each share with a
        // value appends its own prefixed entry to fileformats or versions. Other types, and a null
        // contentType, add nothing.
        for (Item share : sharesList) {
            if (contentType != null) {
                String version = "";
                String file_format = "";
                String property;
                
                switch (contentType) {
                case SERIALS:
                case MULTS:
                case ANIME:
                case TV_SHOWS:
                    String seriesDelimitedComma = AnthologyTools.getProperty(share, ItemPropertyTypeEnum.LIST_OF_EPISODES);
                    if (StringUtils.isNotBlank(seriesDelimitedComma)) {
                        if (!series.toString().isEmpty()) {
                            series.append(",");
                        }
                        series.append(seriesDelimitedComma);
                    }
                    break;
                case GAMES:
                    property = AnthologyTools.getProperty(relationshipModel, 
                            RelationshipTypeEnum.SOFT_FILE_FORMAT, share.getId());

                    if (StringUtils.isNotBlank(property)) {
                        if (!file_format.isEmpty()) {
                            file_format += ",";
                        }
                        file_format += property;
                    }
                    
                    property = AnthologyTools.getProperty(share, ItemPropertyTypeEnum.GAME_VERSION);
                    if (StringUtils.isNotBlank(property)) {
                        if (!version.isEmpty()) {
                            version += ",";
                        }
                        version += property;
                    }
                    
                    break;
                 case SOFT:
                     property = AnthologyTools.getProperty(relationshipModel, 
                             RelationshipTypeEnum.SOFT_FILE_FORMAT, share.getId());
                     if (StringUtils.isNotBlank(property)) {
                         if (!file_format.isEmpty()) {
                             file_format += ",";
                         }
                         file_format += property;
                     }
                     property = AnthologyTools.getProperty(share, ItemPropertyTypeEnum.SOFT_VERSION);
                     if (StringUtils.isNotBlank(property)) {
                         if (!version.isEmpty()) {
                             version += ",";
                         }
                         version += property;
                     }
                     break;
                default:
                    break;
                }
                
                if (StringUtils.isNotBlank(file_format)) {
                    fileformats.append(RelationshipTypeEnum.SOFT_FILE_FORMAT.getNameRu() + ": ");
                    fileformats.append(file_format);
                }
                
                if (StringUtils.isNotBlank(version)) {
                    versions.append("Номера версий: ");
                    versions.append(version);
                }
                
            }
        }
        
        // durationAndAge is still empty here, so the DURATION property is always read. Values
        // longer than 15 characters are cut to 15 plus "...", and the full text goes into the
        // tooltip at the label below; a 20-character duration shows its first 15 characters and
        // "...".
        if (StringUtils.isBlank(durationAndAge)) {
            
            fullDuration = AnthologyTools.getProperty(anthology, ItemPropertyTypeEnum.DURATION);
            durationAndAge = new StringBuilder();
            if (fullDuration.length() > 15) {
                durationAndAge.append(fullDuration.substring(0, 15)).append("...");
                
            } else {
                durationAndAge.append(fullDuration);
            }
        }
        
        
        // Episode numbers from all shares are parsed to integers, deduplicated through a HashSet
        // and sorted before being formatted as intervals. Shares listing "1,2,3" and "3,4,7" give
        // [1, 2, 3, 4, 7].
        if (!series.toString().isEmpty()) { 
            List<Integer> splitToIntegerList = Utils.splitToIntegerList(series.toString());
            if (splitToIntegerList.size() > 0) {
                Set<Integer> seriesAnthology = new HashSet<Integer>(splitToIntegerList);
                if (seriesAnthology.size() > 0) {
                    List<Integer> listSeriesAnthology = new ArrayList<Integer>(seriesAnthology);
                    Collections.sort(listSeriesAnthology);
                    String seriesString = Utils.toIntervalString(listSeriesAnthology);
                    anthologySeries = "Серии: " + seriesString;
                }
            }
        }
        
        // Возраст
        String ageRating = AnthologyTools.getProperty(relationshipModel, RelationshipTypeEnum.RF_AGE_RATING, anthology.getId());
        if (ageRating.isEmpty()) {
            ageRating = AnthologyTools.getProperty(relationshipModel, RelationshipTypeEnum.MPAA_RATING, anthology.getId());
        }
         
        JLabel durationLabel = new JLabel();
        // The clock icon appears only when there is a duration, and ", " is inserted only when
        // both duration and age rating are present; an age rating alone is shown without an icon.
        if (!durationAndAge.toString().isEmpty()) {
            durationLabel.setIcon(new ImageIcon(FirstView.loadImage("duration.png")));
        }
        if (!durationAndAge.toString().isEmpty() && !ageRating.isEmpty()) {
            durationAndAge.append(", ");
        }
        durationAndAge.append(ageRating);
        
        durationLabel.setFont(HelvFont.NORMAL.getFont(12));
        durationLabel.setText(durationAndAge.toString());
        if (fullDuration.length() > 15) {
            durationLabel.setToolTipText(fullDuration);
        }
        
        panel2.add(durationLabel);
		
        JPanel panelStars = new JPanel();
        panelStars.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        
        //звезды для рейтинга
        MyButton[] buttonStar = new MyButton[5];
        
        // Rating stars are interactive only while the catalog is online; offline, a text label
        // takes their place and no vote can be sent.
        if (model.isCatalogOnline()) {
            addButtonStars(panelStars, buttonStar);
            
            Float rating = miniAnthologyModel.getRating();
            // A null rating leaves every star unpressed until the mouse passes over them.
            if (rating != null) {
                addContentRating(buttonStar, rating);
            }           
        } else {
            JLabel overrideStarsLabel = new JLabel();
            overrideStarsLabel.setFont(parameterFont);
            overrideStarsLabel.setText("Нет соединения с сервером...");
            panelStars.add(overrideStarsLabel);
        }
        
		panel2.add(panelStars);
		//рейтинг подьзователя
		JLabel yourRating = new JLabel();
		yourRating.setName("Label.NewsTitle");
		yourRating.setFont(userRatingFont);
		StringBuilder strRating = new StringBuilder();
		// The user's own rating is shown as an integer, so 4.0 is shown as "4". No text appears
		// when there is none.
		Float ownRating = miniAnthologyModel.getOwnRating();
		if(ownRating != null){
			strRating.append(" моя оценка ").append(ownRating.intValue());
		}
		yourRating.setText(strRating.toString());
		panel2.add(yourRating);	
		// Rows of the header block are 0 title, 1 subtitle and 2 this info line; rows 3 and 4 hold
		// the cover column and the right-hand column.
		main.add(panel, new GridBagConstraints(0, 2, 2, 1, 1, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 17, 0, 3), 0, 0));
		panel.add(panel2);
		
		// картинка
		final JLabel bigPicture = new JLabel();
		
        // Paints a bottom-aligned background image stretched to the panel width at its own height.
        // The image is loaded again on each paint.
        JPanel panelWest = new JPanel() {

            private static final long serialVersionUID = -3698974353621931683L;

            @Override
            protected void paintComponent(Graphics g) {
                ImageIcon image = new ImageIcon(FirstView.loadImage("Layer-16.png"));
                
                int iconHeight = image.getIconHeight();
                g.drawImage(image.getImage(), 0, getHeight() - iconHeight, getWidth(), iconHeight, this);
            }
        };
        
        // The cover column is as wide as a cover and 75 pixels taller, which leaves room for the
        // row of small buttons under the image.
        Dimension dimension = new Dimension(ImageTypeEnum.COVER.getWidth(), coverHight + 75);

		panelWest.setLayout(new GridBagLayout());
		
		// The cover label is wrapped so that a spinner can stand in for a cover image that is not
		// available.
		WaitComponentWrapper wrap = new WaitComponentWrapper();
		wrap.warpComponent(bigPicture);
		panelWest.add(wrap, new GridBagConstraints(0, 0, 1, 1, 0, 0.2, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        
		if (imageCover != null) {
		    wrap.getWaitPanel().setVisible(false);
	        bigPicture.setIcon(imageCover);
		    bigPicture.setMinimumSize(new Dimension(imageCover.getIconWidth(), imageCover.getIconHeight()));
		} else {
            wrap.getWaitPanel().setVisible(true);
            // Without an image, the label is given a fixed 130x185 size so the column keeps its
            // shape around the spinner.
            bigPicture.setMinimumSize(new Dimension(130, 185));
            bigPicture.setPreferredSize(new Dimension(130, 185));
            bigPicture.setSize(new Dimension(130, 185));
		}

		panelWest.setPreferredSize(dimension);
		panelWest.setMinimumSize(dimension);
		panelWest.setSize(dimension);
		main.add(panelWest, new GridBagConstraints(0, 3, 1, 2, 0, 1, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 18, 0, 5), 0, 0));
	   
		JPanel panelButtons = new JPanel();
		
		// panelWest.setSize ran just above, so getWidth() here already returns the cover width
		// even though no layout has happened yet.
		Dimension dimensionButtons = new Dimension(panelWest.getWidth(), 35);
		panelButtons.setPreferredSize(dimensionButtons);
		panelButtons.setMinimumSize(dimensionButtons);
		panelButtons.setSize(dimensionButtons);
		panelButtons.setLayout(new FlowLayout(FlowLayout.LEFT, 14, 0));
		panelWest.add(panelButtons, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
		
	    // скриншоты
        Long itemIdForScreens = getItemIdForScreens();
        boolean isScreens = itemIdForScreens == null ? false : true;
        panelButtons.add(createScreenshootButton(isScreens));
		
		// ссылка на Youtube
		String trailerLinkId = AnthologyTools.getProperty(anthology, ItemPropertyTypeEnum.YOUTUBE_ID);
		panelButtons.add(createLinkTrailerButton(trailerLinkId));
		
		//комментарии
		panelButtons.add(createCommentsButton());
		
	    //правый блок. с кнопками, жанрами, параметрами

        JPanel eastPanel = new JPanel();
        // As with the buttons row, the height comes from the earlier setSize on panelWest, that is
        // the cover height plus 75.
        eastPanel.setPreferredSize(new Dimension(300, panelWest.getHeight()));
        
        eastPanel.setLayout(new GridBagLayout());
        main.add(eastPanel, new GridBagConstraints(1, 3, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 3), 0, 0));
        
		// блок с кнопками
		eastPanel.add(addActionPanel(), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 3), 0, 0));
		
		//Жанры
		JLabel genreLabel = new JLabel();
		genreLabel.setFont(genreFont);
		genreLabel.setPreferredSize(new Dimension(10, 15));
		// The genre text is also set as the tooltip when it is not empty, because the label is
		// only 15 pixels high and may cut the text.
		String genreValue = AnthologyTools.getGenre(relationshipModel, anthology, contentType);
		genreLabel.setText(genreValue);
		if (!genreValue.isEmpty()) {
		    genreLabel.setToolTipText(genreValue);
		}
		eastPanel.add(genreLabel, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 3), 0, 0));
		
		// параметры, которые не отображаются в блоке Качество
        List<RelationshipTypeEnum> listWithoutPict = Arrays.asList(RelationshipTypeEnum.BOOK_PUBLISHER, RelationshipTypeEnum.DEVELOPER,
                RelationshipTypeEnum.PRODUCER, RelationshipTypeEnum.DIRECTOR, RelationshipTypeEnum.ACTOR,
                RelationshipTypeEnum.LABEL);
        
		JLabel paramaters = new JLabel();
		// The parameters label is 47 pixels high on platforms whose OS name starts with "m" and 50
		// elsewhere. The same Dimension is passed on to QualityInfoPanel.
		Dimension dimensionParameters = new Dimension(30, PlatformProvider.getCurrentPlatform().getOSName().toLowerCase().startsWith("m") ? 47 : 50);
        paramaters.setPreferredSize(dimensionParameters);
        paramaters.setMinimumSize(dimensionParameters);
        paramaters.setSize(dimensionParameters);
		
		// Each non-empty relation adds a "Name: value<br>" line inside a small HTML document; the
		// name is recorded even when its value is empty.
		StringBuilder param = new StringBuilder("<html><body><font color=\"black\">");
		ArrayList<String> usedPropertiesAndRelations = new ArrayList<String>();
		
		for (RelationshipTypeEnum type : listWithoutPict) {
		    String property = AnthologyTools.getProperty(relationshipModel, type.getType(), anthology);
		    usedPropertiesAndRelations.add(type.getNameRu());
		    if (!property.isEmpty()) {
		        param.append(type.getNameRu()).append(": ");
		        param.append(property).append("<br>");
		    }
		}
		// The publisher is looked up in two locales, and each non-blank value is prefixed with the
		// field name. Equal strings, including two empty ones, are shown once. Different ones are
		// merged by AnthologyTools.getHeader. equals is called on publisherRu, so the lookup must
		// not return null.
		String publisherRu = AnthologyTools.getPropertyValueByLocale(relationshipModel, RelationshipTypeEnum.PUBLISHER, LocaleId.RU_RU);
		String publisherEn = AnthologyTools.getPropertyValueByLocale(relationshipModel, RelationshipTypeEnum.PUBLISHER, LocaleId.EN_US);
		if (StringUtils.isNotBlank(publisherRu)) {
		    publisherRu = RelationshipTypeEnum.PUBLISHER.getNameRu() + ": " + publisherRu;
		}
		if (StringUtils.isNotBlank(publisherEn)) {
		    publisherEn = RelationshipTypeEnum.PUBLISHER.getNameRu() + ": " + publisherEn;
		}
		String publisher = "";
		if (publisherRu.equals(publisherEn)) {
			publisher = publisherRu;
		}else {
			publisher = AnthologyTools.getHeader(publisherRu, publisherEn);
		}
        if (!publisher.isEmpty()) {
            param.append(publisher);
            param.append("<br>");
        }
        
        String totalTracks = AnthologyTools.getProperty(anthology, ItemPropertyTypeEnum.TOTAL_TRACKS);
        if (StringUtils.isNotBlank(totalTracks)) {
            totalTracks = ItemPropertyTypeEnum.TOTAL_TRACKS.getNameRu() + ": " + totalTracks;
            param.append(totalTracks);
            param.append("<br>");
        }
		
		param.append("</body></html>");
		paramaters.setFont(parameterFont);
		paramaters.setText(param.toString());
		paramaters.setVerticalAlignment(JLabel.TOP);
		eastPanel.add(paramaters, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 0, 0));
		
        // QualityInfoPanel receives the relation and property lists marked for icons for this
        // content type, together with the names already shown, so that it can skip them.
        QualityInfoPanel qualityPanel = new QualityInfoPanel(contentType, anthology, relationshipModel, sharesList,
                dimensionParameters);
        List<RelationshipTypeEnum> relations = AnthologyTools.getListWithPic(contentType);
        List<ItemPropertyTypeEnum> properties = AnthologyTools.getListWithPicItemProperties(contentType);
        
        qualityPanel.init(relations, properties, usedPropertiesAndRelations);
		
		eastPanel.add(qualityPanel, new GridBagConstraints(0, 3, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 3, 3), 0, 0));
		
		//Дата последнего обновления
		Long shareId = miniAnthologyModel.getLastAddedShare();
        if (shareId != null) {
            Item lastAddedShare = miniAnthologyModel.getItems().getById(shareId);
            String approvalDate = AnthologyTools.getProperty(lastAddedShare, ItemPropertyTypeEnum.APPROVAL_TIME);
            if (!approvalDate.isEmpty()) {
                try {
                    approvalDate = ViewTime.viewDate(Long.parseLong(approvalDate));
                    approvalDate = "Дата последнего обновления: " + approvalDate;
                } catch (Exception e) {
                    log.debug("Can't parse date! " + e.getMessage());
                }
            }
            
            JLabel dateLabel = new JLabel();
            dateLabel.setFont(parameterFont);
            dateLabel.setText(approvalDate);
            eastPanel.add(dateLabel, new GridBagConstraints(0, 4, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 3, 0, 3), 0, 0));
        }
        
		//рейтинги
		JPanel ratingPanel = new JPanel();
		// One row of three equal cells holds the download counter, the IMDB rating and the
		// KINOPOISK rating.
		ratingPanel.setLayout(new GridLayout(1, 3, 0, 5));
		
		// загрузки
        Long downloadsCounter = miniAnthologyModel.getDownloads();
		// A missing download counter is shown as "0".
		String downloadCounterText = downloadsCounter == null ? "0" : String.valueOf(downloadsCounter.intValue());
		
		JLabel downloadCounterLabel = new JLabel(downloadCounterText);
		
		
		downloadCounterLabel.setName("GreenText");
		downloadCounterLabel.setFont(ratingFont);
		Dimension dimensionCounter = new Dimension(70, 19);
		downloadCounterLabel.setPreferredSize(dimensionCounter);
		downloadCounterLabel.setMinimumSize(dimensionCounter);
		downloadCounterLabel.setSize(dimensionCounter);
		downloadCounterLabel.setVerticalTextPosition(SwingConstants.TOP);
		
		Image downloadCountIcon = FirstView.loadImage("download_count.png");
		if (downloadCountIcon != null) {
            downloadCounterLabel.setIcon(new ImageIcon(downloadCountIcon));
		}
		
		ratingPanel.add(downloadCounterLabel);
		
		//рейтинг imdb
        String pattern = "##.#"; 
        DecimalFormat decimalFormat = new DecimalFormat(pattern); 
		String ratingImdb = AnthologyTools.getProperty(anthology, ItemPropertyTypeEnum.IMDB_RATING);
		
		JLabel ratingImdbLabel = new JLabel();
		
		// A value that cannot be parsed leaves the label without text or icon, but it still gets
		// its fixed size below so the three-cell row keeps its spacing.
		if (!ratingImdb.isEmpty()) {
            try {
                float rimdb = Float.parseFloat(ratingImdb);
                ratingImdbLabel.setText(decimalFormat.format(rimdb));
                Image imdbIcon = FirstView.loadImage("rating_imdb.png");
                if (imdbIcon != null) {
                    ratingImdbLabel.setIcon(new ImageIcon(imdbIcon));
                }
                ratingImdbLabel.setFont(ratingFont);
            } catch (NumberFormatException e) {
                
            }
		}
		
		Dimension dimensionCounter2 = new Dimension(80, 19);
		ratingImdbLabel.setPreferredSize(dimensionCounter2);
		ratingImdbLabel.setMinimumSize(dimensionCounter2);
		ratingImdbLabel.setSize(dimensionCounter2);
		
		ratingPanel.add(ratingImdbLabel);

		// рейтинг кинопоиск
		String ratingKp = AnthologyTools.getProperty(anthology,
				ItemPropertyTypeEnum.KINOPOISK_RATING);
		
		JLabel ratingKpLabel = new JLabel();
		
		if (!ratingKp.isEmpty()) {
            try {
                float rkp = Float.parseFloat(ratingKp);
                ratingKpLabel.setText(decimalFormat.format(rkp));
                Image kpIcon = FirstView.loadImage("rating_kp.png");
                if (kpIcon != null) {
                    ratingKpLabel.setIcon(new ImageIcon(kpIcon));
                }
                ratingKpLabel.setFont(ratingFont);
            } catch (NumberFormatException e) {
                
            }
		}

		Dimension dimensionCounter3 = new Dimension(80, 19);
		ratingKpLabel.setPreferredSize(dimensionCounter3);
		ratingKpLabel.setMinimumSize(dimensionCounter3);
		ratingKpLabel.setSize(dimensionCounter3);
		ratingPanel.add(ratingKpLabel);
		
 
		eastPanel.add(ratingPanel, new GridBagConstraints(0, 5, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
		        new Insets(5, 3, 0, 3), 0, 0));

		mainBoxPanel.add(main);
		// The header block's preferred height becomes the starting total for both height counters
		// and also for the inherited staticHeight.
		heightMainBox = main.getPreferredSize().getHeight();
    	
    	staticHeight = heightMainBox;
		heightScrollPane = heightMainBox;
		
	    // Описание всех остальных полей, не попавших в блок Качество
		String descr = AnthologyTools.getProperty(anthology, ItemPropertyTypeEnum.DESCRIPTION);
		String sysreq = AnthologyTools.getProperty(anthology, ItemPropertyTypeEnum.SYSTEM_REQUIREMENTS);
		StringBuilder tracks = new StringBuilder();
		String track = AnthologyTools.getProperty(anthology, ItemPropertyTypeEnum.TRACK_LIST);
		// Each ";"-separated track becomes a line ending in <br>, so "a;b" gives "a<br>b<br>".
		String[] trackParts = track.split(";");
		for (String trackPart : trackParts) {
            tracks.append(trackPart + "<br>");
        } 
		
		String offsite = "";
		StringBuilder otherValues = new StringBuilder();
		
		// Lists every remaining field of this content type that no other block shows. Fields are
		// sorted by property type id for a stable order. Types in the two lists below and names in
		// AnthologyTools' invisible lists are skipped. Each remaining field with a value adds
		// "Name: value<br>" to otherValues. Official sites are handled apart and end up in
		// offsite.
		if (contentType != null) {
		    List<AbstractInfoField> fields = clientTypeModel.getContentFields(contentType);
		    ArrayList<AbstractInfoField> tagTypes = new ArrayList<AbstractInfoField>();
		    
		    if (fields != null) {
		        tagTypes.addAll(fields);
		    }
		    Collections.sort(tagTypes, new Comparator<AbstractInfoField>() {
                @Override
                public int compare(AbstractInfoField o1, AbstractInfoField o2) {
                    return o1.getPropertyType().getId().compareTo(o2.getPropertyType().getId());
                }
            });
		    
		    // свойства и связи, которые выводятся отдельно
		    List<Long> USED_PROPERTIES = Arrays.asList(ItemPropertyTypeEnum.TRACK_LIST.getId(), 
		            ItemPropertyTypeEnum.SYSTEM_REQUIREMENTS.getId(), ItemPropertyTypeEnum.DESCRIPTION.getId(), ItemPropertyTypeEnum.NAME.getId(),
		            ItemPropertyTypeEnum.IMDB_RATING.getId(), ItemPropertyTypeEnum.SEASON.getId(),
		            ItemPropertyTypeEnum.YEAR.getId(), ItemPropertyTypeEnum.DURATION.getId(), ItemPropertyTypeEnum.MONTH.getId(),
		            ItemPropertyTypeEnum.ISSUE_NUMBER.getId(), ItemPropertyTypeEnum.YOUTUBE_ID.getId(),
		            ItemPropertyTypeEnum.TOTAL_TRACKS.getId(), ItemPropertyTypeEnum.SEASON_YEAR.getId(), ItemPropertyTypeEnum.KINOPOISK_RATING.getId(),
		            ItemPropertyTypeEnum.SERIES_NAME.getId(), ItemPropertyTypeEnum.SERIES_INDEX.getId());
		    List<Long> USED_RELATIONS = Arrays.asList(
		            RelationshipTypeEnum.WRITER.getId(), 
		            RelationshipTypeEnum.PRODUCER.getId(), RelationshipTypeEnum.COUNTRY.getId(), RelationshipTypeEnum.AUDIOBOOK_GENRE.getId(),
		            RelationshipTypeEnum.ANIME_GENRE.getId(), RelationshipTypeEnum.MAGAZINE_GENRE.getId(), RelationshipTypeEnum.MOVIE_GENRE.getId(),
		            RelationshipTypeEnum.MPAA_RATING.getId(), RelationshipTypeEnum.MULT_GENRE.getId(), RelationshipTypeEnum.MUSIC_GENRE.getId(),
		            RelationshipTypeEnum.BOOK_GENRE.getId(), RelationshipTypeEnum.GAME_GENRE.getId(), RelationshipTypeEnum.TV_SHOW_GENRE.getId(),
		            RelationshipTypeEnum.SOFT_GENRE.getId(), RelationshipTypeEnum.SERIAL_GENRE.getId(), RelationshipTypeEnum.PERFORMER.getId(),
		            RelationshipTypeEnum.LIKE.getId(), RelationshipTypeEnum.SEQUEL.getId(), RelationshipTypeEnum.SPINOFF.getId(),
		            RelationshipTypeEnum.REMAKE.getId());
		    
		    RelationshipModel relationships = miniAnthologyModel.getRelationships();
		    for (AbstractInfoField tags : tagTypes) {
		        
		        if (tags.getPropertyType() instanceof RelationshipTypeConstraint) {
		            RelationshipTypeConstraint rtc = (RelationshipTypeConstraint) tags.getPropertyType();
		            if (USED_RELATIONS.contains(rtc.getRelationshipType().getId())) {
		                continue;
		            }
		        }
		        if (tags.getPropertyType() instanceof ItemPropertyType) {
		           ItemPropertyType ipt = (ItemPropertyType) tags.getPropertyType();
		           if (USED_PROPERTIES.contains(ipt.getId())) {
		               continue;
		           }
		        }
		        if (AnthologyTools.UNVISIBLE_PROPERTIES.contains(tags.getNameField()) || AnthologyTools.UNVISIBLE_RELATIONSHIPS.contains(tags.getNameField())) {
		            continue;
		        }
		        String paramValue = "";
                String paramName = "";
		        switch (tags.getType()) {
	            case ITEM_TYPE:
	                ItemPropertyType ipt = (ItemPropertyType) tags.getPropertyType();
	                
	                if (ipt.equals(ItemPropertyTypeEnum.OFFICIAL_SITE.getType())) {
	                    offsite = AnthologyTools.getProperties(anthology, ipt);
	                    if (StringUtils.isNotBlank(offsite)) {
                            String[] split = offsite.split(",");
                            StringBuilder tmp = new StringBuilder();
                            for (String sp : split) {
                                if (!tmp.toString().isEmpty()) {
                                    tmp.append(", ");
                                }
                                sp = StringUtils.removeEnd(sp, "/");
                                
                                tmp.append("<a href=\"" + StringEscapeUtils.escapeHtml4(sp) + "\">"
                                        + StringEscapeUtils.escapeHtml4(sp.replace("http://", "")) + "</a>");
                            }
                            offsite = tmp.toString();
                            
                        }
	                } else {
                        paramValue = AnthologyTools.getProperties(anthology, ipt);
                    }
	                    
	                    if (StringUtils.isNotBlank(paramValue)) {
                            // Episode names separated by "%%" are put on separate lines, with a
                            // break first so the list starts below the field name.
                            if (ipt.equals(ItemPropertyTypeEnum.EPISODES_NAMES.getType())) {
                                paramValue = "<br>" + paramValue.replace("%%", "<br>");
                            } else if (ipt.equals(ItemPropertyTypeEnum.OFFICIAL_SITE.getType())) {
                                
                            }
                        }

                    if (StringUtils.isNotBlank(paramValue)) {
                        paramValue += "<br>";
                    }
	                
                    break;
	            case RELATION_TYPE: 
	            {
	                
	                // Relation fields already written in the parameters label are skipped;
	                // "continue" here moves on to the next field of the loop.
	                if (usedPropertiesAndRelations.contains(tags.getNameField()) 
	                        || listWithoutPict.contains(tags.getNameField())) {
                        continue;
                    }
	                // Non-blank relation values are joined with ", " and end in <br>; a relation
	                // with no values adds nothing.
	                List<String> property = AnthologyTools.getProperties(relationships, ((RelationshipTypeConstraint) tags.getPropertyType()).getRelationshipType(), anthology);
                    if (property != null && !property.isEmpty()) {
                        for (String prop : property) {
                            if (StringUtils.isNotBlank(prop)) {
                                if (StringUtils.isNotBlank(paramValue)) {
                                    paramValue = paramValue + ", ";
                                }
                                paramValue = paramValue + prop;
                            }
                        }
                        if (StringUtils.isNotBlank(paramValue)) {
                            paramValue += "<br>";
                        }
                    }
                    
                    break;
	            }
	            default:
                    break;
                }
		        // paramValue already ends in <br>, so each entry takes the form "Name:
		        // value<br><br>", which leaves a blank line between entries.
		        if (StringUtils.isNotBlank(paramValue)) {
		            paramName = tags.getNameField();
		            otherValues.append(paramName).append(": ").append(paramValue).append("<br>");
	            }
		    }
		}
        String anthologyId = null;
		// Only administrators see the anthology id line.
		if (model.isAdmin()) {
            anthologyId = "ID = " + miniAnthologyModel.getAnthologyId();
        }
        
        // Book series name and index are shown as separate sections; they are null when the
        // property is missing and are then skipped by the blank check below.
        String seriesName = null;
        ItemProperty seriesNameProperty = anthology.getProperty(ItemPropertyTypeEnum.SERIES_NAME.getId());
        if (seriesNameProperty != null) {
            seriesName = "Серия книг: " + seriesNameProperty.getValue();
        }
        String indexSeries = null;
        ItemProperty seriesIndexProperty = anthology.getProperty(ItemPropertyTypeEnum.SERIES_INDEX.getId());
        if (seriesIndexProperty != null) {
            indexSeries = "Индекс книги в серии: " + seriesIndexProperty.getIntegerValue();
        }

		// The order of this list is the order of the text sections on screen. Each non-blank entry
		// gets its own HTML pane, and null or blank entries are skipped.
		List<String> values = Arrays.asList(anthologySeries, seriesName, indexSeries, anthologyId, descr, sysreq,
                tracks.toString(), otherValues.toString(), versions.toString(), fileformats.toString());
		
		for (int description = 0; description < values.size(); description++) {
		    String value = values.get(description);
		    if (StringUtils.isNotBlank(value)) {
		        JEditorPane textPaneDescription = new JEditorPane();
		        textPaneDescription.setName("EditorPane.Description");
		        textPaneDescription.setContentType("text/html");

		        textPaneDescription.setFont(parameterFont);

		        textPaneDescription.setEditable(false);
		        textPaneDescription.setEnabled(false);

		        // Plain newlines become <br> between lines but not after the last one, so "a\nb"
		        // gives "a<br>b".
		        String[] lines = value.split("\n");
		        StringBuilder showDescription = new StringBuilder();
		        for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
		            showDescription.append(lines[lineIndex]);
		            if (lineIndex != lines.length - 1) {
		                showDescription.append("<br>");
		            }
		        }

		        textPaneDescription.setText(showDescription.toString());
		        textPaneDescription.setMargin(new Insets(0, 0, 2, 0));

		        // labels is the inherited collection that updateTask clears on each rebuild.
		        labels.add(textPaneDescription);

		        // The pane's height at the fixed content width, plus 7 pixels for its top inset
		        // and margin, is added to both height totals; getFixedWidth is evaluated once for
		        // each total.
		        heightMainBox += getFixedWidth(textPaneDescription, widthMainBoxPanel) + 7;
		        heightScrollPane += getFixedWidth(textPaneDescription, widthMainBoxPanel) + 7;

		        JPanel currentPanel = new JPanel();
		        currentPanel.setLayout(new GridBagLayout());

		        currentPanel.add(
		                textPaneDescription,
		                new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(6, 18, 0, 0),
		                        0, 0));

		        mainBoxPanel.add(currentPanel);
		    }
		}
		
		// The official-site pane is the only text pane left enabled, so its links react to clicks.
		// An activated link goes to opekLink, which opens only http and https addresses.
		if (!offsite.isEmpty()) {
		    offsite = ItemPropertyTypeEnum.OFFICIAL_SITE.getNameRu() + ": " + offsite;
		    
		    JEditorPane textPaneDescription = new JEditorPane();
            textPaneDescription.setName("EditorPane.Description");
            textPaneDescription.setContentType("text/html");

            textPaneDescription.setFont(parameterFont);
            textPaneDescription.setEditable(false);
            textPaneDescription.setText(offsite);
            
            textPaneDescription.addHyperlinkListener(new HyperlinkListener() {
                @Override
                public void hyperlinkUpdate(HyperlinkEvent hyperlinkEvent) {
                    HyperlinkEvent.EventType type = hyperlinkEvent.getEventType();
                    if (HyperlinkEvent.EventType.ACTIVATED == type) {
                        String ref = hyperlinkEvent.getDescription();
                        
                        opekLink(ref);
                    }
                }
            });
            
            heightMainBox += getFixedWidth(textPaneDescription, widthMainBoxPanel) + 7;
            heightScrollPane += getFixedWidth(textPaneDescription, widthMainBoxPanel) + 7;

            JPanel currentPanel = new JPanel();
            currentPanel.setLayout(new GridBagLayout());

            currentPanel.add(
                    textPaneDescription,
                    new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(6, 18, 0, 0),
                            0, 0));

            mainBoxPanel.add(currentPanel);
		    
		}
        
		//рекомендации и лайки
        List<Item> recommendations = miniAnthologyModel.getRecommendations();
		showRecommendedPanels(widthMainBoxPanel, recommendations);
			    
		// The 20 pixels give a bottom margin under the last section in both totals.
		heightMainBox += 20;
		heightScrollPane += 20;
		
		// The final filler has a 1x1 minimum size and grows up to the accumulated height at the
		// inherited scroll width; mainBoxPanel's preferred size is set from the same totals.
		Dimension dimensionScroll = new Dimension(widthScrollPane, new Double(heightScrollPane).intValue());
		Dimension dimensionMainBox = new Dimension(widthMainBoxPanel, new Double(heightMainBox).intValue());
		
		mainBoxPanel.setPreferredSize(dimensionMainBox);
		mainBoxPanel.add(new Box.Filler(new Dimension(1, 1), dimensionScroll, dimensionScroll));
	}

	/**
	 * Builds a "share" row with a VK repost button. A click fires RepostAnthologyEvent for the
	 * anthology shown at click time, with the anonymous listener as the event source.
	 */
	private JPanel createSocialNetworkPostPanel() {
		JPanel socialNetworkPostPanel = new JPanel();
		socialNetworkPostPanel.setLayout(new GridBagLayout());
		
        JLabel socialNetworkPostLabel = new JLabel();
        socialNetworkPostLabel.setText("Поделиться:");
        socialNetworkPostLabel.setFont(parameterFont);
        
        JButton socialNetworkVKPostButton = new JButton();
        
        socialNetworkVKPostButton.setMinimumSize(new Dimension(20,20));
        socialNetworkVKPostButton.setPreferredSize(new Dimension(20,20));
        socialNetworkVKPostButton.setName("Button.socialNetworkVK.Post");
        socialNetworkVKPostButton.addActionListener(new ActionListener() {
           
            @Override
            public void actionPerformed(ActionEvent e) {
             
                eventDispatcher.fireEvent(new RepostAnthologyEvent(this, miniAnthologyModel.getAnthologyId(), RepostEnum.VK));
                        
            }
        });
                
		socialNetworkPostPanel.add(socialNetworkPostLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 0, 0, 5), 0, 0));
		socialNetworkPostPanel.add(socialNetworkVKPostButton, new GridBagConstraints(1, 0, 1, 1, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		return socialNetworkPostPanel;
    }


    /**
     * Appends the likes panel, when the model has likes, and the recommendations panel, when the
     * list is non-empty, each under its own title and counted by measured height plus 5 pixels.
     * recommendations must not be null. When both are shown and the viewport is taller than the
     * content, a rigid gap first pushes them toward the bottom edge.
     */
    protected void showRecommendedPanels(int widthMainBoxPanel, List<Item> recommendations) {
        int recommendedHeight = 0;
        Dimension viewSize = getView().getSize();
        JPanel recommendedPanels = new JPanel();
		recommendedPanels.setLayout(new GridBagLayout());
		
		if (miniAnthologyModel.containsLikes()) {
		    recommendedHeight += getFixedWidth(likesPanel.getTitlePanel(), widthMainBoxPanel);
            recommendedHeight += getFixedWidth(likesPanel, widthMainBoxPanel);
            recommendedHeight += 5;
            
            recommendedPanels.add(likesPanel.getTitlePanel(), new GridBagConstraints(1, GridBagConstraints.RELATIVE, 1, 1, 1.0D, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
            recommendedPanels.add(likesPanel, new GridBagConstraints(1, GridBagConstraints.RELATIVE, 1, 1, 1.0D, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            likesPanel.showElements();
		}
		
		if (recommendations.isEmpty() == false) {
			recommendedHeight += getFixedWidth(recommendationsPanel.getTitlePanel(), widthMainBoxPanel);
			
			recommendedHeight += getFixedWidth(recommendationsPanel, widthMainBoxPanel);
			
			recommendedHeight += 5;
			
			recommendedPanels.add(recommendationsPanel.getTitlePanel(), new GridBagConstraints(1, GridBagConstraints.RELATIVE, 1, 1, 1.0D, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
			recommendedPanels.add(recommendationsPanel, new GridBagConstraints(1, GridBagConstraints.RELATIVE, 1, 1, 1.0D, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			recommendationsPanel.showElements();
		}
		
		// заполнение свободного места
		if (recommendedHeight >0) {
   		    // Gap = view height minus content height minus 20. For example, a 900-pixel view with
   		    // heightMainBox 500 and recommendedHeight 200 gives d = 700 and a 180-pixel gap, so
   		    // recommendedHeight becomes 380.
   		    double d = heightMainBox + recommendedHeight;
   		    if (viewSize.getHeight() > d) {
                int height2 = Math.max(0, (int) (viewSize.getHeight() - d) - 20);
                Dimension dimension2 = new Dimension(1, height2);
                mainBoxPanel.add(Box.createRigidArea(dimension2));
          	    recommendedHeight += dimension2.getHeight();
          	}
        }
		mainBoxPanel.add(recommendedPanels);

		
		// The spacer and both panels are added to both height totals so that the final preferred
		// size covers them.
		heightMainBox += recommendedHeight;
		heightScrollPane += recommendedHeight;
		
    }

    /**
     * Opens only http and https links in the system browser; any other scheme is logged and
     * ignored. URI syntax errors and browser failures are caught and logged at info level, so a
     * bad link never reaches the caller.
     */
    private void opekLink(String ref) {
        if (Desktop.isDesktopSupported()) {
            try {
                URI uri = new URI(ref);
                if (isWebLink(uri)) {
                    Desktop.getDesktop().browse(uri);
                } else {
                    log.warn("Unsupported link: " + ref);
                }
            } catch (Exception e) {
                log.info("Exception on open news link", e);
            }
        } else {
            log.warn("Desktop not supported");
        }
    }

    /**
     * The scheme test ignores case; a relative link has a null scheme and is rejected because
     * equalsIgnoreCase(null) is false.
     */
    private static boolean isWebLink(URI uri) {
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
	
    /**
     * The name only marks whether the item has comments; the button opens the comments dialog in
     * both cases.
     */
    private MyButton createCommentsButton() {
        int commentsCount = miniAnthologyModel.getCountComments();
        
        MyButton comments = new MyButton(ButtonType.IMAGE_BUTTON);
        if (commentsCount == 0) {
            
            comments.setName("Button.CommentDisabled");
        } else {
            comments.setName("Button.Comment");
        }

        comments.setPreferredSize(new Dimension(23, 24));
        comments.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showCommentsDialog();
            }
        });
        
        return comments;
    }

    /**
     * A listener is added only for a non-empty trailer id, which is handed to the platform's
     * browser opener; without an id the button gets a disabled-style name and does nothing.
     */
    private MyButton createLinkTrailerButton(final String trailerId) {
        MyButton youtube = new MyButton(ButtonType.IMAGE_BUTTON);
        
        if (trailerId != null && !trailerId.isEmpty()) {
            youtube.setName("Button.LinkTrailer");
            youtube.setIcon(new ImageIcon(FirstView.loadImage("linkTrailer.png")));
            youtube.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    PlatformProvider.getCurrentPlatform().openBrowser(trailerId, "YouTube", false);
                }
            });
        } else {
            youtube.setName("Button.LinkTrailerDisabled");
        }

        youtube.setPreferredSize(new Dimension(22, 24));
        
        return youtube;
    }

	/**
	 * Does nothing in this class.
	 */
	protected void addStatusOfContent(int widthMainBoxPanel) {
    }

    
    
    /**
     * With screenshots available, the button opens the browser for the itemId held at click time.
     * The button is disabled whenever no item is loaded.
     */
    protected MyButton createScreenshootButton(boolean isScreens) {
        MyButton screenshot = new MyButton(ButtonType.IMAGE_BUTTON);
        if (isScreens) {
            screenshot.setName("Button.Screenshot");
            screenshot.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent arg0) {
                    showScreenShootBrowser(itemId);
                }});
            
        } else {
            screenshot.setName("Button.ScreenshotDisabled");
        }

        screenshot.setPreferredSize(new Dimension(29, 24));
        screenshot.setFont(linkFont);
        screenshot.setEnabled(miniAnthologyModel instanceof MiniAnthologyModel);
        
        return screenshot;
    }
    
    /**
     * Places a counter label in column 1, row 1 of the given panel, 132 pixels from the left.
     */
    protected void addCountDownloads(JPanel main, long downloads) {
	    
        JLabel countDownloads = new JLabel();
        countDownloads.setName("Label.GreyText");
        countDownloads.setFont(PTSansFont.BOLD.getFont(15));
        countDownloads.setIcon(new ImageIcon(FirstView.loadImage("")));
        countDownloads.setText("");

        main.add(countDownloads, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 132, 12, 0), 0, 0));
    }
	

	
	/**
	 * Star i is pressed when i < rating. A rating of 3.2 presses stars 0 to 3, which is four
	 * stars, and a rating of 0 presses none.
	 */
	protected void addContentRating(MyButton[] buttonStar, float rating) {
		for (int i = 0; i < buttonStar.length; i++) {
			buttonStar[i].getModel().setPressed(i < rating);
		}
	}
	
	/**
	 * Each star stores its zero-based index as Float data. Hovering star 2 passes 2.0 and presses
	 * stars 0 and 1. Leaving any star restores the model's rating, with null treated as 0.
	 */
	protected void addButtonStars(JPanel panelStars, final MyButton[] buttonStar) {
		for (int i = 0; i < buttonStar.length; i++) {
			Image loadImage = FirstView.loadImage("notActiveStar.png");
			buttonStar[i] = new MyButton(ButtonType.IMAGE_BUTTON, loadImage, null, null);
			buttonStar[i].setName("Button.Star");
		    Dimension dimensionButtonStar = new Dimension(loadImage.getWidth(null), loadImage.getHeight(null));
		    buttonStar[i].setPreferredSize(dimensionButtonStar);
		    buttonStar[i].setSize(dimensionButtonStar);
	    
		    buttonStar[i].setData(new Float(i));
			buttonStar[i].addMouseListener(new MouseAdapter() {
				public void mouseExited(MouseEvent starButtonEvent) {
					Float rating = miniAnthologyModel.getRating();
					addContentRating(buttonStar, rating == null? 0f : rating.floatValue());
				}
				
				public void mouseEntered(MouseEvent starButtonEvent) {
				    MyButton myButton = (MyButton) starButtonEvent.getComponent();
					float curentRating = (Float) myButton.getData();
					addContentRating(buttonStar, curentRating);
				}
				
				public void mouseClicked(MouseEvent starButtonEvent) {
				    // Only the left button votes; other clicks leave the hover display unchanged.
				    if (!SwingUtilities.isLeftMouseButton(starButtonEvent)) {
                        return;
                    }
					
	                MyButton myButton = (MyButton) starButtonEvent.getComponent();
					float curentRating = (Float) myButton.getData();
					addContentRating(buttonStar, curentRating);
					
					// The vote is the index plus one, so the first star sends 1 and the fifth
					// sends 5; the event source is the MouseAdapter itself.
					eventDispatcher.fireEvent(new VoteEvent(this, miniAnthologyModel, curentRating + 1));
				}
			});
			panelStars.add(buttonStar[i]);
		}
	}
	
	/**
	 * Builds the row of action buttons: download, play, subscribe and the "more" menu. Buttons
	 * whose creators return null are left out, and the three main ones are fixed at 80x30, or
	 * 100x30 for subscribe.
	 */
	protected JPanel addActionPanel() {
	    MyButton actionButton = null; 
	    MyButton playStreamButton = null; 
	    MyButton additionalButton = null;
	    MyButton subscribeButton = null;
	    
	    Dimension preferredSize = new Dimension(80, 30);
	    Dimension subscrSize = new Dimension(100, 30);
	    actionButton = createSaveButtons();
	    playStreamButton = createPlayButton();
	    
	    subscribeButton = createSubscribeButton(miniAnthologyModel.showSubscribedButton());
	    
	    additionalButton = createAdditionalButton(getAdditionalButtons());
	    
        JPanel actionPanelTop = new JPanel();
        actionPanelTop.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
        if (actionButton != null) {
            actionButton.setPreferredSize(preferredSize);
            actionButton.setSize(preferredSize);
            actionButton.setMaximumSize(preferredSize);
            actionButton.setMinimumSize(preferredSize);
            actionButton.setFont(buttonFont);
            actionPanelTop.add(actionButton);
        }
        
        if (playStreamButton != null) {
            playStreamButton.setPreferredSize(preferredSize);
            playStreamButton.setSize(preferredSize);
            playStreamButton.setMaximumSize(preferredSize);
            playStreamButton.setMinimumSize(preferredSize);
            playStreamButton.setFont(buttonFont);
            actionPanelTop.add(playStreamButton);
        }
        
        if (subscribeButton != null) {
            subscribeButton.setPreferredSize(subscrSize);
            subscribeButton.setSize(subscrSize);
            subscribeButton.setMaximumSize(subscrSize);
            subscribeButton.setMinimumSize(subscrSize);
            subscribeButton.setFont(buttonFont);
            actionPanelTop.add(subscribeButton);
        }
        
        if (additionalButton != null) {
            actionPanelTop.add(additionalButton);
        }
        
        return actionPanelTop;
	}
	
	/**
	 * A non-empty list makes the button open a ChoiceButtonDialog of those buttons at the mouse
	 * press. The dialog's own callbacks do nothing, so every action comes from the listeners on
	 * the listed buttons. An empty or null list gives a disabled-style button with no listener.
	 */
	protected MyButton createAdditionalButton(final List<JButton> valueSet) {
        final MyButton button = new MyButton(ButtonType.IMAGE_BUTTON);
        button.setPreferredSize(new Dimension(35, 30));
        button.setHorizontalTextPosition(MyButton.RIGHT);
        
        if (valueSet != null && valueSet.isEmpty() == false) {
            button.setName("Button.Additional");
            
            button.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    if (miniAnthologyModel instanceof MiniAnthologyModel) {
                        ChoiceButtonDialog dialog = new ChoiceButtonDialog(mainView, valueSet, e, new DialogListener() {
                            @Override
                            public void clickButton3() {
                            }
                            
                            @Override
                            public void clickButton2() {
                            }
                            
                            @Override
                            public void clickButton1() {
                            }

                        });
                        
                        dialog.setVisible(true);
                    }
                }
            });
        } else {
            button.setName("Button.AdditionalDisabled");
        }
        
        button.setEnabled(miniAnthologyModel instanceof MiniAnthologyModel);
        
        return button;
	}
	
	/**
	 * The "files" and "find in folder" entries appear only when exactly one download exists for
	 * this anthology; with none or several the list is empty.
	 */
	protected List<JButton> createCommonAdditionalButtons() {
	    List<JButton> valueSet = new LinkedList<JButton>();
	    
        List<DownloadInfo> downloadInfos = downloadsModel.getDownloadInfoByAnthologyId(miniAnthologyModel.getAnthologyId());
        if (downloadInfos.size() == 1) {
            DownloadInfo downloadInfo = downloadInfos.iterator().next();
            valueSet.add(createShowTorrentFiles(downloadInfo));
            valueSet.add(createFindInFolder(downloadInfo.getShareId()));
        }
        return valueSet;
	}
	
    /**
     * Order of the "more" menu: the download entries above, "find in collection" when any
     * preferred share is downloaded, then "create based on" every time. When exactly one preferred
     * share exists, either "save to" (not yet downloaded) or "record disc" plus "delete"
     * (downloaded) follows.
     */
    protected List<JButton> getAdditionalButtons() {
        List<JButton> valueSet = new LinkedList<JButton>();
        
        List<JButton> commonButtons = createCommonAdditionalButtons();
        valueSet.addAll(commonButtons);
        
        if (haveDownloads()) {
            valueSet.add(createFindInCollectionButton());
        }
        valueSet.add(createCopyButton());
        
        Collection<Item> shares = getShares();
        if (shares.size() == 1) {
            Long shareId = shares.iterator().next().getId();
            DownloadInfo downloadInfoByShareId = downloadsModel.getDownloadInfoByShareId(shareId);
            if (downloadInfoByShareId == null) {
                valueSet.add(createSaveAsButtons());
            } else {
                valueSet.add(createRecordDisc(downloadInfoByShareId));
                valueSet.add(createDeleteButton(shareId));
            }
        }
        
        return valueSet;
    }

    /**
     * Stops at the first preferred share that has download info; with no preferred shares it
     * returns false.
     */
    protected boolean haveDownloads() {
        Collection<Item> shares = getShares();
        
        boolean haveDownloads = false;
        for (Item item : shares) {
            if (downloadsModel.getDownloadInfoByShareId(item.getId()) != null) {
                haveDownloads = true;
                break;
            }
        }
        return haveDownloads;
    }
	
	/**
	 * The download button appears when the anthology is approved, when the platform runs in debug
	 * mode, or when the user is an administrator; otherwise null is returned and addActionPanel
	 * leaves it out. anthologyStatusId is unboxed for the comparison, so it must be set first.
	 */
	protected MyButton createSaveButtons() {
	    MyButton saveButton = new MyButton("");
		if(!(anthologyStatusId == ContentStatusEnum.APPROVED.ordinal()) && 
				!PlatformProvider.getCurrentPlatform().isDebug() && !model.isAdmin()){
			saveButton.setEnabled(false);
		} else {
		    
			setSaveButton(saveButton);			
		}
		
		if (saveButton.isEnabled()) {
            saveButton.setHorizontalTextPosition(MyButton.RIGHT);
            saveButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (miniAnthologyModel instanceof MiniAnthologyModel) {
                        // The share chooser lets the user pick which share of the item to
                        // download.
                        mainView.choseShareItem(catalogModel, miniAnthologyModel, "Скачать");
                    }
                }
            });
        } else {
            saveButton = null;
        }

		return saveButton;
	}

    private void setSaveButton(MyButton saveButton) {
        saveButton.setName("Button.GreenWithArrow");
        saveButton.setText("Скачать");
        saveButton.setEnabled(true);
    }

    /**
     * The "save to" click uses the first preferred share at click time, taken again from
     * getShares, and the event carries true as its last argument.
     */
    protected MyButton createSaveAsButtons() {
        MyButton saveAsButton = new MyButton("Скачать в...");
        
        saveAsButton.setName("Label.TagEditor");
        
        saveAsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (miniAnthologyModel instanceof MiniAnthologyModel) {
                    Collection<Item> shares = getShares();
                    Long shareId = shares.iterator().next().getId();
                    
                    eventDispatcher.fireEvent(new ClickedDownloadButtonEvent(this, Arrays.asList(shareId), true));
                }
            }
        });
        return saveAsButton;
    }
	
    /**
     * Opens the same item in the offline catalog view.
     */
    public JButton createFindInCollectionButton() {
        JButton findInCollection = new JButton("Найти в коллекции");
        findInCollection.setName("Label.TagEditor");
        findInCollection.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (miniAnthologyModel instanceof MiniAnthologyModel) {
                    eventDispatcher.fireEvent(new CatalogOpenContent(this, model.getOfflineCatalog(), miniAnthologyModel, MainMenuItem.OFFLINE_CATALOG));
                }
            }
        });
        
        findInCollection.setEnabled(miniAnthologyModel instanceof MiniAnthologyModel);
        
        return findInCollection;
    }
	
	/**
	 * Returns null for content types that are not playable and under the same status rule as the
	 * download button. contentType must be non-null, since isPlayable is called on it directly.
	 */
	public MyButton createPlayButton() {
		if(!contentType.isPlayable()) {
            return null;
        } else if(!(anthologyStatusId == ContentStatusEnum.APPROVED.ordinal()) && 
				!PlatformProvider.getCurrentPlatform().isDebug() && !model.isAdmin()){
			return null;
		}
		
		final MyButton playButton = new MyButton("");
		setPlayButton(playButton);
		playButton.setHorizontalTextPosition(MyButton.RIGHT);
		playButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The play button itself is the event source, with a null second argument.
				eventDispatcher.fireEvent(new PlayContentEvent(playButton, null, miniAnthologyModel));	
			}
		});
		return playButton;
	}

	private void setPlayButton(final MyButton playButton) {
		playButton.setText("Смотреть");
		playButton.setName("Button.BlueWatch");
	}

    /**
     * Opens the add-content dialog filled from the shown item, its content type and its anthology
     * id.
     */
    private JButton createCopyButton() {
        JButton copy = new JButton("Создать на основе");
        copy.setName("Label.TagEditor");
        copy.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (miniAnthologyModel instanceof MiniAnthologyModel) {
                    eventDispatcher.fireEvent(new ShowAddContentDialogEvent(ContentDescription.this, contentType, miniAnthologyModel, miniAnthologyModel
                            .getAnthologyId(), null, null, true));
                }
            }
        });
        return copy;
    }

    /**
     * The caption reflects the current subscription state. Without a login the click only shows a
     * warning; with one it opens the subscription dialog, passing the same state.
     */
    private MyButton createSubscribeButton(final boolean isSubscribed) {
        MyButton subscribe = new MyButton(isSubscribed ? "Подписка" : "Подписаться");
        subscribe.setName("Button.Red");
        subscribe.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (model.getLogin() == null) {
                    FirstView.createMessageDialog(mainView, "Предупреждение", "Авторизируйтесь, чтобы подписаться!");
                } else {
                    eventDispatcher.fireEvent(new OpenSubscriptionDialogEvent(this, catalogModel, miniAnthologyModel, isSubscribed, contentType));
                }
            }
        });

        return subscribe;
    }
	    
	/**
	 * The dialog is created once, 500x600 and centred on the primary screen. Each call loads the
	 * current item into it, makes it visible later on the event thread when it is not yet showing,
	 * and always fires RequestCommentsEvent so the comment list is fetched again.
	 */
	private void showCommentsDialog() {
	    if (commentsDialog == null) {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            int width = 500;
            int height = 600;
            commentsDialog = new CommentsDialog(mainView, width, height, miniAnthologyModel, eventDispatcher, commentsModel, PlatformProvider.getCurrentPlatform(), model);
            commentsDialog.setBounds((screenSize.width - width) / 2, (screenSize.height - height) / 2, width, height);

        }
	    if (commentsDialog.isShowing()) {
            commentsDialog.setContentInfo(miniAnthologyModel, model);
        } else {
            commentsDialog.setContentInfo(miniAnthologyModel, model);
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    commentsDialog.setVisible(true);
                }
            });
        }
        eventDispatcher.fireEvent(new RequestCommentsEvent(this, miniAnthologyModel));
	}
	
	/**
	 * Same pattern as the comments dialog: the shared browser always receives the current item and
	 * item id, and is made visible only when it is not already showing.
	 */
	protected void showScreenShootBrowser(Long itemId) {
        if (getScreenshootBrowser().isShowing()) {
            getScreenshootBrowser().setContentDetails(miniAnthologyModel, itemId);
        } else {
            getScreenshootBrowser().setContentDetails(miniAnthologyModel, itemId);
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    getScreenshootBrowser().setVisible(true);
                }
            });
        }
    }

	   
    public ScreenshootBrowser getScreenshootBrowser() {
        return screenshootBrowser;
    }
	
	
	/**
	 * Opens http and https links in the system browser and quietly ignores other schemes; syntax
	 * and I/O failures are logged as errors.
	 */
	private void openLink(String html) {
        if (Desktop.isDesktopSupported()) {
            try {
                URI uri = new URI(html);
                if (uri != null && isWebLink(uri)) {
                    Desktop.getDesktop().browse(uri);
                }
            } catch (IOException e) {
                log.error("Cannot open link", e);
                
            } catch (URISyntaxException e) {
                log.error("Cannot open link", e);
            }
        }
    }
	
	/**
	 * Prompt shown in the middle of the panel when the content list has entries but no item is
	 * selected.
	 */
	private void addFoundNothing() {
		String title = "Выберите раздачу";
        
		JLabel text = new JLabel(title);
        text.setIcon(new ImageIcon(FirstView.loadImage("arrow_to_right.png")));
        text.setHorizontalAlignment(SwingConstants.CENTER);
        text.setHorizontalTextPosition(SwingConstants.RIGHT);
        text.setVerticalTextPosition(SwingConstants.BOTTOM);

        Dimension dimension = new Dimension(250, 17);
        text.setPreferredSize(dimension);
        text.setSize(dimension);
        text.setFont(PTSansFont.REGULAR.getFont(14));
        
        add(text, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 20, 0), 0, 0));
	}
	
	
	
    /**
     * Message shown when no item is loaded and no details request is pending.
     */
    private void contentIsDeleted() {
      JLabel text = new JLabel("Раздача была удалена из каталога");
      text.setHorizontalAlignment(SwingConstants.CENTER);
      text.setHorizontalTextPosition(SwingConstants.RIGHT);
      text.setVerticalTextPosition(SwingConstants.BOTTOM);

      Dimension dimension = new Dimension(310, 17);
      text.setPreferredSize(dimension);
      text.setSize(dimension);
      text.setFont(PTSansFont.REGULAR.getFont(14));
      
      add(text, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 20, 0), 0, 0));
    }
	
	
	/**
	 * Computes a wrapped text height for a fixed width. Clearing the preferred size and setting a
	 * very tall size of the given width makes a text component work out its preferred height at
	 * that width; the preferred size is then pinned to that width and height. At width 400 the
	 * result is (400, wrapped height).
	 */
	public static void setFixedWidth(JComponent component, int width) {
        component.setPreferredSize(null);
        component.setSize(new Dimension(width, Short.MAX_VALUE));
        Dimension preferredSize = component.getPreferredSize();
        component.setPreferredSize(new Dimension(width, preferredSize.height));
    }
	
	
	   /**
	    * Replaces the details with a PIN form. A correct PIN sets allowed and calls update, so the
	    * next rebuild passes checkParentControl and shows the details.
	    */
	   private void showNeedPinCode() {
	    
	        int widthMainBoxPanel = scrollPane.getWidth() - 30;
	        
	        staticHeight = 100;
	            
	        JEditorPane textLabel = new JEditorPane();
	        textLabel.setContentType("text/html");

	        textLabel.setText("Раздача не соответствует настойкам родительского контроля. Для просмотра описания введите пин-код родительского контроля");
	        textLabel.setFont(buttonFont);

	        // The measured height is discarded; the fixed 300x50 preferred size set next decides
	        // the label's size.
	        getFixedWidth(textLabel, widthMainBoxPanel);
	        textLabel.setPreferredSize(new Dimension(300, 50));
	        textLabel.setMargin(new Insets(0, 0, 5, 0));
	        
	        
            JPanel panel = new JPanel();
            panel.setLayout(new GridBagLayout());
            
            textCode = new JPasswordField(13);
            textCode.setName("PasswordField.White");
            textCode.setFont(buttonFont);
            
            textCode.setText("");
            
            Dimension dimensionTextCode = new Dimension(230, 24);
            textCode.setPreferredSize(dimensionTextCode);
            textCode.setMinimumSize(dimensionTextCode);
            textCode.setSize(dimensionTextCode);
            
            JButton okButton = new JButton("Подтвердить");
            okButton.setName("Button.Green");
            okButton.setFont(buttonFont);
            
            Dimension dimensionOkButton = new Dimension(140, 24);
            okButton.setPreferredSize(dimensionOkButton);
            okButton.setMinimumSize(dimensionOkButton);
            okButton.setSize(dimensionOkButton);
            
            ActionListener actionListener = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent arg0) {
                    // An empty entry, an unset stored PIN or a mismatch clears the field and shows
                    // an error; only an exact match with a non-empty stored PIN unlocks the item.
                    String code = textCode.getText();
                    String pinCode = model.getParentalControlModel().getPinCode();
                    if ("".equals(code) || pinCode == null || "".equals(pinCode) || !pinCode.equals(code)) {
                        textCode.setText("");
                        FirstView.createMessageDialog(mainView, "Ошибка",  "Введен неправильный пин-код");
                    } else {
                        allowed = true;
                        update();
                    }
                }
            };
            
            okButton.addActionListener(actionListener);
            // Enter in the PIN field runs the same listener as the button.
            KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
            textCode.registerKeyboardAction(actionListener, stroke, JComponent.WHEN_FOCUSED);
            
            mainBoxPanel.removeAll();
            mainBoxPanel.setPreferredSize(new Dimension(300, 140));
            
            mainBoxPanel.setLayout(new GridBagLayout());
            mainBoxPanel.add(textLabel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0,
                    10, 0), 0, 0));
            mainBoxPanel.add(textCode, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,
                    0, 10, 0), 0, 0));
            
            mainBoxPanel.add(okButton, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.CENTER,
                    GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0, 0));
            
            mainBoxPanel.add(new Box.Filler(new Dimension(1, 1), new Dimension(200, 110), new Dimension(200,110)));
            
            add(mainBoxPanel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0,  1.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 0), 0, 0));

	    }
	   
    /**
     * Finds where screenshots live. The anthology's own SCREENSHOTS property wins first. Otherwise
     * shares are sorted newest approval time first and the first share with screenshots is used. A
     * value counts only if something remains after removing every "/", so "/" or "//" count as
     * empty. The found id is also stored in itemId; on a null result itemId keeps its previous
     * value.
     */
    protected Long getItemIdForScreens() {
        Item anthology = miniAnthologyModel.getAnthology();
        ItemProperty property = anthology.getProperty(ItemPropertyTypeEnum.SCREENSHOTS.getId());
        if (property != null) {
            String value = property.getValue();
            if (value != null && !value.replace("/", "").isEmpty()) {
                itemId = anthology.getId();
                return itemId;
            }
        }
        
        Collection<Item> sharesItems = miniAnthologyModel.getShares();
        List<Item> sortedShares = new ArrayList<Item>(sharesItems);
        Collections.sort(sortedShares, new Comparator<Item>() {
            @Override
            public int compare(Item o1, Item o2) {
                ItemProperty property1 = o1.getProperty(ItemPropertyTypeEnum.APPROVAL_TIME.getId());
                ItemProperty property2 = o2.getProperty(ItemPropertyTypeEnum.APPROVAL_TIME.getId());
                // Shares lacking an approval time on either side compare as equal, so their
                // relative order is left to the sort.
                if (property1 != null && property2 != null) {
                    Long value1 = property1.getLongValue();
                    Long value2 = property2.getLongValue();
                    if (value1 != null && value2 != null) {
                        return value2.compareTo(value1);
                    }
                }
                return 0;
            }
        });
        
        for (Item share : sortedShares) {
            ItemProperty property2 = share.getProperty(ItemPropertyTypeEnum.SCREENSHOTS.getId());
            if (property2 != null) {
                String value = property2.getValue();
                if (value != null && !value.replace("/", "").isEmpty()) {
                    itemId = share.getId();
                    return itemId;
                }
            }
        }

        return null;
    }
    
    /**
     * Opens the same item in the online catalog view; the button is enabled only while the catalog
     * is online.
     */
    protected JButton createFindInCatalogButton() {
        JButton findCatButton = new JButton("Найти в каталоге");
        findCatButton.setName("Label.TagEditor");
        findCatButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                eventDispatcher.fireEvent(new CatalogOpenContent(this, model.getOnlineCatalog(), miniAnthologyModel,
                        MainMenuItem.ONLINE_CATALOG));
            }
        });
        
        findCatButton.setEnabled(model.isCatalogOnline());
        
        return findCatButton;
    }
    
    /**
     * Shares of the item that match the catalog's preferred filters; the "more" menu and the "save
     * to" action work on this subset, not on all shares.
     */
    protected List<Item> getShares() {
        return miniAnthologyModel.getPreferredShares(catalogModel.getContentFilter().getPreferredFilters());
    }
    
    /**
     * Fires the event that shows the files of the single downloaded share.
     */
    private JButton createShowTorrentFiles(final DownloadInfo downloadInfo) {
        JButton actionButtonFiles = new JButton("Файлы");
        actionButtonFiles.setName("Label.TagEditor");
        actionButtonFiles.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                eventDispatcher.fireEvent(new EventBeforeDownloadRest(this, miniAnthologyModel, Arrays.asList(downloadInfo.getShareId())));
            }
        });
        
        return actionButtonFiles;
    }
    
    /**
     * Fires the event that opens the downloaded share's location, with a null second argument.
     */
    private JButton createFindInFolder(final Long shareId) {
        JButton button = new JButton("Найти в папке");
        button.setName("Label.TagEditor");
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                eventDispatcher.fireEvent(new OpenDownloadedContentEvent(this, shareId, null));
            }
        });
        
        return button;
    }
    
    /**
     * Fires the event that writes the single downloaded share to disc.
     */
    private JButton createRecordDisc(final DownloadInfo downloadInfo) {
        JButton actionButtonFiles = new JButton("Записать на диск");
        actionButtonFiles.setName("Label.TagEditor");
        actionButtonFiles.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                eventDispatcher.fireEvent(new AddContentToDiskEvent(this, miniAnthologyModel, Arrays.asList(downloadInfo.getShareId())));
            }
        });
        
        return actionButtonFiles;
    }
    
    /**
     * A fresh confirmation dialog is built and centred on the main window for each click. Its
     * first choice fires the delete event with false, its second with true and its third only
     * hides the dialog; all three hide it.
     */
    private JButton createDeleteButton(final Long shareId) {
        JButton delButton = new JButton("Удалить");
        delButton.setName("Label.TagEditor");
        delButton.addActionListener(new ActionListener() {
            private SimpleOptionDialog dialog;
            @Override
            public void actionPerformed(ActionEvent e) {
                int widthDialog = 390;
                int heightDialog = 155;
                Rectangle bounds = mainView.getBounds();
                dialog = new SimpleOptionDialog(mainView, "Удаление", "Вы уверены что хотите удалить файл из Коллекции?", widthDialog, heightDialog, "Вы уверены что хотите удалить файл из Коллекции?", "<html>Удалить из<br>коллекции</html>", "<html>Удалить из<br>компьютера</html>", TypeAnswerButton.CANCEL.getName(), new DialogListener() {
                    @Override
                    public void clickButton3() {
                        dialog.setVisible(false);
                    }
                    
                    @Override
                    public void clickButton2() {
                        eventDispatcher.fireEvent(new DeleteDownloadedContentEvent(this, miniAnthologyModel, Arrays.asList(shareId), true));
                        dialog.setVisible(false);
                    }

                    @Override
                    public void clickButton1() {
                        eventDispatcher.fireEvent(new DeleteDownloadedContentEvent(this, miniAnthologyModel, Arrays.asList(shareId), false));
                        dialog.setVisible(false);
                    }
                });
                dialog.setBounds(bounds.x + (bounds.width - widthDialog) /2, bounds.y + (bounds.height - heightDialog) /2, widthDialog, heightDialog);
                dialog.setVisible(true);
            }
        });
        
        return delButton;
    }
 	
    /**
     * Merges refresh requests. If one is already queued, the call returns. Otherwise a task runs
     * 30 ms later, posts the rebuild to the event thread, waits at most 50 ms for the scroll
     * restore to finish and then clears schedule under the same lock. Requests in between are
     * dropped, which is safe because the rebuild always reads the latest state from catalogModel.
     */
    private void updateTask() {
        synchronized (updateUIExecutor) {
            if (schedule != null) {
                return;
            }
            
            schedule = updateUIExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    try {
                        final CountDownLatch countDownLatch = new CountDownLatch(1);
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                // Scroll position and previous id are taken before the model is
                                // swapped, so that they describe what the user was looking at.
                                scrollPosition = scrollPane.getVerticalScrollBar().getValue();
                                
                                oldContentInfoId = miniAnthologyModel == null ? null : miniAnthologyModel.getAnthologyId();
                                miniAnthologyModel = catalogModel.getCurrentContentInfo();
                                // Forgets the PIN approval and scrolls to the top when there was
                                // no previous item or a different item is selected. When the new
                                // item is null while an old one existed, both are kept.
                                if (oldContentInfoId == null || (miniAnthologyModel != null && !oldContentInfoId.equals(miniAnthologyModel.getAnthologyId()))) {
                                    allowed = false;
                                    scrollPosition = 0;
                                    
                                }
                                
                                removeAll();
                                labels.clear();
                                
                                // Three outcomes. With an item and a non-empty list, the details
                                // or PIN form are built. With a list present but no item or an
                                // empty list, the "select an item" prompt appears and contentType
                                // is cleared. With no list, the panel stays blank.
                                if (miniAnthologyModel != null && catalogModel.getContentList() != null && !catalogModel.getContentList().isEmpty()) {
                                    checkParentControl();
                                } else if (catalogModel.getContentList() != null) {
                                    contentType = null;
                                    addFoundNothing();
                                } 
                                // Posted as a separate event-thread task so the scroll value is
                                // restored after the new components are laid out; this task also
                                // releases the latch.
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollPane.getVerticalScrollBar().setValue(scrollPosition);
                                        countDownLatch.countDown();
                                    }
                                });

                                ContentDescription.super.update();
                            }
                        });
                        
                        // Waits at most 50 ms and ignores the result, so a slow rebuild does not
                        // hold the scheduler thread; schedule is cleared afterwards either way,
                        // and any failure is only logged at debug level.
                        countDownLatch.await(50L, TimeUnit.MILLISECONDS);
                    } catch (Exception e) {
                        log.debug("Exception update content description", e);
                    }
                    
                    synchronized (updateUIExecutor) {
                        schedule = null;
                    }
                }
            }, 30L, TimeUnit.MILLISECONDS);
        }

    }
    
}
