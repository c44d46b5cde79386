/*
 * Asks for a PIN in a password field and reports the outcome to a DialogListener. Confirming, by
 * the button or by Enter in the field, calls clickButton1. Cancelling, by the button or by Escape,
 * calls clickButton2. Either way the dialog then hides, and the caller reads the typed PIN through
 * getTextCode.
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
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;

public class ParentPinCodeDialog extends AbstractDialog {
	
	private JPasswordField text;
	private DialogListener dlistener;
	

public ParentPinCodeDialog(Window parent,
            Long catalogId,
            MainMenuItem menuItem,
            DialogListener listener) {
		 super(parent, "Родительский контроль", 210, 150, false, null);
		 
		    dlistener = listener;
		    
	        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	        int width = getWidth();
	        int height = getHeight();
	        // Centres the dialog on the screen: a 210x150 dialog on a 1920x1080 screen goes to
	        // (855, 465).
	        this.setBounds(
	                (screenSize.width - width) / 2,
	                (screenSize.height - height) / 2,
	                width, height);

	        JLabel labelText = new JLabel ("Введите PIN-код");
	       
	        final Font fontText = PTSansFont.REGULAR.getFont(13);
	        labelText.setFont(fontText);

	        text = new JPasswordField();
	        text.setName("PasswordField.White");
	        text.setPreferredSize(new Dimension (100, 24) );
	       
	        JPanel mainPanel = new JPanel();
	        mainPanel.setLayout(new GridBagLayout());
	        mainPanel.add(labelText, new GridBagConstraints(0, 0, 1, 1, 0, 0,  GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
	        mainPanel.add(text,      new GridBagConstraints(0, 1, 1, 1, 0, 0,  GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 10, 0, 10), 0, 0));
	       
	        
	        JButton okButton = new JButton("Подтвердить");
	        okButton.setName("Button.Green");
	        okButton.setFont(fontText);
	        
	       
	        
	        ActionListener actionListener = new ActionListener() {
	            @Override
	            public void actionPerformed(ActionEvent e) {
	            // The listener runs before the dialog hides, and the field keeps its text, so
	            // getTextCode still returns the PIN afterwards.
	            dlistener.clickButton1();
	            setVisible(false);
	            }
	        };
	        
	        okButton.addActionListener(actionListener);
	        KeyStroke stroke = KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0);
	        // Enter fires the same listener as the confirm button, but only while the password
	        // field has focus.
	        text.registerKeyboardAction(actionListener, stroke, JComponent.WHEN_FOCUSED);
	                
	        JButton cancelButton = new JButton("Отмена");
	        cancelButton.setName("Button.Black");
	        cancelButton.setFont(fontText);

	        cancelButton.addActionListener(new ActionListener() {
	        @Override
	        public void actionPerformed(ActionEvent e) {
	        	dlistener.clickButton2();
	            setVisible(false);
	            }
	        });

	        JPanel buttonsPanel = new JPanel();
	        buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
	        buttonsPanel.add(okButton);
	        buttonsPanel.add(cancelButton);
	        mainPanel.add(buttonsPanel, new GridBagConstraints(0, 2, 1, 1, 0, 0,  GridBagConstraints.LAST_LINE_END, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
	        setRestPanel(mainPanel);
	    }  
	
	@Override
    protected void actionEscButton() {
		// Escape gets the same outcome as the cancel button.
		dlistener.clickButton2();
        setVisible(false);
	}
	
	public String getTextCode(){
		// Returns the field's whole content as a new String on each call; it is empty when nothing
		// was typed.
		return text.getText();
	}
	
	
}
