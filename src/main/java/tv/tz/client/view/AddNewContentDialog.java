/*
 * Swing dialog that gathers the metadata, content file and cover for a new upload and hands them
 * on as a NewContentEvent. Choosing a content type rebuilds a set of field editors from the field
 * factory and lays them out in fixed groups. The editors are kept in tagEditors, keyed by field
 * display name, and listeners on some of them then switch which other fields are required. The
 * cover can be dropped onto the cover button, picked by clicking it or picked with the cover
 * button in the file row; each way stores it straight into the one RawData the dialog owns.
 * copyTags and fillRawData prefill editors and need them built first. OK is enabled only while the
 * terms checkbox is ticked, and on success converts each value with prepareTagTypes, fires the
 * event and hides the dialog.
 */
package tv.tz.client.view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.ImageUtil;
import tv.tz.catalog.LocaleId;
import tv.tz.catalog.content.RawData;
import tv.tz.catalog.content.filter.AbstractInfoField;
import tv.tz.catalog.content.filter.AbstractTypeInterface;
import tv.tz.catalog.content.filter.TypesEnum;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.content.model.ImageTypeEnum;
import tv.tz.catalog.content.model.TypeConstants;
import tv.tz.catalog.model.ImageModel;
import tv.tz.client.MainView;
import tv.tz.client.Platform;
import tv.tz.client.PlatformProvider;
import tv.tz.client.anthology.AbstractInfoFieldsFactory;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.event.AddNewContentSelectFileEvent;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.NewContentEvent;
import tv.tz.client.event.RepaintAfterFileChooser;
import tv.tz.client.model.Model;
import tv.tz.client.model.UploadsInfo;
import tv.tz.client.view.filter.ContentTypeSelector;
import tv.tz.tools.AnthologyTools;
import tv.tz.util.AplicationContextHolder;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.helper.ImagesPropertyHelper;
import tv.tzf.anthology.model.RelationshipModel;
import tv.tzf.anthology.type.ItemPropertyType;
import tv.tzf.anthology.type.PropertyTypeEnum;
import tv.tzf.anthology.type.RelationshipTypeConstraint;

public class AddNewContentDialog extends AbstractDialog {

	/**
	 * Key of the replace-id editor in tagEditors. The same key heads orderFirst, so when that
	 * editor exists it is laid out first.
	 */
	private static final String SHARE_ID = "SHARE_ID";

	private static final long serialVersionUID = -6656825565301071598L;
	private static final Logger log = LoggerFactory.getLogger(AddNewContentDialog.class);

	/**
	 * Disabled, so it only shows the chosen file's name; the file itself is kept in the file
	 * field.
	 */
	private JTextField fileNameField = new JTextField();
	private JButton browseButtonFile;
	private JButton browsePictureFile;
	private JButton btnOk;
	private JButton btnCancel;

	/**
	 * The constructor assigns this from the application context as well, so it is set even when
	 * nothing injects it.
	 */
	@Inject
	private AbstractInfoFieldsFactory clientTypeModel;
	/**
	 * Field display name (or SHARE_ID) to editor for the current content type. It is cleared and
	 * refilled on every type change, and read by the OK handler, copyTags, fillRawData and the
	 * dependency listeners. A later field with the same display name replaces an earlier one.
	 */
	private Map<String, TagEditor> tagEditors = new HashMap<String, TagEditor>();
	private JScrollPane scrollPane;
	/**
	 * Null until the user picks something or setContentFile is called; OK refuses to submit while
	 * it is null.
	 */
	private File file;

	private MainView view;
	private Model model;
	/**
	 * The one upload description for this dialog's lifetime. Cover handlers write into it as soon
	 * as an image loads, and OK fills the rest before sending it.
	 */
	private RawData contentDetails;
	/**
	 * Gates the OK button through validation() on every state change.
	 */
	private JCheckBox license = new JCheckBox("Я осведомлен и принимаю условия");
	private ContentTypeEnum currentContentTypeEnum;
	private ContentTypeSelector contentTypeSelector;
	private JPanel editorsPanel;
	/**
	 * Recreated by every fillTagEditors call, so it always belongs to the current content type.
	 */
	private TagEditorScreenshots screenshoots;
	protected HelpDialog helpdialog;
	private JButton imageButton;

	private Image imageClose;
	private Image imageEmpty;
	/**
	 * Set on each paint of the cover button. mousePressed reads its size to locate the close icon,
	 * so that hit-test uses whatever was last painted.
	 */
	private Image image;
	/**
	 * True while the pointer is over the cover button; paint then draws the close icon in the
	 * cover's top right corner.
	 */
	private boolean overImage;
	/**
	 * Null until copyTags runs. The mouse handlers treat null as editable, while addMainPicture
	 * clears the copy-covers id only when it is explicitly true.
	 */
	private Boolean isEditable;
	/**
	 * Per content type, display names of fields that stay optional even though their minimum count
	 * is above zero; read by makeUnNecessaryFields.
	 */
	private Map<ContentTypeEnum, List<String>> unnecessaryItemPropertiesElements = new HashMap<ContentTypeEnum, List<String>>();;
	private TagEditor tagEditorCategory;
	private TagEditor tagEditor3DVideo;
	/**
	 * Set from outside. When it is present, cancel or close removes its download entry from the
	 * uploads model.
	 */
	private UploadsInfo uploadsInfo;
	/**
	 * Created only for admin or partner users; its text, when numeric, becomes the replace id on
	 * submit.
	 */
	private TagEditorCustom shareId;

