/*
 * Builds a labelled form row for one info field: a title label and a notice label share the top
 * grid cell at opposite ends, and the value widget sits below them. The no-argument constructor
 * makes a free-text field capped near 4000 characters, while the other constructor makes a
 * read-only field that opens a checkbox choice dialog on left press and shows the picks joined by
 * commas. init must run before getTag, since init builds the tag object that getTag fills from the
 * text or from the chosen list. setStringValue turns a choice field into a free-text one, after
 * which getTag stores the text as a one-item value list.
 */
package tv.tz.client.view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.content.filter.AbstractInfoField;
import tv.tz.client.PlatformProvider;

public class TagEditor extends JPanel {

	private static final long serialVersionUID = 8426417254926330948L;
	protected static final Logger log = LoggerFactory.getLogger(TagEditor.class);

	protected JFormattedTextField			tagValueTextBox;
	protected JLabel						typeNameLabel;
	protected JLabel						noticeLabel;
	protected JButton						cleanButton;		
	/**
	 * Set by init when the field type's minimum count is above zero, and by makeNecessary; while
	 * true the title label carries the required-field icon.
	 */
	protected boolean 						necessary;
	/**
	 * Starts false in createNoticeLabel and is reported by isMistake.
	 */
	protected boolean						mistake;
	/**
	 * Only one listener is kept; it is fired with a null event by setValue, setValueChoosen and
	 * the dialog's confirm button.
	 */
	protected ActionListener 				listener;
	private AbstractInfoField 					tagType;
	/**
	 * Working copy built by init from tagType; getTag writes into and returns this same object.
	 */
	protected AbstractInfoField 				tag;
	/**
	 * Options offered by the choice dialog, set only by the choice constructor.
	 */
	private List<String>			 		valueSet;			
	/**
	 * Options currently picked; the dialog is handed this same list, and the text field shows it
	 * as a comma-joined string.
	 */
	protected List<String>				 	valueSetChosen = new LinkedList<String>();	
	protected Window						parent;
	/**
	 * Created on the first press and reused afterwards, refreshed through update.
	 */
	private ChoiceCheckBox<String>						dialog;					
	protected Font 							font;						
	protected ImageIcon						imageIcon;					
	/**
	 * Kept so setStringValue can detach it when the field becomes free text.
	 */
	private MouseAdapter mouseAdapter;

	/**
	 * Set by setStringValue; it makes getTag store the text as a one-item value list instead of a
	 * plain value.
	 */
	private boolean changeType;

	private boolean personOrOrganization;

	public boolean isNecessary() {
		return necessary;
	}
	
	public boolean isPersonOrOrganization() {
		return personOrOrganization;
	}
	
	public void setPersonOrOrganization(boolean personOrOrganization) {
		this.personOrOrganization = personOrOrganization;
	}

	/**
	 * Key listeners go to the text field, not the panel, so they receive the typing.
	 */
	@Override
	public void addKeyListener(KeyListener keyListener) {
		tagValueTextBox.addKeyListener(keyListener);
	}
	
	/**
	 * The style name follows the state so the field is drawn grey when disabled and white
	 * otherwise; the panel's own enabled flag is not changed because super is not called.
	 */
	@Override
	public void setEnabled(boolean value) {
		if(tagValueTextBox != null) {
			tagValueTextBox.setEnabled(value);
			if(!value)
				tagValueTextBox.setName("TextField.Grey");
			else
				tagValueTextBox.setName("TextField.White");
		}
	}
	
	public boolean isMistake() {
		return mistake;
	}

	public JLabel getNotice() {
		return noticeLabel;
	}
	
	/**
	 * Create the panel.
	 */
	public TagEditor() {
		// Notice and title both take cell (0,0), anchored east and west, so they sit at opposite
		// ends of the first row.
		GridBagLayout gridBagLayout = new GridBagLayout();
		setLayout(gridBagLayout);
		
		// Font must be set before the create methods run, since the notice label and the string
		// field apply it.
		this.font = PTSansFont.REGULAR.getFont(14);
		
		// tag Notice
		createNoticeLabel();

		// tag name
		createNameLabel();
		
		// tag value
		createValueField();
	}

