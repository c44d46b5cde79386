/*
 * Builds a search dialog for anthology content: the user fills a row of field editors chosen by
 * content type and the dialog shows matching anthologies that come back through an event
 * dispatcher. The constructor lays out the window, initPanel creates the editors and registers the
 * dispatcher listeners, and selectContentType rebuilds the editors whenever the type changes. A
 * search runs from Enter in an editor or from the Find button. It collects the non-null tags into
 * RawData, shows the wait panel and fires SearchListAnthologyEvent. The FindListAnthologyEvent
 * listener may switch the content type, then calls drawAnthologies, which hides the wait panel.
 * The tagEditors list and the contentType field are the state shared by every step.
 */
package tv.tz.client.view;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import tv.tz.catalog.content.RawData;
import tv.tz.catalog.content.filter.AbstractInfoField;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.client.PlatformProvider;
import tv.tz.client.anthology.AbstractInfoFieldsFactory;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventViewListener;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.FindListAnthologyEvent;
import tv.tz.client.event.NewContentEvent;
import tv.tz.client.event.SearchListAnthologyEvent;
import tv.tz.client.event.ShowAddContentDialogEvent;
import tv.tz.client.model.Model;
import tv.tz.client.model.catalog.CatalogModel;
import tv.tz.client.view.filter.ContentTypeSelector;
import tv.tz.tools.AnthologyTools;
import tv.tz.util.Utils;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.data.Relationship;
import tv.tzf.anthology.type.ItemPropertyType;
import tv.tzf.anthology.type.RelationshipType;

public class FindAnthologyDialog extends AbstractDialog {
	private static final long serialVersionUID = 5797572623507832199L;
	/**
	 * The order of this list is the order in which fillSearchFields builds the property editors
	 * and in which makeRawData reads them.
	 */
	List<ItemPropertyTypeEnum> listType = Arrays.asList(new ItemPropertyTypeEnum[]{
				ItemPropertyTypeEnum.KINOPOISK_ID,
				ItemPropertyTypeEnum.NAME,
				ItemPropertyTypeEnum.YEAR,
				ItemPropertyTypeEnum.SEASON,
				ItemPropertyTypeEnum.MONTH,
	    });
	/**
	 * Relationship fields are appended after all property editors; these two are the only
	 * relationships offered for search.
	 */
	List<RelationshipTypeEnum> relationshipType = Arrays.asList(new RelationshipTypeEnum[]{
				RelationshipTypeEnum.PLATFORM,
				RelationshipTypeEnum.PERFORMER
	    });

	
	private JPanel panel;
	/**
	 * Filled by fillSearchFields in display order and read by makeRawData; it must be rebuilt
	 * whenever the content type changes, or stale editors would feed the next search.
	 */
	private List<TagEditor> tagEditors = new LinkedList<TagEditor>();	
	private EventDispatcher eventDispatcher;
	private JPanel boxContents;
	private ContentTypeEnum contentType;
	private ContentTypeSelector contentTypeSelector;
	private Model model;
	private JPanel boxTagEditors;
	private AbstractInfoFieldsFactory clientTypeModel;

	private JPanel buttonPanel;

	private JPanel buttonCreatePanel;

	private KeyListener keyListener;
	private CatalogModel catalogModel;

	private Window window;

	private WaitComponentWrapper waitComponentWrapper;