	/**
	 * With a non-null miniAnthologyModel the type selector shows the given type, and selecting
	 * another type does not rebuild the editors. The main panel rows are: 0 type menu, 1 scrolling
	 * editors, 2 file and cover row, 3 terms line and buttons.
	 */
	public AddNewContentDialog(MainView pFrame, Platform platform, ContentTypeEnum contentType, final MiniAnthologyModel miniAnthologyModel) {
		super(pFrame, "Создание раздачи", 820, 680, true, platform);
		AbstractInfoFieldsFactory clientTypeModel = AplicationContextHolder.getBean(AbstractInfoFieldsFactory.class);
		Model pModel = AplicationContextHolder.getBean(Model.class);

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int width = getWidth();
		int height = getHeight();
		// Centres the dialog on the screen using the size passed to the superclass, e.g. a 1920
		// wide screen gives x = (1920 - 820) / 2 = 550.
		setBounds((screenSize.width - width) / 2, (screenSize.height - height) / 2, width, height);

		this.view = pFrame;
		this.model = pModel;

		this.currentContentTypeEnum = contentType;
		this.clientTypeModel = clientTypeModel;
		// Must run before selectContentType below, because makeUnNecessaryFields reads this map
		// while the editors are built.
		initUnnecessaryTagEditorsMap();

		final Font fontFile = PTSansFont.REGULAR.getFont(15);
		Font fontButtons = PTSansFont.REGULAR.getFont(14);
		Font fontLabel = PTSansFont.REGULAR.getFont(12);

		imageClose = FirstView.loadImage("closePicture.png");
		imageEmpty = FirstView.loadImage("nullPicture.png");

		contentDetails = new RawData();
		// May be null here; the OK handler sets the content type again from currentContentTypeEnum
		// before sending.
		contentDetails.setContentType(currentContentTypeEnum);

		contentTypeSelector = new ContentTypeSelector() {

			private static final long serialVersionUID = -6253432544666915105L;

			@Override
			protected void onContentTypeSelect(ContentTypeEnum contentTypeEnum) {
				// Rebuilding is only allowed for a fresh upload; when prefilling from an anthology
				// the editors must stay matched to that item's type.
				if (miniAnthologyModel == null) {
					AddNewContentDialog.this.selectContentType(contentTypeEnum);
				}
			}
		};
		if (miniAnthologyModel == null) {
			contentTypeSelector.init(null, false);
		} else {
			contentTypeSelector.init(currentContentTypeEnum);
		}
		Dimension dimensionResource = new Dimension(width, 28);
		JPanel panelMenu = new JPanel();
		panelMenu.setPreferredSize(dimensionResource);
		panelMenu.setSize(dimensionResource);
		panelMenu.setName("Panel.Submenu");
		panelMenu.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 2));
		panelMenu.add(contentTypeSelector);

		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		// A gridwidth of 0 is GridBagConstraints.REMAINDER, so the menu spans the whole first row.
		panel.add(panelMenu, new GridBagConstraints(0, 0, 0, 1, 1, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		// accepts a single dropped image file as the cover
		TransferHandler handler = new TransferHandler() {
			private static final long serialVersionUID = 7502746990271265328L;

			@Override
			public boolean canImport(TransferSupport support) {
				return true;
			}

			@Override
			public boolean importData(TransferSupport support) {
				// canImport always returns true, so this check never rejects; the real filtering
				// is the file count and the image load below.
				if (!canImport(support)) {
					return false;
				}
				Transferable t = support.getTransferable();
				try {
					@SuppressWarnings("unchecked")
					List<File> files = (List<File>) t.getTransferData(DataFlavor.javaFileListFlavor);
					// Only a single dropped file is accepted; dropping several returns false and
					// leaves the cover unchanged.
					if (files.size() > 1) {
						return false;
					}

					ImageModel[] imgBytes = null;
					try {
						// The load result is read the same way as in addMainPicture: null means an
						// unreadable format, an empty array means the image is smaller than the
						// cover size, otherwise it holds the small, large and original covers in
						// that order.
						imgBytes = ImageUtil.loadImage(files.get(0), true, ImageTypeEnum.COVER);
					} catch (final IOException e1) {
						log.info("", e1);
					} catch (final NullPointerException e1) {
						log.info("", e1);
					}
					if (imgBytes == null) {
						FirstView.createMessageDialog(AddNewContentDialog.this, "Ошибка", "Неправильный формат изображения!");
					} else if (imgBytes.length == 0) {
						FirstView.createMessageDialog(AddNewContentDialog.this, "Ошибка", "Изображение должно иметь размеры, не меньше чем " + ImageTypeEnum.COVER.getWidth() + " по ширине на "
								+ ImageTypeEnum.COVER.getHeight() + " по высоте!");
					} else {
						contentDetails.setSmallCover(imgBytes[0]);
						contentDetails.setLargeCover(imgBytes[1]);
						contentDetails.setOrigCover(imgBytes[2]);
						overImage = false;
						imageButton.repaint();
					}

					// Returns true even when the image was rejected, since the drop itself was
					// handled and the message already shown.
					return true;
				} catch (UnsupportedFlavorException e) {
					// A drop that is not a file list (for example plain text) fails here and is
					// refused without a message.
					return false;
				} catch (IOException e) {
					return false;
				}

			}

		};

		imageButton = new JButton() {
			// Rebuilds the drawn image from the small cover on every paint, so covers set through
			// contentDetails show up after any repaint. When there is no cover the placeholder
			// image is drawn instead.
			public void paint(final Graphics g) {
				final ImageModel smallCover = contentDetails.getSmallCover();
				image = null;
				if (smallCover != null && smallCover.getImgByte() != null) {
					image = new ImageIcon(smallCover.getImgByte()).getImage();
				} else {
					image = imageEmpty;
				}
				g.setColor(new Color(16250871));
				g.fillRect(0, 0, getWidth(), getHeight());
				final int widthImage = image.getWidth(null);
				final int heightImage = image.getHeight(null);
				// Centres the image, e.g. a 200 wide button and a 150 wide image give x = 25.
				final int x = (getWidth() - widthImage) / 2;
				final int y = (getHeight() - heightImage) / 2;
				g.drawImage(image, x, y, widthImage, heightImage, null);
				// The close icon is only drawn when a cover exists, even while hovering.
				if (overImage && smallCover != null) {
					g.drawImage(imageClose, x + widthImage - imageClose.getWidth(null), y, imageClose.getWidth(null), imageClose.getHeight(null), null);
				}
			}
		};
		// The button is sized to the small cover dimensions, so a loaded small cover fills it
		// exactly.
		final Dimension dimensionImage = new Dimension(ImageTypeEnum.COVER.getSmallWidth(), ImageTypeEnum.COVER.getSmallHeight());
		imageButton.setPreferredSize(dimensionImage);
		imageButton.setMinimumSize(dimensionImage);
		imageButton.setSize(dimensionImage);
		imageButton.setTransferHandler(handler);
		// repaint() in these handlers resolves to the dialog's repaint, which also repaints the
		// cover button.
		imageButton.addMouseListener(new MouseAdapter() {

			public void mouseEntered(final MouseEvent e) {
				// Hover effects and clicks are ignored once copyTags has set the dialog to
				// non-editable.
				if (isEditable == null || isEditable.equals(Boolean.TRUE)) {
					overImage = true;
					repaint();
				}

			}

			public void mouseExited(final MouseEvent e) {
				if (isEditable == null || isEditable.equals(Boolean.TRUE)) {
					overImage = false;
					repaint();
				}

			}

			public void mousePressed(final MouseEvent e) {
				if (isEditable == null || isEditable.equals(Boolean.TRUE)) {
					final int x = e.getX();
					final int y = e.getY();
					final int widthClose = imageClose.getWidth(null);
					final int heightClose = imageClose.getHeight(null);
					// Right edge of the centred image: with a 200 wide button and a 150 wide
					// image, (200 + 150) / 2 = 175, which is 25 + 150. With a 20 by 20 close icon
					// the hit box is x from 155 to 175 and y from the image top to top + 20.
					final int lastWidthPoint = (imageButton.getWidth() + image.getWidth(null)) / 2;
					final int startHeightPoint = (imageButton.getHeight() - image.getHeight(null)) / 2;
					// a click on the close icon in the top right corner of the cover removes it
					if (x >= lastWidthPoint - widthClose && x <= lastWidthPoint && y >= startHeightPoint && y <= startHeightPoint + heightClose) {
						contentDetails.setSmallCover(null);
						contentDetails.setLargeCover(null);
						contentDetails.setOrigCover(null);
						repaint();
					} else {
						// A click anywhere else opens the cover file chooser; with no cover
						// loaded, a click in the corner area only sets the already empty covers to
						// null again.
						addMainPicture();
					}
				}
			}
		});

		// Holds the editors for the current type; fillTagEditors clears and refills it.
		editorsPanel = new JPanel();
		scrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER) {

			// Draws two one-pixel lines along the bottom edge after the normal painting, so they
			// sit on top of the viewport.
			public void paint(Graphics g) {
				super.paint(g);
				int heightScroll = scrollPane.getHeight();
				int widthScroll = scrollPane.getWidth();

				g.setColor(new Color(0xB3B3B3));
				g.drawLine(0, heightScroll - 2, widthScroll, heightScroll - 2);

				g.setColor(new Color(0xEFEFEF));
				g.drawLine(0, heightScroll - 1, widthScroll, heightScroll - 1);

			}
		};
		scrollPane.getVerticalScrollBar().setName("ScrollBar.White");
		scrollPane.setViewportView(editorsPanel);
		// Scrolls 16 pixels per wheel or arrow step instead of the much smaller default.
		scrollPane.getVerticalScrollBar().setUnitIncrement(16);
		// The large weights make this row take all extra vertical space when the dialog is
		// resized.
		panel.add(scrollPane, new GridBagConstraints(0, 1, 2, 1, 10, 10, GridBagConstraints.NORTH,
				GridBagConstraints.BOTH, new Insets(0, 1, 10, 1), 0, 0));

		// Must come after imageButton, editorsPanel and scrollPane exist, because fillTagEditors
		// places the cover button and gives scrollPane to some editors. A null type falls back to
		// OTHER.
		selectContentType(contentType == null ? ContentTypeEnum.OTHER : contentType);

		final Dimension textDimension = new Dimension(362, 24);

		JPanel panelForBrowseButton = new JPanel();
		panelForBrowseButton.setLayout(new GridBagLayout());
		browseButtonFile = new JButton("Выбрать файл");
		browseButtonFile.setName("Button.Black");
		browseButtonFile.setFont(fontButtons);
		panelForBrowseButton.add(browseButtonFile, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));

		fileNameField.setName("TextField.FileName");
		fileNameField.setPreferredSize(textDimension);
		fileNameField.setMinimumSize(textDimension);
		fileNameField.setSize(textDimension);
		fileNameField.setFont(fontFile);
		fileNameField.setEnabled(false);
		panelForBrowseButton.add(fileNameField, new GridBagConstraints(1, 0, 0, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));

		browseButtonFile.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The shared chooser allows directories too, so a whole folder can be chosen as
				// the content. Its last directory is stored in the model and reused next time.
				JFileChooser jFileChooser = FileChooser.getInstance();
				jFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				jFileChooser.setCurrentDirectory(new File(model.getFileDirectory()));
				int returnVal = jFileChooser.showOpenDialog(AddNewContentDialog.this);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					model.setFileDirectory(jFileChooser.getCurrentDirectory().getAbsolutePath());
					setContentFile(jFileChooser.getSelectedFile());
					// Clears the selection so the shared chooser does not preselect this file the
					// next time it opens.
					jFileChooser.setSelectedFile(new File(""));
					EventDispatcher eventDispatcher = AplicationContextHolder.getBean(EventDispatcher.class);
					// Here this is the listener, not the dialog, so the listener is the event
					// source for both events.
					eventDispatcher.fireEvent(new AddNewContentSelectFileEvent(this));
				}
				// Fired whether the chooser was approved or cancelled.
				view.getEventDispatcher().fireEvent(new RepaintAfterFileChooser(this));
			}
		});

		browsePictureFile = new JButton("Обложка");
		browsePictureFile.setName("Button.Black");
		browsePictureFile.setFont(fontButtons);
		Dimension mainButtomDimension = new Dimension(105, 24);
		browsePictureFile.setPreferredSize(mainButtomDimension);
		browsePictureFile.setMinimumSize(mainButtomDimension);
		browsePictureFile.setSize(mainButtomDimension);
		browsePictureFile.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				addMainPicture();
			}
		});

		panelForBrowseButton.add(browsePictureFile, new GridBagConstraints(2, 0, 1, 1, 0.2, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 15), 0, 0));

		final JLabel noticeWorning = new JLabel("Поля со звездочкой обязательны для заполнения");
		noticeWorning.setFont(fontLabel);
		noticeWorning.setIcon(new ImageIcon(FirstView.loadImage("necessaryField.png")));
		noticeWorning.setVerticalTextPosition(SwingConstants.CENTER);
		noticeWorning.setHorizontalTextPosition(SwingConstants.RIGHT);

		panelForBrowseButton.add(noticeWorning,
				new GridBagConstraints(0, 1, 3, 1, 0.2, 1.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(2, 5, 0, 15), 0, 0));
		panel.add(panelForBrowseButton,
				new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 5, 5), 0, 0));

		JPanel panelForCheckBox = new JPanel();
		Dimension dimensionPanelCheckBox = new Dimension(375, 35);
		panelForCheckBox.setPreferredSize(dimensionPanelCheckBox);
		panelForCheckBox.setMinimumSize(dimensionPanelCheckBox);
		panelForCheckBox.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));
		license.setFont(fontLabel);
		license.setVerticalAlignment(SwingConstants.CENTER);
		panelForCheckBox.add(license);

		// Every tick or untick re-evaluates whether OK may be pressed.
		license.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent arg0) {
				validation();
			}
		});

		// link for open agree dialog
		MyLink agreement = new MyLink(null, "Пользовательского соглашения");
		// Each press builds a new help dialog opened on the agreement page.
		agreement.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent arg0) {
				createHelpDialog(HelpButtons.AGREEMENT);
			}
		});

		agreement.setVerticalAlignment(SwingConstants.BOTTOM);
		agreement.setFont(fontLabel);
		panelForCheckBox.add(agreement);

		JLabel jLabel = new JLabel("и");
		jLabel.setFont(fontLabel);
		jLabel.setName("Label.TagEditor");
		jLabel.setVerticalAlignment(SwingConstants.BOTTOM);
		panelForCheckBox.add(jLabel);

		// link for open rules dialog
		MyLink rules = new MyLink(null, "Правил использования FUTURON");
		rules.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent arg0) {
				createHelpDialog(HelpButtons.RULES);
			}
		});
		rules.setVerticalAlignment(SwingConstants.BOTTOM);
		rules.setFont(fontLabel);

		panelForCheckBox.add(rules);

		panel.add(panelForCheckBox,
				new GridBagConstraints(0, 3, 1, 1, 0.0, 0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(0, 10, 15, 10), 0, 0));



		// Shares grid row 3 with the terms panel and is anchored south-east, so the buttons sit to
		// the right of the checkbox line.
		JPanel panelButtons = new JPanel();
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.insets = new Insets(10, 0, 10, 5);
		gbc_panel.anchor = GridBagConstraints.SOUTHEAST;
		gbc_panel.gridwidth = 2;
		gbc_panel.gridx = 0;
		gbc_panel.gridy = 3;
		panel.add(panelButtons, gbc_panel);
		GridBagLayout gbl_panel = new GridBagLayout();

		panelButtons.setLayout(gbl_panel);

		btnOk = new JButton("Готово");
		btnOk.setName("Button.Green");
		btnOk.setFont(fontButtons);
		btnOk.setPreferredSize(mainButtomDimension);
		btnOk.setMinimumSize(mainButtomDimension);
		btnOk.setSize(mainButtomDimension);
		GridBagConstraints gbc_btnOk = new GridBagConstraints();
		gbc_btnOk.insets = new Insets(5, 0, 5, 5);
		gbc_btnOk.gridx = 0;
		gbc_btnOk.gridy = 0;
		panelButtons.add(btnOk, gbc_btnOk);

		btnOk.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Iterates a HashMap, so tags are collected in no fixed order and not in layout
				// order. The custom replace-id editor is skipped here and handled separately
				// below.
				Collection<TagEditor> values = tagEditors.values();
				List<AbstractInfoField> tags = new LinkedList<AbstractInfoField>();
				// In debug mode the mistake and required-field checks are skipped; values are
				// still converted, and an unparsable episode list still blocks submission.
				if (PlatformProvider.getCurrentPlatform().isDebug()) {
					for (TagEditor tagEditor : values) {
						if (tagEditor instanceof TagEditorCustom) {
							continue;
						}
						AbstractInfoField tag = tagEditor.getTag();
						if (tag != null) {
							processOrderEpisodes(tags, tagEditor);
							if (!prepareTagTypes(tagEditor, tag)) {
								return;
							}
							tags.add(tag);
						}
					}
				} else {
					for (TagEditor tagEditor : values) {
						if (tagEditor instanceof TagEditorCustom) {
							continue;
						}
						// Runs before the checks, so a bound episode order is collected even for
						// an editor that then fails; that is harmless because a failed check
						// returns and drops the list.
						processOrderEpisodes(tags, tagEditor);
						AbstractInfoField tag = tagEditor.getTag();
						boolean visible = tagEditor.isVisible();
						// Hidden editors are exempt from these checks, but a value they hold is
						// still sent.
						if (tagEditor.isMistake() && visible) {
							FirstView.createMessageDialog(AddNewContentDialog.this, "Ошибка", "Не все поля заполнены правильно.");
							return;
						}
						if (tag == null && tagEditor.isNecessary() && visible) {
							FirstView.createMessageDialog(AddNewContentDialog.this, "Ошибка", "Не все обязательные поля заполнены.");
							return;
						}
						if (tag != null) {
							if (!prepareTagTypes(tagEditor, tag)) {
								return;
							}
							tags.add(tag);
						}
					}
				}
				// Fails only when the screenshots editor reports itself as required and holds no
				// images; for music and audiobooks it is never placed on the panel but is still
				// checked here.
				if (!screenshoots.isContainsImages() && screenshoots.isNecessarily()) {
					FirstView.createMessageDialog(AddNewContentDialog.this, "Ошибка", "Не заполнены скриншоты.");
					return;
				}
				if (screenshoots.isMistake()) {
					FirstView.createMessageDialog(AddNewContentDialog.this, "Ошибка", "Неправильный формат скриншотов.");
					return;
				}
				if (file == null) {
					FirstView.createMessageDialog(AddNewContentDialog.this, "Ошибка", "Не выбран файл.");
					return;
				}

				// A non-numeric replace id is only logged, and the upload goes ahead without one.
				if (shareId != null && !shareId.getValue().isEmpty()) {
					try {
						contentDetails.setReplaceId(Long.valueOf(shareId.getValue()));
					} catch (NumberFormatException e1) {
						log.debug("exception parsing replaced id", e1);
					}
				}

				// The RawData is filled only after every check has passed, so a rejected attempt
				// leaves the fields from any earlier attempt in place.
				contentDetails.setFields(tags);
				contentDetails.setContentType(currentContentTypeEnum);
				contentDetails.setFile(file);
				contentDetails.setScreenshoots(screenshoots.getScreenshoots());
				NewContentEvent newContentEvent = new NewContentEvent(AddNewContentDialog.this, contentDetails);
				view.getEventDispatcher().fireEvent(newContentEvent);
				// The dialog is hidden, not disposed, so its state stays until the caller discards
				// it.
				setVisible(false);
			}

			// When the episodes editor has a bound value, it becomes an extra ORDER_OF_EPISODES
			// field added just before that editor's own tag.
			private void processOrderEpisodes(List<AbstractInfoField> tags, TagEditor tagEditor) {
				if (tagEditor instanceof TagEditorEpisodes) {
					String bindValue = ((TagEditorEpisodes) tagEditor).getBindValue();
					if (bindValue != null) {
						ItemPropertyTypeEnum type = ItemPropertyTypeEnum.ORDER_OF_EPISODES;
						AbstractInfoField tag = new AbstractInfoField(type.getId(), TypesEnum.ITEM_TYPE, type.getNameRu(), type.getType());
						tag.setValue(bindValue);
						tags.add(tag);
					}
				}
			}
		});

		btnCancel = new JButton("Отмена");
		btnCancel.setName("Button.Black");
		btnCancel.setFont(fontButtons);
		btnCancel.setPreferredSize(mainButtomDimension);
		btnCancel.setMinimumSize(mainButtomDimension);
		btnCancel.setSize(mainButtomDimension);
		GridBagConstraints gbc_btnCancel = new GridBagConstraints();
		gbc_btnCancel.insets = new Insets(0, 5, 0, 15);
		gbc_btnCancel.gridx = 1;
		gbc_btnCancel.gridy = 0;
		panelButtons.add(btnCancel, gbc_btnCancel);

		// Shared by the cancel button and the window close button. The upload entry is removed
		// once and the reference is then cleared, so a second press does not remove it again.
		ActionListener actionListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (uploadsInfo != null) {
					model.getUploadsModel().removeDownloadInfo(uploadsInfo.getDownloadInfo().getId());
					uploadsInfo = null;
				}
				setVisible(false);
			}
		};
		btnCancel.addActionListener(actionListener);

		// The checkbox starts unticked, so OK starts disabled.
		validation();

		setRestPanel(panel);
		getCloseButton().addActionListener(actionListener);

	}

	/**
	 * Expands a comma-separated episode list into single numbers, e.g. "1, 3, 5-7" gives
	 * "1,3,5,6,7". An empty result tells prepareTagTypes to reject the input: for example an empty
	 * string, any part that is neither a number nor a range, or only ranges that add nothing.
	 */
	private String parseSeriesRange(String value) {
		String res = "";
		String[] split = value.split(",");
		for (String str : split) {
			str = str.trim();
			boolean parsed = false;
			Integer startSeries = null;
			Integer endSeries = null;
			// Matches a range such as "3-7" or "3 - 7" over the whole part, since the pattern is
			// anchored at both ends; the bounds are then split at the hyphen.
			Matcher m = tryParse("^(\\d)+\\s*\\-\\s*(\\d)+$", str);
			if (m != null) {
				String[] split2 = str.split("-");
				startSeries = parseInt(split2[0].trim());
				endSeries = parseInt(split2[1].trim());
				parsed = true;
			}
			// A range string such as "3-7" fails this parse and keeps the bounds found above; a
			// plain number sets only the start.
			Integer number = parseInt(str);
			if (number != null) {
				startSeries = number;
				parsed = true;
			}
			// One bad part empties the whole result, e.g. "1,x" gives "" rather than "1".
			if (!parsed) {
				res = "";
				break;
			} else {
				if (startSeries != null && endSeries != null) {
					// A range whose end is below its start, or whose end is 0, adds nothing: "7-3"
					// contributes no numbers, but the other parts are still kept.
					if (startSeries >= 0 && endSeries > 0) {
						for (int seriesNumber = startSeries; seriesNumber <= endSeries; seriesNumber++) {
							if (!res.isEmpty()) {
								res += ",";
							}
							res += seriesNumber;
						}
					}
				} else if (startSeries != null && endSeries == null) {
					if (!res.isEmpty()) {
						res += ",";
					}
					res += String.valueOf(startSeries);
				}
			}
		}
		return res;
	}

	/**
	 * Null for anything Integer.parseInt rejects, including numbers outside the int range.
	 */
	private Integer parseInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Compiles the pattern on every call and returns the matcher only when find succeeds,
	 * otherwise null.
	 */
	private Matcher tryParse(String patern, String value) {
		Pattern p = Pattern.compile(patern);
		Matcher m = p.matcher(value);
		if (m.find()) {
			return m;
		}
		return null;
	}

	/**
	 * Returns the value unchanged; an overridable hook for subclasses.
	 */
	protected String createLink(String customValue) {
		return customValue;
	}

	/**
	 * Builds a new 640 by 690 help dialog on each call, centred on the screen and opened on the
	 * page for the given type. Its first button hides it and drops the reference.
	 */
	protected void createHelpDialog(HelpButtons type) {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int widthHelp = 640;
		int heightHelp = 690;
		helpdialog = new HelpDialog(view, widthHelp, heightHelp, view.getEventDispatcher(), PlatformProvider.getCurrentPlatform(), new DialogListener() {
			@Override
			public void clickButton3() {
			}

			@Override
			public void clickButton2() {
			}

			@Override
			public void clickButton1() {
				helpdialog.setVisible(false);
				helpdialog = null;
			}
		}, model);
		helpdialog.setBounds((screenSize.width - widthHelp) / 2, (screenSize.height - heightHelp) / 2, widthHelp, heightHelp);
		helpdialog.selectType(type);
		helpdialog.setVisible(true);
	}

	/**
	 * Clearing tagEditors first keeps the previous type's editors from being submitted;
	 * fillTagEditors adds the replace-id editor again. The scroll position is reset so the new
	 * form opens at the top.
	 */
	protected void selectContentType(ContentTypeEnum contentTypeEnum) {
		currentContentTypeEnum = contentTypeEnum;
		contentTypeSelector.update(contentTypeEnum, null);
		tagEditors.clear();
		scrollPane.getVerticalScrollBar().setValue(0);
		fillTagEditors(editorsPanel);
	}

	/**
	 * Builds one editor per field of the current type, anthology-level fields first and then
	 * share-level ones, after dropping hidden fields. The editor class is chosen by the field's
	 * display name or by its value set. The editors are then placed in fixed groups through
	 * orderTags, which removes each name it handles from tagForPanel, so only unlisted editors
	 * remain for the final loop.
	 */
	private void fillTagEditors(JPanel panel) {
		GridBagLayout gridBagLayout = new GridBagLayout();
		panel.setLayout(gridBagLayout);
		panel.removeAll();
		List<AbstractInfoField> treeSetAnthology = clientTypeModel.getContentFieldsByItemType(currentContentTypeEnum, Arrays.asList(ItemTypeEnum.ANTHOLOGY.getId()));
		List<AbstractInfoField> treeSetShare = clientTypeModel.getContentFieldsByItemType(currentContentTypeEnum, Arrays.asList(ItemTypeEnum.SHARE.getId()));
		ArrayList<AbstractInfoField> tagTypes = new ArrayList<AbstractInfoField>();
		Map<String, TagEditor> tagForPanel = new HashMap<String, TagEditor>();
		if (treeSetAnthology != null) {
			tagTypes.addAll(treeSetAnthology);
		}
		if (treeSetShare != null) {
			tagTypes.addAll(treeSetShare);
		}
		// The current year sets the upper bound of year editors; the lower bound comes from
		// AnthologyTools for the content type.
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
		calendar.setTime(new Date());

		int currentYear = calendar.get(Calendar.YEAR);
		// Only admins and partners get the replace-id editor; for others shareId stays as it is
		// and no such editor is built.
		if (model.isAdmin() || model.isPartner()) {
			shareId = new TagEditorCustom(0, true);
			shareId.changeTitle("Эта раздача заменит раздачу с указанным номером");
			tagEditors.put(SHARE_ID, shareId);
			tagForPanel.put(SHARE_ID, shareId);
		}
		for (AbstractInfoField tagType : tagTypes) {
			String nameType = tagType.getNameField();
			// Since && binds tighter than ||, this skips the month field for movies and games and
			// the YouTube id field for music.
			if ((ItemPropertyTypeEnum.MONTH.getNameRu().equals(nameType)) && (ContentTypeEnum.MOVIES == currentContentTypeEnum || ContentTypeEnum.GAMES == currentContentTypeEnum)
					|| (ItemPropertyTypeEnum.YOUTUBE_ID.getNameRu().equals(nameType)) && currentContentTypeEnum == ContentTypeEnum.MUSIC) {
				continue;
			} else {
				AbstractTypeInterface propertyType = tagType.getPropertyType();
				// For admins and partners the show-on-web field only logs here and skips the
				// invisibility lists, so it always gets an editor.
				if (nameType.equals(ItemPropertyTypeEnum.SHOW_ON_WEB.getNameRu()) && (model.isAdmin() || model.isPartner())) {
					log.debug("add show on web property");
				} else {
					if (propertyType instanceof ItemPropertyType) {
						if (AnthologyTools.UNVISIBLE_PROPERTIES.contains(nameType)) {
							continue;
						}
					} else {
						if (AnthologyTools.UNVISIBLE_RELATIONSHIPS.contains(nameType)) {
							continue;
						}
					}
				}
			}

			TagEditor tagEditor = null;

			boolean personOrOrganization = AnthologyTools.isPersonOrOrganisation(tagType);
			List<String> valueSet = tagType.getValueSet();
			// Boolean properties get the fixed yes/no value set, so they are edited as a choice.
			if ((tagType.getPropertyType()) instanceof ItemPropertyType) {
				ItemPropertyType itemPropertyType = (ItemPropertyType) tagType.getPropertyType();
				if (itemPropertyType.getType().equals(PropertyTypeEnum.BOOLEAN)) {
					valueSet = AnthologyTools.getBooleanValueSet();
				}
			}
			// Persons and organisations drop their value set, so they never get a choice editor
			// and fall to the free-text branch at the end.
			if (personOrOrganization) {
				valueSet = null;
			}
			// The first matching branch wins, so a field with a value set always gets a choice
			// editor, even if its name is also in one of the lists below.
			if (valueSet != null) {
				if (RelationshipTypeEnum.MOVIE_GENRE.getNameRu().equals(nameType)) {
					tagEditor = new TagEditorGenres(this, currentContentTypeEnum, view.getBounds(), tagType.getMinNumber(), tagType.getMaxNumber(), false);
				} else {
					tagEditor = new TagEditor(this, valueSet, view.getBounds(), tagType.getMinNumber(), tagType.getMaxNumber(), false);
				}

			} else if (AnthologyTools.LIST_YEAR.contains(nameType)) {
				tagEditor = new TagEditorYear(AnthologyTools.getMinYearForYearFields(currentYear, currentContentTypeEnum), currentYear, true);
			} else if (AnthologyTools.LIST_TIME.contains(nameType)) {
				int hourPlaces = 1;
				// Audiobooks and music get two hour places, other types one.
				if (ContentTypeEnum.AUDIOBOOKS == currentContentTypeEnum || ContentTypeEnum.MUSIC == currentContentTypeEnum) {
					hourPlaces = 2;
				}
				tagEditor = new TagEditorTime(hourPlaces);
			} else if (AnthologyTools.LIST_RUS_ENG.contains(nameType)) {
				if (ItemPropertyTypeEnum.NAME.getNameRu().equals(nameType)) {
					tagEditor = new TagEditorWithLanguage(true, true, 2);
				} else {
					tagEditor = new TagEditorWithLanguage(true, true, 0);
				}

			}
			else if (ItemPropertyTypeEnum.LIST_OF_EPISODES.getNameRu().equals(nameType)) {
				tagEditor = new TagEditorEpisodes(0, false, this);
				tagEditor
						.setToolTipText("Укажите номер серии, либо диапазон серий в раздаче. Примеры: 5; 1-10; 1,3,5-10");
			} else if (AnthologyTools.LIST_RUS.contains(nameType)) {
				tagEditor = new TagEditorWithLanguage(true, false, 0);
			} else if (TypeConstants.LIST_ENG.contains(nameType)) {
				tagEditor = new TagEditorWithLanguage(false, true, 0);
			} else if (AnthologyTools.LIST_SITE.contains(nameType)) {
				tagEditor = new TagEditorLink(false);
			} else if (RelationshipTypeEnum.DIRECTOR.getNameRu().equals(nameType)) {
				tagEditor = new TagEditorWithLanguageCheckSigns(true, false);
			} else if (ItemPropertyTypeEnum.DESCRIPTION.getNameRu().equals(nameType)
					|| ItemPropertyTypeEnum.SYSTEM_REQUIREMENTS.getNameRu().equals(nameType)) {
				tagEditor = new TagEditorDescription(scrollPane, true);
			} else if (ItemPropertyTypeEnum.TRACK_LIST.getNameRu().equals(nameType)) {
				tagEditor = new TagEditorDescription(scrollPane, false);
			} else if (ItemPropertyTypeEnum.SEASON.getNameRu().equals(nameType)) {

				tagEditor = new TagEditorNumber(2, true);
			} else if (ItemPropertyTypeEnum.TOTAL_TRACKS.getNameRu().equals(nameType)) {
				tagEditor = new TagEditorNumber(0, true);
			} else if (ItemPropertyTypeEnum.YOUTUBE_ID.getNameRu().equals(nameType)) {
				tagEditor = new TagEditorLink(true);
			} else if ("Диапазон серий / номер серии".equals(nameType)) {
				tagEditor = new TagEditorNumber(0, false);
			} else if (personOrOrganization) {
				tagEditor = new TagEditorWithLanguage(false, false, 0);
			} else {
				tagEditor = new TagEditor();
			}

			// The month field always becomes a choice editor over the month names, whatever branch
			// picked before.
			if (ItemPropertyTypeEnum.MONTH.getNameRu().equals(tagType.getNameField())) {
				tagEditor = new TagEditor(this, AnthologyTools.getMonthValueSet(), getBounds(), tagType.getMinNumber(), tagType.getMaxNumber(), false);
			}

			// The name field gets a two-element flag list whose order depends on the content type:
			// true first for the listed media types, false first for games and soft. Other types
			// use the plain init.
			if (ItemPropertyTypeEnum.NAME.getNameRu().equals(nameType)
					) {
				switch (currentContentTypeEnum) {
				case MOVIES:
				case SERIALS:
				case MULTS:
				case MUSIC:
				case BOOKS:
				case ANIME:
				case TV_SHOWS:
				case AUDIOBOOKS:
				case MAGAZINES:
					List<Boolean> trueThenFalse = new LinkedList<>();
					trueThenFalse.add(true);
					trueThenFalse.add(false);
					tagEditor.init(tagType, null, trueThenFalse);
					break;
				case GAMES:
				case SOFT:
					List<Boolean> falseThenTrue = new LinkedList<>();
					falseThenTrue.add(false);
					falseThenTrue.add(true);
					tagEditor.init(tagType, null, falseThenTrue);
					break;
				default:
					tagEditor.init(tagType, null);
					break;
				}
			} else {
				tagEditor.init(tagType, null);
			}

			if (personOrOrganization) {
				tagEditor.setStringValue();
			}

			// Requirement comes from the field's minimum count, adjusted per type; the name editor
			// is left as init configured it.
			makeUnNecessaryFields(tagEditor, tagType, nameType);
			tagEditor.setPersonOrOrganization(personOrOrganization);
			tagEditors.put(nameType, tagEditor);
			tagForPanel.put(nameType, tagEditor);
		}
		// Dependency listeners can only be wired once all editors exist, which is why they run
		// after the loop.
		if (ContentTypeEnum.MULTS == currentContentTypeEnum || ContentTypeEnum.ANIME == currentContentTypeEnum || ContentTypeEnum.SERIALS == currentContentTypeEnum) {
			checkMultSerials();
		}

		if (currentContentTypeEnum.isPlayable()) {
			checkFor3D();
		}
		// Layout groups in order: first one column, second one column, fourth two columns, then
		// the third group three columns. A name with no editor for this type is skipped.
		List<String> orderFirst = Arrays.asList(new String[] { SHARE_ID, ItemPropertyTypeEnum.NAME.getNameRu() });

		List<String> orderSecond = Arrays.asList(new String[] { RelationshipTypeEnum.READER.getNameRu(), RelationshipTypeEnum.WRITER.getNameRu() });
		List<String> orderThird = Arrays.asList(new String[] { RelationshipTypeEnum.COUNTRY.getNameRu(), ItemPropertyTypeEnum.YEAR.getNameRu(), ItemPropertyTypeEnum.MONTH.getNameRu(),
				"Лейбл / Студия", ItemPropertyTypeEnum.TOTAL_TRACKS.getNameRu(), ItemPropertyTypeEnum.SEASON.getNameRu(), RelationshipTypeEnum.VIDEO_QUALITY.getNameRu(),
				ItemPropertyTypeEnum.DURATION.getNameRu(), ItemPropertyTypeEnum.CHRONOMETRY.getNameRu(), RelationshipTypeEnum.IMAGE_FILE_FORMAT.getNameRu(), RelationshipTypeEnum.PLATFORM.getNameRu(),
				ItemPropertyTypeEnum.GAME_VERSION.getNameRu(), ItemPropertyTypeEnum.SOFT_VERSION.getNameRu(), ItemPropertyTypeEnum.ISSUE_NUMBER.getNameRu(),
				RelationshipTypeEnum.SUBTITLES.getNameRu(), RelationshipTypeEnum.AUDIO_QUALITY.getNameRu(), ItemPropertyTypeEnum.VIDEO_3D.getNameRu() });
		List<String> orderFourth = Arrays.asList(new String[] {
				RelationshipTypeEnum.MOVIE_GENRE.getNameRu(),
				RelationshipTypeEnum.SERIAL_GENRE.getNameRu(),
				RelationshipTypeEnum.MULT_GENRE.getNameRu(),
				RelationshipTypeEnum.MUSIC_GENRE.getNameRu(),
				RelationshipTypeEnum.TV_SHOW_GENRE.getNameRu(),
				RelationshipTypeEnum.GAME_GENRE.getNameRu(),
				RelationshipTypeEnum.SOFT_GENRE.getNameRu(),
				RelationshipTypeEnum.MAGAZINE_GENRE.getNameRu(),
				RelationshipTypeEnum.AUDIOBOOK_GENRE.getNameRu(),
				RelationshipTypeEnum.BOOK_GENRE.getNameRu(),
				RelationshipTypeEnum.ANIME_GENRE.getNameRu(),
				RelationshipTypeEnum.VIDEO_FILE_FORMAT.getNameRu(),
				RelationshipTypeEnum.AUDIO_FILE_FORMAT.getNameRu(),

				RelationshipTypeEnum.DIRECTOR.getNameRu(),
				RelationshipTypeEnum.ACTOR.getNameRu(),
				RelationshipTypeEnum.STUDIO.getNameRu(),
				"Диапазон серий / номер серии",
				ItemPropertyTypeEnum.SEASON_YEAR.getNameRu(),
				ItemPropertyTypeEnum.EPISODE_AVERAGE_DURATION.getNameRu()
		});

		int gridy = 0;
		// Row 0, column 0; the cover button is placed beside it in column 1 of the same row.
		panel.add(orderTags(1, orderFirst, tagForPanel), new GridBagConstraints(0, gridy++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));

		panel.add(imageButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(20, 0, 0, 5), 0, 0));

		panel.add(orderTags(1, orderSecond, tagForPanel), new GridBagConstraints(0, gridy++, 3, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(orderTags(2, orderFourth, tagForPanel), new GridBagConstraints(0, gridy++, 3, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		AbstractInfoField tagTypeRoles = clientTypeModel.getFieldByName(currentContentTypeEnum, RelationshipTypeEnum.ACTOR.getType());
		if (tagTypeRoles != null) {
			String idRoles = RelationshipTypeEnum.ACTOR.getNameRu();
			if (tagForPanel.get(idRoles) != null) {

				panel.add(tagEditors.get(idRoles), new GridBagConstraints(0, gridy++, 3, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
				tagForPanel.remove(idRoles);
			}
		}

		panel.add(orderTags(3, orderThird, tagForPanel), new GridBagConstraints(0, gridy++, 3, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		// Built for every type so the OK checks always have an object. It is shown for all types
		// but music and audiobooks, and init(true) is called only when the type is also not books,
		// soft or other.
		screenshoots = new TagEditorScreenshots(this, scrollPane, model);

		if (ContentTypeEnum.MUSIC != currentContentTypeEnum && ContentTypeEnum.AUDIOBOOKS != currentContentTypeEnum) {
			if (ContentTypeEnum.BOOKS != currentContentTypeEnum && ContentTypeEnum.SOFT != currentContentTypeEnum && ContentTypeEnum.OTHER != currentContentTypeEnum) {
				screenshoots.init(true);
			}

			// A gridy of -1 is GridBagConstraints.RELATIVE, which puts the component below the
			// last one added.
			panel.add(screenshoots, new GridBagConstraints(0, -1, 3, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
		}
		// editors not placed by any of the ordered groups go to the end
		for (String idType : tagForPanel.keySet()) {
			// Leftovers follow HashMap key order, so their order on screen is not fixed.
			panel.add(tagEditors.get(idType), new GridBagConstraints(0, -1, 3, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
		}

		// Needed because components were removed and added after the dialog became displayable.
		validate();
		repaint();
	}

	/**
	 * A field is required when its minimum count is above zero, unless the current type lists it
	 * as optional. For example a TV show rating with minimum 1 becomes optional, while the same
	 * field for movies stays required.
	 */
	private void makeUnNecessaryFields(TagEditor tagEditor, AbstractInfoField tagType, String nameType) {
		log.debug("nameType {}", nameType);
		boolean isNecessary = tagType.getMinNumber() > 0;
		log.debug("tagType.getMinNumber()=" + tagType.getMinNumber());
		List<String> list = unnecessaryItemPropertiesElements.get(currentContentTypeEnum);
		if (isNecessary && list != null && !list.isEmpty()) {
			isNecessary = !list.contains(nameType);
			log.debug("isNecessary=" + isNecessary);
		}
		if (ItemPropertyTypeEnum.NAME.getNameRu().equals(nameType)) {
			log.debug(tagType.getNameField() + "skip neccessary");
		} else {
			tagEditor.makeNecessary(isNecessary);
			log.debug("make necessary {}", isNecessary);
		}
	}

	/**
	 * Called once from the constructor, which ignores the returned map.
	 */
	private Map<ContentTypeEnum, List<String>> initUnnecessaryTagEditorsMap() {
		unnecessaryItemPropertiesElements.put(ContentTypeEnum.TV_SHOWS, Arrays.asList(new String[] {ItemPropertyTypeEnum.KINOPOISK_RATING.getNameRu()}));
		unnecessaryItemPropertiesElements.put(ContentTypeEnum.ANIME, Arrays.asList(new String[] {ItemPropertyTypeEnum.KINOPOISK_RATING.getNameRu()}));
		unnecessaryItemPropertiesElements.put(ContentTypeEnum.MUSIC, Arrays.asList(new String[] {ItemPropertyTypeEnum.DESCRIPTION.getNameRu()}));
		unnecessaryItemPropertiesElements.put(ContentTypeEnum.GAMES, Arrays.asList(new String[] {ItemPropertyTypeEnum.YOUTUBE_ID.getNameRu()}));
		unnecessaryItemPropertiesElements.put(ContentTypeEnum.MULTS, Arrays.asList(new String[] {ItemPropertyTypeEnum.YOUTUBE_ID.getNameRu()}));
		return unnecessaryItemPropertiesElements;
	}

	/**
	 * When the 3D editor exists, a change to it makes the format and perspective editors required
	 * exactly when the first chosen value equals the first entry of the boolean value set. When
	 * the 3D editor has no value, their requirement stays as last set.
	 */
	private void checkFor3D() {
		tagEditor3DVideo = tagEditors.get(ItemPropertyTypeEnum.VIDEO_3D.getNameRu());
		final TagEditor tagEditorFormat = tagEditors.get(RelationshipTypeEnum.VIDEO_3D_FORMAT.getNameRu());
		final TagEditor tagEditorRacurs = tagEditors.get(RelationshipTypeEnum.VIDEO_3D_PERSPECTIVE_ORDER.getNameRu());
		if (tagEditor3DVideo != null) {
			ActionListener listener = new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent arg0) {
					AbstractInfoField tag = tagEditor3DVideo.getTag();
					if (tag != null) {
						List<String> valueSet = tag.getValueSet();
						if (valueSet != null && !valueSet.isEmpty()) {
							String value = valueSet.get(0);
							boolean parseBoolean = value.equals(AnthologyTools.getBooleanValueSet().get(0));
							tagEditorFormat.makeNecessary(parseBoolean);
							tagEditorRacurs.makeNecessary(parseBoolean);
						}
					}
				}
			};
			tagEditor3DVideo.addListener(listener);
		}
	}

	/**
	 * Only called for mults, anime and serials. For mults and anime the genre editor decides:
	 * choosing either of the two serial categories makes season year, episode range, season number
	 * and average episode duration required and total duration optional, and any other choice does
	 * the reverse. Serials have no such listener and always require season number, average
	 * duration and episode range.
	 */
	private void checkMultSerials() {
		tagEditorCategory = null;
		switch (currentContentTypeEnum) {
		case MULTS:
			tagEditorCategory = tagEditors.get(RelationshipTypeEnum.MULT_GENRE.getNameRu());
			break;
		case ANIME:
			tagEditorCategory = tagEditors.get(RelationshipTypeEnum.ANIME_GENRE.getNameRu());
			break;
		default:
			break;
		}
		final TagEditor tagEditorSeasonYear = tagEditors.get(ItemPropertyTypeEnum.SEASON_YEAR.getNameRu());
		final TagEditor tagEditorRange = tagEditors.get(ItemPropertyTypeEnum.LIST_OF_EPISODES.getNameRu());
		final TagEditor tagEditorSeasonNumber = tagEditors.get(ItemPropertyTypeEnum.SEASON.getNameRu());
		final TagEditor tagEditorLength = tagEditors.get(ItemPropertyTypeEnum.DURATION.getNameRu());
		final TagEditor tagEditorLengthAvrage = tagEditors.get(ItemPropertyTypeEnum.EPISODE_AVERAGE_DURATION.getNameRu());
		if (tagEditorCategory != null) {
			ActionListener listener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					AbstractInfoField categoryTag = tagEditorCategory.getTag();
					List<String> values = categoryTag == null ? new ArrayList<String>() : categoryTag.getValueSet();
					boolean serials = false;
					for (String val : values) {
						if ("Мультсериалы".equals(val) || "Многосерийные".equals(val)) {
							serials = true;
							break;
						}
					}
					if (serials) {
						tagEditorSeasonYear.makeNecessary(true);
						if (tagEditorRange != null) {
							tagEditorRange.makeNecessary(true);
						}
						tagEditorSeasonNumber.makeNecessary(true);
						tagEditorLength.makeNecessary(false);
						tagEditorLengthAvrage.makeNecessary(true);
					} else {
						tagEditorSeasonYear.makeNecessary(false);
						if (tagEditorRange != null) {
							tagEditorRange.makeNecessary(false);
						}
						tagEditorSeasonNumber.makeNecessary(false);
						tagEditorLength.makeNecessary(true);
						tagEditorLengthAvrage.makeNecessary(false);
					}
				}
			};
			tagEditorCategory.addListener(listener);
			// The initial state matches the non-serial case, until a genre is picked.
			tagEditorSeasonYear.makeNecessary(false);
			if (tagEditorRange != null) {
				tagEditorRange.makeNecessary(false);
			}
			tagEditorSeasonNumber.makeNecessary(false);
			tagEditorLengthAvrage.makeNecessary(false);
		}
		if (currentContentTypeEnum.equals(ContentTypeEnum.SERIALS)) {
			tagEditorSeasonNumber.makeNecessary(true);
			tagEditorLengthAvrage.makeNecessary(true);
			tagEditorRange.makeNecessary(true);
		}
	}

	/**
	 * Public so callers can preset the content file; content must not be null, since its name is
	 * read at once. Moving the caret to 0 shows the start of a long name.
	 */
	public void setContentFile(File content) {
		this.file = content;
		fileNameField.setText(content.getName());
		fileNameField.setCaretPosition(0);
	}

	/**
	 * Places the listed editors that exist row by row in a grid of the given column count, e.g.
	 * with 3 columns and 5 editors the cells are (0,0) (1,0) (2,0) (0,1) (1,1). A missing editor
	 * takes no cell. Every listed name is removed from tagForPanel so that it is not placed again
	 * at the end.
	 */
	private JPanel orderTags(int column, List<String> listOrder, Map<String, TagEditor> tagForPanel) {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		int count = 0;
		int gridx = 0;
		int gridy = 0;
		for (int i = 0; i < listOrder.size(); i++) {
			String idType = listOrder.get(i);
			Insets insets = new Insets(0, 0, 5, 5);
			if (count < column) {
				insets = new Insets(0, 0, 5, 5);
			}

			TagEditor tagEditor = tagEditors.get(idType);

			if (tagEditor != null) {
				panel.add(tagEditor, new GridBagConstraints(gridx, gridy, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, insets, 0, 0));
				gridx++;
				if (gridx % column == 0) {
					gridx = 0;
					gridy++;
				}
			}
			tagForPanel.remove(idType);

		}
		return panel;

	}

	/**
	 * Picks a cover with the preview chooser and loads it with the same null, empty and
	 * three-image convention as the drop handler. A cancelled or rejected pick leaves the current
	 * cover. A repaint event is fired in all cases.
	 */
	private void addMainPicture() {
		JFileChooser jFileChooser = FileChooser.getPreviewInstance();
		jFileChooser.setCurrentDirectory(new File(model.getFileDirectory()));
		int returnVal = jFileChooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			model.setFileDirectory(jFileChooser.getCurrentDirectory()
					.getAbsolutePath());
			File file = jFileChooser.getSelectedFile();

			ImageModel[] imgBytes = null;
			try {
				imgBytes = ImageUtil.loadImage(file, true, ImageTypeEnum.COVER);
			} catch (final IOException e1) {
				log.info("", e1);
			} catch (final NullPointerException e1) {
				log.info("", e1);
			}
			if (imgBytes == null) {
				FirstView.createMessageDialog(this, "Ошибка",
						"Неправильный формат изображения!");
			} else if (imgBytes.length == 0) {
				FirstView.createMessageDialog(this, "Ошибка",
						"Изображение должно иметь размеры, не меньше чем "
								+ ImageTypeEnum.COVER.getWidth()
								+ " по ширине на "
								+ ImageTypeEnum.COVER.getHeight() + " по высоте!");
			} else {
				contentDetails.setSmallCover(imgBytes[0]);
				contentDetails.setLargeCover(imgBytes[1]);
				contentDetails.setOrigCover(imgBytes[2]);
				// When editing data copied from an anthology item, a newly chosen cover replaces
				// the covers that would otherwise be copied from that item.
				if (isEditable != null && isEditable) {
					contentDetails.setCopyCoversFromAnthologyId(null);
				}
				overImage = false;
				repaint();
			}

		}
		view.getEventDispatcher().fireEvent(
				new RepaintAfterFileChooser(this));
	}

	/**
	 * Prefills from an anthology item; call it after the editors for the type are built. Editable
	 * mode only copies covers from the item, while non-editable mode links the upload to it and
	 * locks its anthology-level fields. The type selector is disabled and the cover button in the
	 * file row hidden, but the cover button itself still reacts when editable. With a null id no
	 * editors are filled.
	 */
	public void copyTags(final MiniAnthologyModel miniAnthologyModel, Long anthologyId, boolean isEditable) {
		this.isEditable = isEditable;
		contentTypeSelector.setEnabled(false);
		browsePictureFile.setVisible(false);
		Item anthologyItem = anthologyId == null ? null : miniAnthologyModel.getItems().getById(anthologyId);
		if (!isEditable) {
			contentDetails.setAnthologyId(anthologyId);
		} else {
			contentDetails.setCopyCoversFromAnthologyId(anthologyId);
		}
		RelationshipModel relationships = miniAnthologyModel.getRelationships();
		Map<Long, ImageModel> images = miniAnthologyModel.getImages();
		ItemProperty coversProp = anthologyItem == null ? null : anthologyItem.getProperty(ItemPropertyTypeEnum.COVERS.getId());
		if (coversProp != null) {
			String value = coversProp.getValue();
			if (value != null) {
				// Cover ids are positional: index 0 is the small cover, 1 the large and 2 the
				// original, so an item with two ids gets no original cover.
				List<Long> covers = ImagesPropertyHelper.getCovers(value);
				int size = covers.size();
				if (size > 1) {
					contentDetails.setLargeCover(images.get(covers.get(1)));
				}
				if (size > 0) {
					ImageModel imageModel = images.get(covers.get(0));
					contentDetails.setSmallCover(imageModel);
					// Set so the cover button shows the copied image; paint rebuilds it from the
					// small cover anyway.
					if (imageModel != null && imageModel.getImgByte() != null) {
						image = new ImageIcon(imageModel.getImgByte()).getImage();
						imageButton.repaint();
					}
				}
				if (size > 2) {
					contentDetails.setOrigCover(images.get(covers.get(2)));
				}
			}
		}

		if (!isEditable) {
			disableAllAnthologyTagEditors();
		}

		// With no item the loop runs over an empty list, while the cover and locking steps above
		// have already run.
		Collection<TagEditor> values = anthologyItem == null ? new ArrayList<TagEditor>() : tagEditors.values();
		for (TagEditor tagEditor : values) {
			if (tagEditor instanceof TagEditorCustom) {
				continue;
			}
			AbstractInfoField tagType = tagEditor.getTagType();
			switch (tagType.getType()) {
			case ITEM_TYPE:
				String prop = AnthologyTools.getProperties(anthologyItem, (ItemPropertyType) tagType.getPropertyType());
				if (!prop.isEmpty()) {
					AbstractInfoField field = new AbstractInfoField() {

					};
					field.set(tagType);
					field.setValue(prop);
					// An official site value goes whole into the default locale slot, since it may
					// itself contain slashes; other values are split at "/" into locales, e.g.
					// "A/B" gives two locales.
					if (tagType.getPropertyType().getId().equals(ItemPropertyTypeEnum.OFFICIAL_SITE.getType().getId())) {
						String[] loc = new String[LocaleId.values().length];
						loc[LocaleId.DEFAULT_LOCALE] = prop;
						field.setLocales(loc);
					} else {
						String[] split = prop.split("/");
						if (split.length > 1) {
							field.setLocales(split);
						}
					}
					if (tagType.getNameField().equals(ItemPropertyTypeEnum.MONTH.getNameRu())) {
						// When editable, the month is preselected in the choice editor in lower
						// case and setValue is skipped through continue; otherwise the editor
						// switches to string mode and shows the text.
						if (isEditable) {
							ArrayList<String> list = new ArrayList<>();
							list.add(prop.toLowerCase());
							field.setValueSet(AnthologyTools.getMonthValueSet());
							field.setValue(prop);
							tagEditor.setValueChoosen(list);
							continue;
						} else {
							tagEditor.setStringValue();
						}
					}

					tagEditor.setValue(field);
				}
				break;
			case RELATION_TYPE:
				// Ordinary relations fill the editor with every related name as a value set;
				// persons and organisations get a single string.
				if (!tagEditor.isPersonOrOrganization()) {
					List<String> property = AnthologyTools.getProperties(relationships, ((RelationshipTypeConstraint) tagType.getPropertyType()).getRelationshipType(), anthologyItem);
					if (!property.isEmpty()) {
						AbstractInfoField field = new AbstractInfoField() {

						};
						field.set(tagType);
						field.setValueSet(property);
						tagEditor.setValue(field);
					}
				} else {
					String property = AnthologyTools.getProperty(relationships, ((RelationshipTypeConstraint) tagType.getPropertyType()).getRelationshipType(), anthologyItem);
					if (!property.isEmpty()) {
						AbstractInfoField field = new AbstractInfoField() {

						};
						field.set(tagType);
						field.setValue(property);
						tagEditor.setValue(field);
					}
				}
				break;
			default:
				break;
			}
		}
		repaint();
	}

	/**
	 * Locks every editor whose name matches an anthology-level field and makes it optional, so
	 * required checks cannot block on values taken from the item. Share-level fields stay
	 * editable.
	 */
	private void disableAllAnthologyTagEditors() {
		List<AbstractInfoField> list = clientTypeModel.getContentFieldsByItemType(currentContentTypeEnum, Arrays.asList(ItemTypeEnum.ANTHOLOGY.getId()));
		Collection<TagEditor> values = tagEditors.values();
		for (TagEditor tagEditor : values) {
			if (tagEditor instanceof TagEditorCustom) {
				continue;
			}
			if (tagEditor != null) {
				for (AbstractInfoField aif : list) {
					if (tagEditor.getTagType().getNameField().equals(aif.getNameField())) {
						tagEditor.setEnabled(false);
						tagEditor.makeNecessary(false);
						break;
					}
				}
			}
		}
	}

	/**
	 * Besides toggling OK, it repaints so the button's new state shows at once.
	 */
	private void validation() {
		if (license.isSelected()) {
			btnOk.setEnabled(true);
		} else {
			btnOk.setEnabled(false);
		}
		repaint();
	}

	/**
	 * Fills editors from an existing RawData. Fields without an editor for the current type are
	 * ignored. A month's first locale becomes its single value, and a person or organisation's
	 * first value moves into the default locale slot.
	 */
	public void fillRawData(RawData rawData) {
		List<AbstractInfoField> fields = rawData.getFields();
		for (AbstractInfoField field : fields) {
			String nameField = field.getNameField();
			TagEditor tagEditor = tagEditors.get(nameField);
			if (tagEditor != null) {
				if (ItemPropertyTypeEnum.MONTH.getNameRu().equals(nameField)) {
					String[] locales = field.getLocales();
					if (locales != null && locales.length > 0) {
						field.setLocales(null);
						field.setValueSet(Arrays.asList(locales[0]));
					}
				}
				if (tagEditor.isPersonOrOrganization()) {
					List<String> valueSet = field.getValueSet();
					String[] locales = new String[LocaleId.values().length];
					if (valueSet != null && !valueSet.isEmpty()) {
						locales[LocaleId.DEFAULT_LOCALE] = valueSet.get(0);
						field.setLocales(locales);
					}
					field.setValueSet(null);
				}
				tagEditor.setValue(field);
			}
		}
	}

	/**
	 * Converts editor values into the shape the upload expects. fillRawData does the reverse for
	 * month and person or organisation fields, so both must change together. Returns false after
	 * showing the message for an unparsable episode list, so the dialog stays open.
	 */
	protected boolean prepareTagTypes(TagEditor tagEditor, AbstractInfoField tag) {
		// A boolean value is stored as "true" or "false" in the default locale slot, true only
		// when the first value equals "да" ignoring case. The value set is cleared even when it
		// was empty.
		if ((tag.getPropertyType()) instanceof ItemPropertyType) {
			ItemPropertyType propertyType = (ItemPropertyType) tag.getPropertyType();
			if (propertyType.getType().equals(PropertyTypeEnum.BOOLEAN)) {
				String[] locales = new String[LocaleId.values().length];
				List<String> valueSet = tag.getValueSet();
				if (valueSet != null && !valueSet.isEmpty()) {
					locales[LocaleId.DEFAULT_LOCALE] = String.valueOf(valueSet.get(0).equalsIgnoreCase("да"));
					tag.setLocales(locales);
				}
				tag.setValueSet(null);
			}
		}

		// The month's first chosen value becomes its plain value.
		if (tag.getNameField().equals(ItemPropertyTypeEnum.MONTH.getNameRu())) {
			if (tag.getValueSet() != null && tag.getValueSet().size() > 0) {
				tag.setValue(tag.getValueSet().get(0));
				tag.setValueSet(null);
			}
		} else if (tag.getNameField().equals(ItemPropertyTypeEnum.LIST_OF_EPISODES.getNameRu())) {

			// On an unparsable episode list the message is shown and nothing is sent.
			if (tag.getValue() != null) {
				// Replaces the typed list with its expanded form, e.g. "2-4" becomes "2,3,4"
				// before sending.
				String series = parseSeriesRange(tag.getValue());
				if (series.isEmpty()) {
					FirstView.createMessageDialog(this, "Ошибка", "Неправильно введены серии!");
					return false;
				}
				tag.setValue(series);
			}
		} else if (tagEditor.isPersonOrOrganization()) {
			List<String> valueSet = new ArrayList<String>(LocaleId.values().length);
			String[] locales = tag.getLocales();
			RelationshipTypeConstraint rel = (RelationshipTypeConstraint) tagEditor.getTagType().getPropertyType();
			// Studio names typed with commas are joined by slashes instead, e.g. "A,B" becomes
			// "A/B".
			if (locales != null && locales.length > 0 && locales[LocaleId.DEFAULT_LOCALE] != null
					&& rel.getRelationshipType().getId().equals(RelationshipTypeEnum.STUDIO.getId())) {
				String replace = locales[LocaleId.DEFAULT_LOCALE].replace(",", "/");
				locales[LocaleId.DEFAULT_LOCALE] = replace;
			}
			// The default locale text becomes the single value, and locales are always cleared for
			// persons and organisations.
			if (locales != null && locales.length > 0) {
				tag.setLocales(null);
				valueSet.add(LocaleId.DEFAULT_LOCALE, locales[LocaleId.DEFAULT_LOCALE]);
				tag.setValueSet(valueSet);
			} else {
				tag.setLocales(null);
			}
		}
		return true;
	}

	public UploadsInfo getUploadsInfo() {
		return uploadsInfo;
	}

	/**
	 * Cancel and close use this to remove the matching download entry.
	 */
	public void setUploadsInfo(UploadsInfo uploadsInfo) {
		this.uploadsInfo = uploadsInfo;
	}

	/**
	 * The chosen content file, or null before any choice.
	 */
	public File getFile() {
		return file;
	}
}
