/*
 * Builds a modal dialog, on top of ChoiceCheckBox, that lets the user tick several strings from
 * valueSet. The constructor sizes the window from the number and length of the values and adds a
 * cancel button that rolls the chosen list back. setCheckboxProperty gives each checkbox a style
 * name depending on whether its value is in selectedFileNames.
 */
package tv.tz.client.view;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;

/**
 * This class is used for choosing by user several strings
 */
public class ChoiceStringCheckBox extends ChoiceCheckBox<String>
{
    private static final long serialVersionUID = -4424312706083333234L;

    public ChoiceStringCheckBox(Window parent, List<String> valueSet, List<String> selectedFileNames, List<String> setChosen,
            DialogListener pListener)
    {
        super(parent, valueSet, selectedFileNames, setChosen, 1, 1, pListener);

        // Height grows by 16 pixels per value over a 55-pixel base, and width is 6 pixels per
        // character of the longest value plus 50; for example, 3 values whose longest has 20
        // characters give a height of 103 and a width of 170.
        int height = 55 + valueSet.size() * 16;
        int maxWidth = 0;
        for (String value : valueSet)
        {
            int length = value.length();
            if (length > maxWidth)
                maxWidth = length;
        }
        int width = maxWidth * 6 + 50;
        // Width is clamped to the range 100..900, and height to at least 70.
        width = width > 900 ? 900 : width;
        width = width < 100 ? 100 : width;
        height = height < 70 ? 70 : height;
        // Tall lists are capped at 250 pixels and gain 10 pixels of width; for example, 20 values
        // give 55 + 320 = 375, which becomes 250.
        if (height > 250)
        {
            height = 250;
            width += 10;
        }
        setSize(width, height);
        setModal(true);

        JButton buttonCancel = new JButton("Отмена");
        buttonCancel.setName("Button.Black");
        buttonCancel.setFont(PTSansFont.REGULAR.getFont(14));
        buttonCancel.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Cancel refills the caller's setChosen list in place from firstChosen, so the
                // list object the caller holds sees the undo, then hides the modal dialog.
                setChosen.clear();
                setChosen.addAll(firstChosen);
                setVisible(false);
            }
        });

        // Placed in row 1 of the inherited panel, stretched horizontally along the bottom.
        panel.add(buttonCancel, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL,
                new Insets(0, 10, 5, 10), 0, 0));
    }

    @Override
    protected void setCheckboxProperty(String elem, JCheckBox check)
    {
        // A value in selectedFileNames gets the blue-text style; any other value, or every value
        // when selectedFileNames is null, gets the grey style.
        if (selectedFileNames != null && selectedFileNames.contains(elem))
        {
            check.setName("CheckBox.BlueText");
        }
        else
        {
            check.setName("CheckBox.GreyText");
        }
    }
}