	protected void createNameLabel() {
		typeNameLabel = new JLabel("");
		GridBagConstraints gbc_lblTagtypename = new GridBagConstraints();
		gbc_lblTagtypename.weightx = 0;
		gbc_lblTagtypename.insets = new Insets(0, 10, 1, 0);
		gbc_lblTagtypename.gridx = 0;
		gbc_lblTagtypename.gridy = 0;
		gbc_lblTagtypename.anchor = GridBagConstraints.WEST;
		add(typeNameLabel, gbc_lblTagtypename);
	}

	private void createNoticeLabel() {
		noticeLabel = new JLabel("");
		noticeLabel.setName("Label.RedText");
		noticeLabel.setFont(font);
		noticeLabel.setOpaque(true);
		GridBagConstraints gbc_lblNotice = new GridBagConstraints();
		gbc_lblNotice.weightx = 0;
		gbc_lblNotice.insets = new Insets(0, 0, 1, 3);
		gbc_lblNotice.gridx = 0;
		gbc_lblNotice.gridy = 0;
		gbc_lblNotice.anchor = GridBagConstraints.EAST;
		noticeLabel.setVisible(false);
		mistake = false;
		add(noticeLabel, gbc_lblNotice);
	}

	/**
	 * Subclasses override this to swap the value widget; because the constructor calls it, an
	 * override runs before the subclass's own constructor body has assigned its fields.
	 */
	protected void createValueField() {
		tagValueTextBox = new JFormattedTextField();
		makeStringField();
		GridBagConstraints gbc_txtTagvalue = new GridBagConstraints();
		// The large weight makes the value widget take the spare width of the row.
		gbc_txtTagvalue.weightx = 10;
		gbc_txtTagvalue.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtTagvalue.gridx = 0;
		gbc_txtTagvalue.gridy = 1;
		gbc_txtTagvalue.insets = new Insets(0, 5, 5, 0);
		gbc_txtTagvalue.anchor = GridBagConstraints.WEST;
		add(tagValueTextBox, gbc_txtTagvalue);
	}

	
	protected void makeStringField() {
		tagValueTextBox.setText("");
		tagValueTextBox.setColumns(10);
		tagValueTextBox.setName("TextField.White");
		tagValueTextBox.setFont(font);
		PlatformProvider.getCurrentPlatform().setTextFieldProperty(tagValueTextBox);
		// Installs a fresh document that caps length: an insert that would pass 4000 characters is
		// cut to 3999 minus the current length, e.g. with 3990 present a 20-character paste keeps
		// only its first 9 characters; if that room is not positive nothing is inserted.
		tagValueTextBox.setDocument(new PlainDocument() {
			@Override
			public void insertString(int offset, String str, AttributeSet attr)
					throws BadLocationException {
				if (str == null) {
					return;
				}

				int length = getLength();
				int strLength = str.length();

				if (length + strLength <= 4000) {
					super.insertString(offset, str, attr);
				} else {
					int size = 3999 - length;
					if (size > 0) {
						super.insertString(offset, str.substring(0, size), attr);
					}
				}
			}			
		});
	}
	
	/**
	 * Column 1 of the value row at a fixed 14x14, so the button sits right of the text field; only
	 * the choice constructor creates it.
	 */
	protected void createCleanButton(){
		cleanButton = new JButton();
		cleanButton.setName("Button.CleanText");
		cleanButton.setPreferredSize(new Dimension(14, 14));
		GridBagConstraints gbc_button = new GridBagConstraints();
		gbc_button.weightx = 0;
		gbc_button.fill = GridBagConstraints.NONE;
		gbc_button.gridx = 1;
		gbc_button.gridy = 1;
		gbc_button.insets = new Insets(0, 5, 5, 0);
		gbc_button.anchor = GridBagConstraints.WEST;
		add(cleanButton, gbc_button);
	}

