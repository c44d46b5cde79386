/*
 * Dialog for setting or changing a parental-control PIN. In create mode it shows an email field
 * plus the new PIN and its confirmation; in change mode it shows the old PIN in place of the
 * email. The OK button runs validateForm, which reports the first problem in a message dialog
 * owned by the parent window. On success it hides the dialog, calls the listener's first callback
 * and then fires a ChangePinParentControl event carrying the new PIN and the mode flag. Cancel and
 * Esc both hide the dialog and call the listener's second callback.
 */
package tv.tz.client.view;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.StringUtils;

import tv.tz.client.event.ChangePinParentControl;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.model.Model;
import tv.tz.client.model.ParentalControlModel;
import tv.tz.tools.RegexTools;

public class ChangePinParentControlDialog extends AbstractDialog{
	/**
	 * Owner of every error message dialog shown by validateForm.
	 */
	private Window parentWindow;
	private JTextField userEmailField;
	private JPasswordField controlPinCode;
	private JPasswordField controlPinCodeConfirmation;
	private JPasswordField controlOldPinCode;
	
	/**
	 * True for change mode, where the old PIN is required; false for create mode, where the email
	 * is required. It is fixed at construction and read by init, validateForm and the OK handler.
	 */
	private boolean change;
	
	/**
	 * Holds the stored PIN that the old PIN is checked against in change mode.
	 */
	private ParentalControlModel parContModel;
	private EventDispatcher eventDispatcher;
	private DialogListener listener;
	/**
	 * Only the second constructor sets this; with the first constructor it stays null, so the
	 * email field starts empty.
	 */
	private Model model;

	public ChangePinParentControlDialog(Window parent, ParentalControlModel parContModel,
			EventDispatcher eventDispatcher, DialogListener dialogListener) {
		super(parent, "Создать пин-код", 260, 270, false, null);
		
		this.parContModel = parContModel;
		this.eventDispatcher = eventDispatcher;
		this.listener = dialogListener;
		this.change = false;
		this.parentWindow = parent;
		
		// Fields must be assigned before init, because init reads model and the button handlers
		// read listener, eventDispatcher and change.
		init(change);
	}
	
	public ChangePinParentControlDialog(Window parent, Model model, ParentalControlModel parContModel,
			EventDispatcher eventDispatcher, boolean change, DialogListener dialogListener) {
		super(parent, "Изменить пин-код", 260, 270, false, null);
		
		this.model = model;
		this.parContModel = parContModel;
		this.eventDispatcher = eventDispatcher;
		this.listener = dialogListener;
		this.change = change;
		this.parentWindow = parent;
		
		init(change);
	}
	
	@Override
	protected void actionEscButton(){
		// Esc behaves like Cancel: it hides the dialog without validation and reports through
		// clickButton2.
		this.setVisible(false);
		if (listener!=null)
			listener.clickButton2();
	}
	
