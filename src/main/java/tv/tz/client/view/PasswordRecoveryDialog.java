/*
 * Collects a login or email and an optional code, then fires a SendRecoveryPasswordEvent through
 * the EventDispatcher. The reply arrives as a GetRecoveryPasswordEvent, whose message is shown in
 * the info label. All components sit at absolute bounds in a 260x190 panel. The confirm button's
 * text follows the code field: it shows one text while the field is empty and another once it
 * holds a code.
 */
package tv.tz.client.view;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventViewListener;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.GetRecoveryPasswordEvent;
import tv.tz.client.event.SendRecoveryPasswordEvent;

public class PasswordRecoveryDialog extends AbstractDialog {

	
  private static final long serialVersionUID = -3735805798742820954L;

  private static final Logger log = LoggerFactory.getLogger(PasswordRecoveryDialog.class);
  

  private MyButton cancel = new MyButton("Отмена");
  private MyButton okButton = new MyButton ("Отправить код");
  
  private JTextField textLoginOrEmail;
  private JTextField textCode;
  /**
   * Shows both the local message for a missing login and the message of each
   * GetRecoveryPasswordEvent.
   */
  private final JLabel infoLabel;
  private EventDispatcher eventDispatcher;
  
  public PasswordRecoveryDialog(Window parent, int width, int height, EventDispatcher eventDispatcher) {
    
	super(parent, "Восстановление пароля", width, height, false, null);

	this.eventDispatcher = eventDispatcher;
	
	JPanel panel = new JPanel();
    panel.setLayout(null);
    Dimension dimension = new Dimension(260, 190);
    panel.setPreferredSize(dimension);
    panel.setSize(dimension);
    panel.setLayout(null);
    
    final Font fontText =PTSansFont.REGULAR.getFont(14);
    final Font fontLabel = PTSansFont.REGULAR.getFont(12);

    
    JTextPane labelText = new JTextPane();
    labelText.setBounds(20, 19, 222, 55);
    labelText.setEditable(false);
    labelText.setText("Введите логин или email, на который была совершена регистрация");
    labelText.setName("Label.TagEditor");
    labelText.setFont(fontText);
    
    
    textLoginOrEmail = new JTextField();
    textLoginOrEmail.setText("");
    textLoginOrEmail.setName("TextField.White");
    textLoginOrEmail.setFont(fontText);
    textLoginOrEmail.setBounds(20, 78, 222, 23);
    
    infoLabel = new JLabel();
    infoLabel.setName("Label.RedText");
    infoLabel.setFont(fontLabel);
    infoLabel.setBounds(20, 103, 222, 15);
    
    JLabel code = new JLabel();
    code.setText("Код");
    code.setFont(fontLabel);
    code.setBounds(20, 120, 222, 23);
    
    textCode = new JTextField();
    textCode.setText("");
    textCode.setName("TextField.White");
    textCode.setFont(fontText);
    textCode.setBounds(45, 120, 197, 23);
    
    // The document below updates the label on insertion but not on deletion, so the label is
    // checked again here after each key. Because the check trims, a code of only spaces restores
    // the empty-field text.
    textCode.addKeyListener(new KeyAdapter() {
    	
    	@Override
    	public void keyReleased(KeyEvent e) {
    		super.keyReleased(e);
    		if ("".equals(textCode.getText().trim())){
			    okButton.setText("Отправить код");
    		}else{
			    okButton.setText("Отправить пароль");    			
    		}
    	}
    });
    
    // Caps the code at 20 characters, cutting an insertion down to what still fits.
    textCode.setDocument(new PlainDocument() {
        @Override
        public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
           if(str == null) {
              return;
           }

           int length = getLength();
           int strLength = str.length();
           // The label check uses the untrimmed total after the insertion, so a single space
           // counts as non-empty until keyReleased checks again.
           int size = length + strLength;
           if(size > 0) {
        	   okButton.setText("Отправить пароль");     	
           }else{
        	   okButton.setText("Отправить код");
           }

           if(size <= 20) {
              super.insertString(offset, str, attr);
           }else {
              // For example, 18 characters present and a 5-character paste give size 23 and count
              // 2, so only the first 2 are inserted. With 20 already present, count is 0 and
              // nothing is added.
              int count = 20 - length;
              super.insertString(offset, str.substring(0, count > 0 ? count : 0), attr);
           }
        }
    });
    
    cancel.setName("Button.Black");
    cancel.setFont(fontText);
    cancel.setBounds(20, 150, 85, 24);
    
    
    okButton.setName("Button.Green");
    okButton.setFont(fontText);
    okButton.setBounds(110, 150, 130, 24);
    
    cancel.addMouseListener(new MouseAdapter() {
        @Override
        public void mousePressed(MouseEvent e) {
            // Only hides the dialog; both fields keep their text.
            PasswordRecoveryDialog.this.setVisible(false);
        }
    });
    
    okButton.addMouseListener(new MouseAdapter() {
        @Override
        public void mousePressed(MouseEvent e) {
        	final String value = textLoginOrEmail.getText();
        	String word = textCode.getText().trim();
        	// A blank login or email is refused here. Otherwise the untrimmed value is sent with
        	// the trimmed code, or with null when the code is blank, and the event source is this
        	// anonymous MouseAdapter, not the dialog.
        	if (value == null || "".equals(value.trim())){
        		infoLabel.setText("Введите логин или email");
        	}else{
        		eventDispatcher.fireEvent(
                        new SendRecoveryPasswordEvent(this, value, "".equals(word) ? null:word));
        	}
            
        }
    });
     
    panel.add(labelText);
    panel.add(textLoginOrEmail);
    panel.add(infoLabel);
    panel.add(code);
    panel.add(textCode);
    panel.add(cancel);
    panel.add(okButton);
    setRestPanel(panel);
    
    // Registered once per dialog; each reply replaces the info label's text, and validate and
    // repaint then show it.
    eventDispatcher.addListener(GetRecoveryPasswordEvent.class, new AppEventViewListener() {
        @Override
        public void handleAppEvent(AppEvent appEvent) {
        	final GetRecoveryPasswordEvent event =
                    (GetRecoveryPasswordEvent) appEvent;
        	infoLabel.setText(event.getMessage());
        	validate();
            repaint();
        }
    });
  }
}