	public FindAnthologyDialog(Window parent, final AbstractInfoFieldsFactory clientTypeModel, 
			Model model, final ContentTypeEnum contentType, EventDispatcher dispatcher, CatalogModel catalogModel) {
		// Centring uses the size set here: on a 1920x1080 screen the 820x550 dialog gets
		// x=(1920-820)/2=550 and y=(1080-550)/2=265.
		super(parent, "Поиск контента для добавления раздачи", 820, 550, true,PlatformProvider.getCurrentPlatform());
		this.clientTypeModel = clientTypeModel;
		this.model = model;
		this.contentType = contentType;
		this.catalogModel = catalogModel;
		this.window = parent;
		this.eventDispatcher = dispatcher;		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int widthDialog = this.getWidth();
		int heightDialog = this.getHeight();
		setBounds((screenSize.width - widthDialog) / 2,
				(screenSize.height - heightDialog) / 2,
				widthDialog, heightDialog);
		
		// Shared by the search editors, so pressing Enter in any editor that has it runs the same
		// search as the Find button.
		keyListener = new KeyListener() {			
			@Override
			public void keyTyped(KeyEvent arg0) {}			
			@Override
			public void keyReleased(KeyEvent arg0) {}			
			@Override
			public void keyPressed(KeyEvent arg0) {
				if(arg0.getKeyCode() == KeyEvent.VK_ENTER) {
					doSearch();
				}				
			}
		};		
		
		panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		
	    JPanel mainPanel = new JPanel();
	    mainPanel.setLayout(new GridBagLayout());
	    setRestPanel(mainPanel);
		
	    JPanel rootPanel = new JPanel();
		rootPanel.setLayout(new GridBagLayout());
		waitComponentWrapper = new WaitComponentWrapper();
		// The root panel is wrapped so that the wrapper's wait panel can be shown over it while a
		// search is pending.
		waitComponentWrapper.warpComponent(rootPanel);
		mainPanel.add(waitComponentWrapper, new GridBagConstraints(0, 0, 1,
				1, 1.0, 1.0, GridBagConstraints.NORTH,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		
		contentTypeSelector = new ContentTypeSelector() {
			@Override
			protected void onContentTypeSelect(
					ContentTypeEnum contentTypeEnum) {
				selectContentType(contentTypeEnum);
			}
		};
		contentTypeSelector.init(null, false);
		
		JPanel panelMenu = new JPanel();
		Dimension dimensionResource = new Dimension(getWidth(), 35);
		panelMenu.setPreferredSize(dimensionResource);
		panelMenu.setSize(dimensionResource);
		panelMenu.setName("Panel.Submenu");
		panelMenu.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 2));
		panelMenu.add(contentTypeSelector);

		// A gridwidth of 0 is GridBagConstraints.REMAINDER, so the menu row and the field panel
		// below each span the full width.
		rootPanel.add(panelMenu, new GridBagConstraints(0, 0, 0, 1, 1.0, 0.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));

		rootPanel.add(panel, new GridBagConstraints(0, 1, 0, 1, 1.0, 1.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
				new Insets(5, 0, 5, 0), 0, 0));
	
	    // initPanel must run before selectContentType, because it creates boxTagEditors,
	    // boxContents and buttonPanel, which updatePanel and fillSearchFields use.
	    initPanel();	
	    
		// The close button only hides the dialog; the listeners added to the dispatcher stay
		// registered.
		getCloseButton().addActionListener(new ActionListener() {				
			@Override
			public void actionPerformed(ActionEvent arg0) {					
				FindAnthologyDialog.this.setVisible(false);
			}
		});
		
		// Syncs the selector with the starting type and rebuilds the editors once more through
		// updatePanel.
		this.selectContentType(contentType);
	    
	}

	private void doSearch() {
		RawData rawData = makeRawData();
		// When every editor yields a null tag, the field list is empty and no event is fired; the
		// old results are removed instead.
		if(!rawData.getFields().isEmpty()){
			waitComponentWrapper.getWaitPanel().setVisible(true);
			eventDispatcher.fireEvent(new SearchListAnthologyEvent(this,rawData));
		}else {
			clearSearch();
		}
	}	

	private void initPanel() {					
		boxTagEditors = new JPanel();
		boxTagEditors.setName("Panel.ContentElement");
		boxTagEditors.setLayout(new BoxLayout(boxTagEditors, BoxLayout.X_AXIS));
		panel.add(boxTagEditors, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
	            GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
	            new Insets(0, 10, 0, 10), 0, 0));
		
		
		// The handler uses mousePressed, so the search starts on the press rather than on a
		// completed click.
		JButton findButton = new JButton("Найти");
		findButton.setName("Button.Green");
		findButton.setFont(HelvFont.NORMAL.getFont(13));
		findButton.setPreferredSize(new Dimension(80, 24));
		findButton.addMouseListener(new MouseAdapter() {			
			public void mousePressed(MouseEvent e) {
				doSearch();
			}
		});		
		