	/**
	 * Does not call createValueField, so subclass overrides of it do not run here; a read-only
	 * field is built by hand instead.
	 */
	public TagEditor(Window parent, List<String> set, Rectangle boundsView, 
					  int minNumber, int maxNumber, boolean isClean) {
		this.parent = parent;
		GridBagLayout gridBagLayout = new GridBagLayout();
		setLayout(gridBagLayout);
		
		this.valueSet = set;
		
		this.font = PTSansFont.REGULAR.getFont(14);
		
		// tag name
		createNameLabel();
		
		// tag Notice
		createNoticeLabel();

		// tag value
		tagValueTextBox = new JFormattedTextField();
		tagValueTextBox.setText("");
		tagValueTextBox.setColumns(10);
		GridBagConstraints gbc_txtTagvalue = new GridBagConstraints();
		gbc_txtTagvalue.weightx = 10;
		gbc_txtTagvalue.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtTagvalue.gridx = 0;
		gbc_txtTagvalue.gridy = 1;
		gbc_txtTagvalue.insets = new Insets(0, 5, 5, 0);
		gbc_txtTagvalue.anchor = GridBagConstraints.WEST;
		
		tagValueTextBox.setText("");
		for(int i=0; i < valueSetChosen.size(); i++) {
			tagValueTextBox.setText(tagValueTextBox.getText() + valueSetChosen.get(i) + ", ");
		}
		tagValueTextBox.setName("TextField.WithArrow");
		tagValueTextBox.setFont(font);
		add(tagValueTextBox, gbc_txtTagvalue);
		// Read-only state is what setValue and getTag test to tell a choice field from a free-text
		// one.
		tagValueTextBox.setEditable(false);
		// getMouseAdapter also stores the adapter in mouseAdapter, which setStringValue later
		// removes.
		tagValueTextBox.addMouseListener(getMouseAdapter(minNumber, maxNumber));
		if(isClean) {
		createCleanButton();
		cleanButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				clear();
			}
		});
		}
	}

	private MouseAdapter getMouseAdapter(final int minNumber, final int maxNumber) {
		mouseAdapter = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Only left presses on an enabled field open the dialog.
				if(e.getButton() == MouseEvent.BUTTON1 && tagValueTextBox.isEnabled()) {
					onMausePressed(minNumber, maxNumber, e);
				}
			}
		}; 
		return mouseAdapter;
	}
	
	/**
	 * Empties text and picks together so they stay in step; unlike setValue, no listener is fired.
	 */
	public void clear() {
		tagValueTextBox.setText("");
		valueSetChosen.clear();
	}
	
	public void init(AbstractInfoField tagType, AbstractInfoField tag, List<Boolean> necessary) {
			init(tagType, tag);
	}
	
	public void init(AbstractInfoField tagType, AbstractInfoField tag) {
		this.tagType = tagType;
		
		// A fresh anonymous subclass copies id, type, name and property type from tagType, so
		// tagType is not written to here and must be non-null; the tag argument, when given, only
		// supplies the value list and value.
		this.tag = new AbstractInfoField(tagType.getId(), tagType.getType(), 
				tagType.getNameField(), tagType.getPropertyType()) {};
		if(tag != null) {
			this.tag.setValueSet(tag.getValueSet());
			this.tag.setValue(tag.getValue());
		}
		
// tag name
		typeNameLabel.setName("Label.TagEditor");
		typeNameLabel.setFont(font);
		typeNameLabel.setText(tagType.getNameField());
		// Kept in imageIcon so makeNecessary can apply it again later.
		imageIcon = new ImageIcon(FirstView.loadImage("necessaryField.png"));
		// E.g. a minimum count of 1 shows the icon and sets necessary, while a minimum of 0 clears
		// necessary.
		if(tagType.getMinNumber() > 0) {
			necessary = true;
			typeNameLabel.setIcon(imageIcon);
		} else {
			necessary = false;
		}	
		typeNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
		typeNameLabel.setVerticalTextPosition(SwingConstants.TOP);
		typeNameLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		
// tag Notice		
		if("В ролях".equals(tagType.getNameField())) {
			// For one fixed field name a grey hint fills the notice and is made visible.
			noticeLabel.setForeground(new Color(0x969696));
			noticeLabel.setText("Актеры разделяются запятой");
			noticeLabel.setVisible(true);
		}
		// System fields are hidden, but getTag still returns their value.
		if(tagType.isSystem()) {
			setVisible(false);
		}
	}
	
	/**
	 * A field counts as required only when asked and its value widget is enabled; otherwise the
	 * icon is removed.
	 */
	public void makeNecessary(boolean value) {
		if(value && isCheckValue()) {
			necessary = true;
			typeNameLabel.setIcon(imageIcon);
		} else {
			necessary = false;
			typeNameLabel.setIcon(null);
		}
	}
	
	public void changeTitle(String title) {
		typeNameLabel.setName("Label.TagEditor");
		typeNameLabel.setFont(font);
		typeNameLabel.setText(title);
	}
	
	public String getTitle() {
		return typeNameLabel.getText();
	}
	
	public AbstractInfoField getTagType() {
		return tagType;
	}
	
	/**
	 * Free-text fields keep their text when the incoming value is null or empty; choice fields
	 * append the incoming list to the current picks rather than replace them, e.g. picks [a] plus
	 * incoming [b, c] show "a, b, c".
	 */
	public void setValue(AbstractInfoField valueTag) {
		if(tagValueTextBox.isEditable()) {	// значение редактируемое	
			String text = valueTag.getValue();
			if(text != null && !text.isEmpty())
				tagValueTextBox.setText(text);		
		} else {							// поле выбора объектов
			List<String> list = valueTag.getValueSet();
			if(list != null && !list.isEmpty()) {
				valueSetChosen.addAll(list);
				int size = valueSetChosen.size();
				if(size >= 1) {
					tagValueTextBox.setText(valueSetChosen.get(0));
					for(int i=1; i<size; i++) {
						tagValueTextBox.setText(tagValueTextBox.getText() + ", " + valueSetChosen.get(i));
					}
				}else {
					tagValueTextBox.setText("");
				}
			}
		}
		// Fires whether or not anything changed.
		if(listener != null)
			listener.actionPerformed(null);	
	}
	
	/**
	 * Replaces any earlier listener.
	 */
	public void addListener(ActionListener newListener) {
		this.listener = newListener;
	}
	
	/**
	 * Returns null when there is no value. Otherwise it returns the same tag object each time,
	 * updated in place. After setStringValue, every call replaces the chosen list with the trimmed
	 * text.
	 */
	public AbstractInfoField getTag() {
		// Text is trimmed before use, so an all-space entry counts as empty and yields null.
		if(tagValueTextBox.isEditable()) { 	// значение редактируемое	
			String text = tagValueTextBox.getText().trim();
			if(text == null || text.isEmpty())
				return null;
			if(this.changeType) {
				valueSetChosen.clear();
				valueSetChosen.add(text);
				tag.setValueSet(this.valueSetChosen);
			}else {
				tag.setValue(text);
			}		
		}else {							// поле выбора объектов
			// An empty choice yields null.
			if(valueSetChosen == null || valueSetChosen.size() == 0)
				return null;
			tag.setValueSet(this.valueSetChosen);
		}
		return tag;
	}
	
	/**
	 * Focus listeners go to the text field, not to the panel.
	 */
	@Override
	public synchronized void addFocusListener(FocusListener l) {
		tagValueTextBox.addFocusListener(l);
	}

	public boolean isCorrectValue(AbstractInfoField tagCheck) {	
		return true;
	}

	/**
	 * The flag and the editable state switch getTag and setValue to the text path, picks are
	 * dropped, the press adapter is detached so no dialog opens, and makeStringField clears the
	 * text and installs a fresh capped document.
	 */
	public void setStringValue() {
		this.changeType = true;	
		tagValueTextBox.setEditable(true);
		valueSetChosen.clear();
		if(this.mouseAdapter != null) {
			try{
			tagValueTextBox.removeMouseListener(this.mouseAdapter);
			} catch(Exception e) {}
		}
		makeStringField();	
	}

	/**
	 * Same append-and-join as the choice branch of setValue, but without checking whether the
	 * field is editable.
	 */
	public void setValueChoosen(List<String> values) {
		List<String> list = values;
		if(list != null && !list.isEmpty()) {
			valueSetChosen.addAll(list);
			int size = valueSetChosen.size();
			if(size >= 1) {
				tagValueTextBox.setText(valueSetChosen.get(0));
				for(int i=1; i<size; i++) {
					tagValueTextBox.setText(tagValueTextBox.getText() + ", " + valueSetChosen.get(i));
				}
			}else {
				tagValueTextBox.setText("");
			}
		}
		if(listener != null)
			listener.actionPerformed(null);	
	}

	/**
	 * Subclasses point this at their own value widget.
	 */
	protected boolean isCheckValue() {
		return tagValueTextBox.isEnabled();
	}

	
	/**
	 * The dialog receives valueSetChosen; when its first button fires, the text is rebuilt from
	 * that list, e.g. [x, y] gives "x, y" and an empty list clears the field.
	 */
	protected void showChoiseDialog(int minNumber, int maxNumber) {
		dialog = new ChoiceCheckBox<String>(parent, valueSet, 
				valueSetChosen, minNumber, maxNumber, new DialogListener() {
			
			@Override
			public void clickButton3() {
			}
			
			@Override
			public void clickButton2() {
			}
			
			@Override
			public void clickButton1() {
				int size = valueSetChosen.size();
				if(size >= 1) {
					tagValueTextBox.setText(valueSetChosen.get(0));
					for(int i=1; i<size; i++) {
						tagValueTextBox.setText(tagValueTextBox.getText() 
								+ ", " + valueSetChosen.get(i));
					}
				}else {
					tagValueTextBox.setText("");
				}
				if(listener != null)
					listener.actionPerformed(null);		
			}
		});
	}
	
	protected void onMausePressed(int minNumber, int maxNumber, MouseEvent e) {
		
		// The first press creates the dialog; later presses refresh the same one.
		if(dialog != null) {
			dialog.update();
		} else {
			showChoiseDialog(minNumber, maxNumber);
		}	
			// Width is 6 pixels per character of the longest option plus 50; height is 16 per
			// option, counting at most 10, plus 26, with 30 more when more than one pick is
			// allowed. E.g. a longest option of 20 characters and 4 options with maxNumber 3 give
			// 170 by 120.
			int maxWidth = 0;
			for(String tagValue : valueSet) {
				int length = tagValue.length(); 
				if(length > maxWidth)
					maxWidth = length;
			}
			int width = maxWidth * 6 + 50;
			int hight = Math.min(valueSet.size(), 10) * 16 + 26;
			if(maxNumber > 1)
				hight += 30;
					
			// The dialog opens at the press point and is pushed left or up to stay on screen,
			// keeping 35 pixels free at the bottom; e.g. on a 1920-pixel-wide screen a press at
			// x=1800 with width 170 moves x to 1749.
			int xOnScreen = e.getXOnScreen();
			int yOnScreen = e.getYOnScreen();
		
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			double widthScreen = screenSize.getWidth();
			double heightScreen = screenSize.getHeight() - 35;
			
			if(xOnScreen + width > widthScreen)
				xOnScreen = (int)(widthScreen - width - 1);
			if(yOnScreen + hight > heightScreen)
				yOnScreen = (int)(heightScreen - hight);
			
			dialog.setBounds(xOnScreen, yOnScreen, width, hight);
			dialog.setVisible(true);
	}

}