	private void init(boolean change){
		// Центрирование окна
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int width = getWidth();
	    int height = getHeight();
	    this.setBounds((screenSize.width-width)/2, (screenSize.height-height)/2, width, height);
	    
	    // Shared preferred size of 150 by 24 pixels for the email field and the PIN fields.
	    Dimension fieldDimension = new Dimension(150, 24);
	    Font textFont = PTSansFont.REGULAR.getFont(14);
	    
	    JLabel emailLabel = new JLabel("Убедитесь, что email указан верно:");
	    emailLabel.setName("Label.RedText");
	    emailLabel.setFont(textFont);
	    emailLabel.setHorizontalAlignment(SwingConstants.LEFT);
	    
	    userEmailField = new JTextField();
	    userEmailField.setHorizontalAlignment(SwingConstants.LEFT);
	    userEmailField.setName("TextField.White");
	    userEmailField.setFont(textFont);
	    userEmailField.setPreferredSize(fieldDimension);
	    // The email is prefilled only in create mode, from the login's email when both the model
	    // and the login exist; otherwise it is empty.
	    if(!change){
	    	String email = "";
	    	if(model!=null && model.getLogin()!=null)
	    		email = model.getLogin().getEmail();
	    	userEmailField.setText(email);
	    }
	    
	    JLabel oldPinLabel = new JLabel("Старый пин-код");
	    oldPinLabel.setFont(textFont);
	    oldPinLabel.setHorizontalAlignment(SwingConstants.LEFT);
	    
	    controlOldPinCode = new JPasswordField("");
	    controlOldPinCode.setHorizontalAlignment(SwingConstants.LEFT);
	    controlOldPinCode.setName("PasswordField.White");
	    controlOldPinCode.setPreferredSize(fieldDimension);
	    
	    JLabel newPinLabel = new JLabel("Новый пин-код");
	    newPinLabel.setFont(textFont);
	    newPinLabel.setHorizontalAlignment(SwingConstants.LEFT);
	    
	    controlPinCode = new JPasswordField("");
	    controlPinCode.setHorizontalAlignment(SwingConstants.LEFT);
	    controlPinCode.setName("PasswordField.White");
	    controlPinCode.setPreferredSize(fieldDimension);
	    
	    JLabel repeatPinLabel = new JLabel("Повторите пин-код");
	    repeatPinLabel.setFont(textFont);
	    repeatPinLabel.setHorizontalAlignment(SwingConstants.LEFT);
	    
	    controlPinCodeConfirmation = new JPasswordField("");
	    controlPinCodeConfirmation.setHorizontalAlignment(SwingConstants.LEFT);
	    controlPinCodeConfirmation.setName("PasswordField.White");
	    controlPinCodeConfirmation.setPreferredSize(fieldDimension);
	    
	    JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		// Each add uses row++, so components stack in one column on consecutive grid rows. Create
		// mode puts the email label and field on rows 0 and 1, change mode puts the old PIN there
		// instead, then come the new PIN on rows 2–3, the confirmation on rows 4–5 and the buttons
		// on row 6.
		int row = 0;
		
		if(!change){
			panel.add(emailLabel,
					new GridBagConstraints(0, row++,
										   1, 1,
										   1,0,
										   GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
										   new Insets(10, 10, 0, 10),
										   0, 0));
			panel.add(userEmailField,
					new GridBagConstraints(0, row++,
										   1, 1,
										   1,0,
										   GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
										   new Insets(5, 10, 0, 10),
										   0, 0));
		}else{
			panel.add(oldPinLabel,
					new GridBagConstraints(0, row++,
										   1, 1,
										   1,0,
										   GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
										   new Insets(15, 10, 0, 10),
										   0, 0));			
			panel.add(controlOldPinCode,
					new GridBagConstraints(0, row++,
										   1, 1,
										   1,0,
										   GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
										   new Insets(5, 10, 0, 10),
										   0, 0));
		}
		
		panel.add(newPinLabel,
				new GridBagConstraints(0, row++,
									   1, 1,
									   1,0,
									   GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
									   new Insets(10, 10, 0, 10),
									   0, 0));
		panel.add(controlPinCode,
				new GridBagConstraints(0, row++,
									   1, 1,
									   1,0,
									   GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
									   new Insets(5, 10, 0, 10),
									   0, 0));
		panel.add(repeatPinLabel,
				new GridBagConstraints(0, row++,
									   1, 1,
									   1,0,
									   GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
									   new Insets(10, 10, 0, 10),
									   0, 0));
		panel.add(controlPinCodeConfirmation,
				new GridBagConstraints(0, row++,
									   1, 1,
									   1,0,
									   GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
									   new Insets(5, 10, 0, 10),
									   0, 0));
		
		JButton okButton = new JButton("Ок");
		okButton.setName("Button.Green");
		okButton.setFont(textFont);
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// On a failed check only the error message appears; the dialog stays open with its
				// input intact.
				if(validateForm()){
					ChangePinParentControlDialog.this.setVisible(false);
					// The listener is notified before the event is fired, so clickButton1 runs
					// before the new PIN is dispatched.
					if (listener!=null)
						listener.clickButton1();
					eventDispatcher.fireEvent(new ChangePinParentControl(this, 
																		 new String(controlPinCode.getPassword()),
																		 ChangePinParentControlDialog.this.change));		
				}
			}
		});
		
		JButton cancelButton = new JButton("Отмена");
		cancelButton.setName("Button.Black");
		cancelButton.setFont(textFont);
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ChangePinParentControlDialog.this.setVisible(false);
				if (listener!=null)
					listener.clickButton2();
			}
		});
		
		JPanel buttonsPanel = new JPanel();
		// Alignment 2 is FlowLayout.RIGHT, so the buttons sit at the right with 10-pixel gaps.
		buttonsPanel.setLayout(new FlowLayout(2, 10, 10));
		buttonsPanel.add(okButton);
		buttonsPanel.add(cancelButton);
		
		panel.add(buttonsPanel,
				new GridBagConstraints(0, row++,
									   1, 1,
									   1,0,
									   GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
									   new Insets(10, 10, 10, 10),
									   0, 0));
		
		// The finished panel is handed to the base dialog as its content.
		setRestPanel(panel);	
	}
	
	/**
	 * Returns true only if every check passes. Checks run in a fixed order and stop at the first
	 * failure, showing exactly one error message. Create mode requires a non-blank email that
	 * passes RegexTools.isEmailCorrect; change mode requires a non-blank old PIN that matches the
	 * stored one. Both modes then require a non-blank new PIN and a non-blank confirmation that
	 * are equal.
	 */
	private boolean validateForm(){
		String pinOldCode = new String(controlOldPinCode.getPassword());
		String pinCode = new String(controlPinCode.getPassword());
		String pinCodeConfirmation = new String(controlPinCodeConfirmation.getPassword());
		
		if(!change){
			String email = new String(userEmailField.getText());
			
			if(StringUtils.isBlank(email)){
				FirstView.createMessageDialog(parentWindow, "Ошибка", "Не введен email");
				return false;
			}
			if(!RegexTools.isEmailCorrect(email)){
				FirstView.createMessageDialog(parentWindow, "Ошибка", "Email введен неверно");
				return false;
			}
		}else{
			if(StringUtils.isBlank(pinOldCode)){
				FirstView.createMessageDialog(parentWindow, "Ошибка", "Не введен старый пин-код");
				return false;
			}
			
			String pinCodeParent = parContModel.getPinCode();
			// A null stored PIN skips the comparison, so any non-blank old PIN is accepted.
			if(pinCodeParent!=null && !pinCodeParent.equals(pinOldCode)){
				FirstView.createMessageDialog(parentWindow, "Ошибка", "Старый пин-код введен неверно");
				return false;
			}
		}		
		// isBlank rejects whitespace-only input such as "  ", but values with surrounding spaces
		// pass and are compared exactly as typed.
		if(StringUtils.isBlank(pinCode)){
			FirstView.createMessageDialog(parentWindow, "Ошибка", "Не введен новый пин-код");
			return false;
		}
		if(StringUtils.isBlank(pinCodeConfirmation)){
			FirstView.createMessageDialog(parentWindow, "Ошибка", "Не введено подтверждение нового пин-кода");
			return false;
		}
		// For example, "1234" and "1243" fail here; only the message wording differs between the
		// two modes.
		if(!pinCode.equals(pinCodeConfirmation)){
			String message = "Новые пин-коды не совпадают";		
			if(!change){
				message = "Пин-коды не совпадают";
			}
		
			FirstView.createMessageDialog(parentWindow, "Ошибка", message);
			return false;
		}
		return true;
	}
	
	/**
	 * Builds a new String from the field on each call, returning whatever the field currently
	 * holds, validated or not.
	 */
	public String getNewPinCode(){
		return new String(controlPinCode.getPassword());
	}
	
	/**
	 * In change mode the email field is never added to the panel and never prefilled, so this
	 * returns its empty initial text.
	 */
	public String getUserEmail(){
		return userEmailField.getText();
	}	
}