		buttonPanel = new JPanel();
		buttonPanel.add(findButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
		    GridBagConstraints.NONE, new Insets(5,5, 0,5), 0, 0));			
		fillSearchFields();
		
		JPanel rest = new JPanel();
		rest.setLayout(new GridBagLayout());		
		JScrollPane scrollPane = new JScrollPane(rest ,
							      JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
							      JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);		
		scrollPane.getVerticalScrollBar().setName("ScrollBar.White");
		scrollPane.getVerticalScrollBar().setUnitIncrement(16);
		
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
			
		panel.add(scrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
		    GridBagConstraints.BOTH, new Insets(0, 1, 2, 1), 0, 0));
						
		
		boxContents = new JPanel();
		boxContents.setLayout(new GridBagLayout());
		
		rest.add(boxContents, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.2, GridBagConstraints.FIRST_LINE_START,
		    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		
		
		JButton createButton = new JButton("Добавить новый контент");
		createButton.setName("Button.Grey");
		createButton.setFont(HelvFont.NORMAL.getFont(14));
		createButton.setPreferredSize(new Dimension(200, 24));
		createButton.addMouseListener(new MouseAdapter() {			
			public void mousePressed(MouseEvent e) {
				RawData rawData = makeRawData();
				// Sends the current field values and content type with the request for the
				// add-content dialog, even when they are empty.
				eventDispatcher.fireEvent(new ShowAddContentDialogEvent(FindAnthologyDialog.this,contentType, null, null, null, rawData,
						true));
			}
		});
	    
		buttonCreatePanel = new JPanel();
		buttonCreatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10,10));
		buttonCreatePanel.add(createButton);
		
		// Each search result arrives here; if the first anthology's CONTENT_TYPE differs from the
		// current one, the editors are rebuilt for that type before the list is drawn.
		eventDispatcher.addListener(FindListAnthologyEvent.class, new AppEventViewListener() {
			
			@Override
			public void handleAppEvent(AppEvent appEvent) {
				FindListAnthologyEvent event = (FindListAnthologyEvent) appEvent;
				MiniAnthologyModel anthologyModel = event.getAnthologyModel();
				Collection<Item> anthologies = anthologyModel.getItems().getByType(ItemTypeEnum.ANTHOLOGY.getId());
				// A null collection returns before drawAnthologies, so the current results and the
				// wait panel are left unchanged.
				if(anthologies==null) return;
				
				if(!anthologies.isEmpty()){
					Item anthology = anthologies.iterator().next();
					ItemProperty property = anthology.getProperty(ItemPropertyTypeEnum.CONTENT_TYPE.getId());
					String value = property.getValue();
					try {
						// The stored value is taken as an ordinal: "2" selects
						// ContentTypeEnum.values()[2]. A value that is not numeric throws
						// NumberFormatException, which is swallowed, so the type stays as it is.
						ContentTypeEnum contentTypeEnum = ContentTypeEnum.values()[Integer.parseInt(value)];
						if(!contentTypeEnum.equals(contentType))
							selectContentType(contentTypeEnum);
					}catch (NumberFormatException e) {};
					
				}
				drawAnthologies(anthologyModel);
			}
		});
		
		// Any NewContentEvent on the shared dispatcher hides this dialog.
		eventDispatcher.addListener(NewContentEvent.class, new AppEventViewListener() {
			
			@Override
			public void handleAppEvent(AppEvent appEvent) {
				setVisible(false);				
			}
		});		
		
	}

	/**
	 * Only the result list is cleared; the values typed into the editors remain.
	 */
	protected void clearSearch() {
		boxContents.removeAll();
		validate();
		repaint();		
	}

	/**
	 * Each tag is normalised in place by modifyDictioriesField before it is added, so the editor's
	 * own tag object is changed as well.
	 */
	private RawData makeRawData() {
		RawData rawData = new RawData();
		List<AbstractInfoField> fields = new LinkedList<AbstractInfoField>();
		for (TagEditor tagEditor : tagEditors) {
			AbstractInfoField tag = tagEditor.getTag();
			if(tag!=null){
				modifyDictioriesField(tag);
				fields.add(tag);
			}
		}
		rawData.setContentType(contentType);
		rawData.setFields(fields);
		return rawData;
	}

	/**
	 * Fields are matched by their Russian display name. PERFORMER text such as "A,B" is split on
	 * commas into a value set and its single value is cleared. MONTH goes the other way: its
	 * selected set is joined with commas into one value.
	 */
	private void modifyDictioriesField(AbstractInfoField tag) {
		if(tag.getNameField().equals(RelationshipTypeEnum.PERFORMER.getNameRu())){
			List<String> valueSet = Utils.split(tag.getValue(), ",");
			tag.setValue(null);
			tag.setValueSet(valueSet);
		}else if(tag.getNameField().equals(ItemPropertyTypeEnum.MONTH.getNameRu())){
			String string = Utils.join(tag.getValueSet(), ",");
			tag.setValue(string);
			tag.setValueSet(null);
		}
		
	}

	/**
	 * Builds one editor per listed property and relationship that the factory defines for the
	 * current content type. Wide editors go straight into the horizontal box. Half- and
	 * third-width editors go into a flow row that is added last, together with the Find button.
	 */
	private void fillSearchFields() {
		tagEditors.clear();
		boxTagEditors.removeAll();
		
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
		calendar.setTime(new Date());
		// The current year is the upper bound for year editors; the lower bound depends on the
		// content type.
		int currentYear = calendar.get(Calendar.YEAR);

		JPanel secondPanel = new JPanel();
		secondPanel.setLayout(new GridBagLayout());
		JPanel preSecondPanel = new JPanel();
		preSecondPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));	
		
		for (ItemPropertyTypeEnum typeEnum : listType) {
			ItemPropertyType type = typeEnum.getType();
			AbstractInfoField typeFiled = clientTypeModel.getFieldByName(contentType,
					typeEnum.getType());
			TagEditor tagEditor = null;
			
			// TV shows get no Kinopoisk id editor; the loop skips it before any editor is built.
			if(contentType.equals(ContentTypeEnum.TV_SHOWS)){
				if(ItemPropertyTypeEnum.KINOPOISK_ID == typeEnum){
					continue;
				}
			}
			// NAME gets two editors. The first is added and registered right here. The second goes
			// through the shared steps below, where its title gets the suffix from the switch.
			if(ItemPropertyTypeEnum.NAME == typeEnum){
				tagEditor = new TagEditorWithLanguage(true, true, 0);
				tagEditor.addKeyListener(keyListener);
				tagEditor.init(typeFiled, null);
				((TagEditorWithLanguage) tagEditor).setChecking(false);
				boxTagEditors.add(tagEditor);
				tagEditor.makeNecessary(false);
				tagEditors.add(tagEditor);
				tagEditor = new TagEditorWithLanguage(false, true, 0);
				((TagEditorWithLanguage) tagEditor).setChecking(false);
			}else if(ItemPropertyTypeEnum.KINOPOISK_ID == typeEnum){
				tagEditor = new TagEditorNumber(7, true,false);
				Dimension preferredSize = new Dimension(135,45);				
				tagEditor.setPreferredSize(preferredSize);
				tagEditor.setSize(preferredSize);
				tagEditor.setMinimumSize(preferredSize);
				tagEditor.setMaximumSize(preferredSize);
			}else if(ItemPropertyTypeEnum.SEASON == typeEnum){
				tagEditor = new TagEditorNumber(2, true);
			}else if(AnthologyTools.LIST_YEAR.contains(typeEnum.getNameRu())){
				tagEditor = new TagEditorYear(AnthologyTools.getMinYearForYearFields(
						currentYear, contentType), currentYear, true);
			}else{
				tagEditor = new TagEditor();
			}
			// When the factory has no field for this property, the editor built above is dropped
			// and nothing is added.
			if (typeFiled == null)
				continue;

			tagEditor.addKeyListener(keyListener);
			// MONTH replaces the editor built above with a value-set editor over the month list,
			// bounded by the property type's minimum and maximum number.
			if(typeEnum.equals(ItemPropertyTypeEnum.MONTH)){
				tagEditor = new TagEditor(this, AnthologyTools
						.getMonthValueSet(), getBounds(), type
						.getMinNumber().intValue(), type.getMaxNumber().intValue(), false);
				tagEditor.init(typeFiled, null);
			}else{
				tagEditor.init(typeFiled, null);				
			}
			
			switch (typeEnum) {
			case NAME:
				tagEditor.changeTitle(tagEditor.getTitle() + " (англ.)");
				break;
			case KINOPOISK_ID:
				tagEditor.changeTitle("Id Кинопоиска");
				break;
			default:
				break;
			}

			// Half-width editors are 135 px wide and third-width ones 93 px, both placed in the
			// flow row; all other editors sit directly in the horizontal box.
			if(AnthologyTools.halfWidth.contains(typeFiled.getNameField())){
				tagEditor.setPreferredSize(new Dimension(135,45));
				preSecondPanel.add(tagEditor);
			}else if(AnthologyTools.thirdWidth.contains(typeFiled.getNameField())){
				tagEditor.setPreferredSize(new Dimension(93,45));
				preSecondPanel.add(tagEditor);
			}else{
				boxTagEditors.add(tagEditor);				
			}
				
			tagEditor.makeNecessary(false);
			tagEditors.add(tagEditor);			
		}
		TagEditor tagEditor;
		for (RelationshipTypeEnum rt : relationshipType) {
			RelationshipType type = rt.getType();
			AbstractInfoField typeFiled = clientTypeModel.getFieldByName(contentType,
					type);
			tagEditor = null;
			if(typeFiled == null) continue;
			
			List<String> valueSet = typeFiled.getValueSet();
			// A relationship with a non-empty dictionary gets a value-set editor. PERFORMER
			// without one gets a free-text editor, whose comma-separated text makeRawData later
			// splits.
			if( valueSet != null && valueSet.size() >0){
				tagEditor = new TagEditor(this, valueSet, getBounds(),
						typeFiled.getMinNumber(), 
						typeFiled.getMaxNumber(), true);
				tagEditor.init(typeFiled, null);				
			}else if(typeFiled.getNameField().equals(RelationshipTypeEnum.PERFORMER.getNameRu())){
				tagEditor = new TagEditor();
				tagEditor.init(typeFiled, null);
			}
			
			if(AnthologyTools.halfWidth.contains(typeFiled.getNameField())){
				tagEditor.setPreferredSize(new Dimension(135,45));
				preSecondPanel.add(tagEditor);
			}else if(AnthologyTools.thirdWidth.contains(typeFiled.getNameField())){
				tagEditor.setPreferredSize(new Dimension(93,45));
				preSecondPanel.add(tagEditor);
			}else{
				boxTagEditors.add(tagEditor);				
			}
			tagEditor.makeNecessary(false);
			tagEditors.add(tagEditor);
		}
		
		
		secondPanel.add(preSecondPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
		    GridBagConstraints.LINE_START, GridBagConstraints.LINE_END, new Insets(0, 0, 0, 0), 0, 0));
		secondPanel.add(buttonPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTHEAST,
				GridBagConstraints.LINE_END, new Insets(5, 5, 0, 5), 0, 0));
		// Added after every editor, so the flow row and the Find button end up at the right of the
		// box.
		boxTagEditors.add(secondPanel);
	}

	/**
	 * Removes the shown results, clears each editor in the list, then rebuilds every editor for
	 * the current content type.
	 */
	public void updatePanel() {
		boxContents.removeAll();
		for (TagEditor tagEditor : tagEditors) {
			tagEditor.clear();
		}
		fillSearchFields();
		validate();
		repaint();
	}

	protected void selectContentType(ContentTypeEnum contentTypeEnum) {
		this.contentType = contentTypeEnum;
		contentTypeSelector.update(contentTypeEnum, null);
		// Because the list is emptied first, the per-editor clear in updatePanel has nothing to
		// visit on this path; the old editors are simply replaced.
		tagEditors.clear();
		this.updatePanel();
		
	}

	/**
	 * Splits the result into one model per anthology and adds one element per row. The row counter
	 * also advances for null entries, so with three entries where the second is null, rows 0 and 2
	 * are filled and the create button goes to row 3. With a null model, no rows and no create
	 * button are added.
	 */
	protected void drawAnthologies(MiniAnthologyModel miniAnthologyModel) {
		boxContents.removeAll();
		int sizeList=0;
		if(miniAnthologyModel!=null){
			List<MiniAnthologyModel> splitByAnthologyList = miniAnthologyModel.splitByAnthologyList();
			int x=0;
			for (MiniAnthologyModel miniModel : splitByAnthologyList) {
				if(miniModel==null) {x++;continue;}
				Item item = miniModel.getAnthology();
				// Relationships of the items linked to this anthology by ANTOLOGY_TO_SHARE are
				// copied from the combined model into the per-anthology model, so each element
				// sees them.
				Collection<Item> items = miniAnthologyModel.getRelationships().getItems(RelationshipTypeEnum.ANTOLOGY_TO_SHARE.getType(), item);
				for (Iterator<Item> iterator = items.iterator(); iterator.hasNext();) {
					Item i =iterator.next();
					Collection<Relationship> relationships = miniAnthologyModel.getRelationships().getByItem(i.getId());
					for (Iterator<Relationship> iterator2 = relationships.iterator(); iterator2.hasNext();) {
						Relationship rel =iterator2.next();
						miniModel.getRelationships().add(rel);
					}
				}							
				// The width is reduced by 20 to match the 10 px left and right insets used for the
				// row.
				FindAnthologyElement element = new FindAnthologyElement(window,
						item, this.contentType, miniModel, getWidth()-20,
						eventDispatcher, 
						catalogModel);
				boxContents.add(
						element, new GridBagConstraints(0, x, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
								GridBagConstraints.HORIZONTAL, new Insets(5, 10, 1, 10), 0, 0));
				x++;				
			}
			sizeList=x;
			boxContents.add(
					buttonCreatePanel, new GridBagConstraints(0, sizeList, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.CENTER, new Insets(5, 10, 1, 10), 0, 0));
		}
		// The wait panel shown by doSearch is hidden here, whether or not any rows were drawn.
		waitComponentWrapper.getWaitPanel().setVisible(false);
		validate();
		repaint();
	}

	
}
