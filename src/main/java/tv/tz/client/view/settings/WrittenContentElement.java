/*
 * Draws one row of the write list: the content's anthology name, its formatted size, a "Файлы"
 * button and a delete button. Neither button acts on its own; "Файлы" calls clickButton2 and
 * delete calls clickButton1 on the DialogListener supplied by the creator, so the owner decides
 * what each does.
 */
package tv.tz.client.view.settings;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.model.WrittenContent;
import tv.tz.client.view.DialogListener;
import tv.tz.client.view.PTSansFont;
import tv.tz.util.ViewBites;

public class WrittenContentElement extends JPanel {
    
    private static final long serialVersionUID = 4262267719651084982L;

	private WrittenContent content;
    
    private Font textFont;
    
    /**
     * Supplied by the creator; this row calls only clickButton1 and clickButton2, never
     * clickButton3.
     */
    private DialogListener dialogListener;

    public WrittenContentElement(WrittenContent content, DialogListener dialogListener) {
        
        this.content = content;
        this.dialogListener = dialogListener;
        
        setLayout(new GridBagLayout());

        textFont = PTSansFont.REGULAR.getFont(13);
        
        // Runs after content and dialogListener are set, because init() reads both.
        init();
    }

    private void init() {
        
        // The row's title comes from the content's mini anthology model, not from the content
        // itself.
        MiniAnthologyModel miniAnthologyModel = content.getMiniAnthologyModel();
        
        String anthologyName = miniAnthologyModel.getAnthologyName();
        
        JLabel labelName = new JLabel(anthologyName);
        labelName.setFont( textFont );
        // weightx 1 makes the name label absorb spare width, pushing the size label and both
        // buttons to the right edge.
        add(labelName, new GridBagConstraints( 0, 0, 1, 1, 1, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets( 15, 10, 5, 5 ), 0, 0 ));
        
        // Formats the byte count with the same ViewBites helper the page uses for its total.
        JLabel labelSize = new JLabel(ViewBites.changeViewBites(content.getSize()));
        labelSize.setFont( textFont );
        add(labelSize, new GridBagConstraints( 1 , 0 , 1, 1 , 0.0,  0.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.NONE, new Insets( 15, 10, 5, 5 ), 0, 0 ));
        
        
        JButton editButton = new JButton("Файлы");
        editButton.setPreferredSize(new Dimension(65,24));
        editButton.setName("Button.Green");
        editButton.setFont( textFont );
        editButton.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                
                dialogListener.clickButton2();
            }
        });
        add(editButton, new GridBagConstraints( 2 , 0, 1, 1, 0.0,  0.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.NONE, new Insets( 10, 5, 10, 0 ), 0, 0 ));
        
        JButton delButton = new JButton();
        delButton.setName("Button.Delete");
        delButton.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                
                dialogListener.clickButton1();
            }
        });
        add(delButton, new GridBagConstraints( 3 , 0 , 1, 1,  0.0,  0.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.NONE, new Insets( 10, 5, 10, 10 ), 0, 0 ));
    }
}
