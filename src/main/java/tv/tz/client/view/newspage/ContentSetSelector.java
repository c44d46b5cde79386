/*
 * A horizontal row of toggle buttons, one per category item, that selects a content set. init()
 * rebuilds the row from a list, and each button stores its item's id. A click forces its own
 * button to stay selected and passes the id to onContentSetSelect, a protected hook with an empty
 * body that a subclass can override. update() sets the selection from outside, matching buttons by
 * their stored id.
 */
package tv.tz.client.view.newspage;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

import tv.tz.client.view.MyToggleButton;
import tv.tz.client.view.PTSansFont;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;

public class ContentSetSelector extends JPanel {

    private static final long serialVersionUID = 8586169599474769675L;

    private List<MyToggleButton> contentSetButtons = new LinkedList<MyToggleButton>();

    public ContentSetSelector() {
        setLayout(new GridBagLayout());
    }

    /**
     * Replaces the whole row, so repeated calls do not duplicate buttons; an empty list leaves an
     * empty panel.
     */
    public void init(List<Item> list) {
        removeAll();
        contentSetButtons.clear();
        for (Item category : list) {
            createFilterButton(category);
        }
        validate();
        repaint();
    }

    private void createFilterButton(Item category) {
        // Expects every item to have a NAME property, whose value becomes the button text.
        ItemProperty propertyName = category.getProperty(ItemPropertyTypeEnum.NAME.getId());
        final MyToggleButton myButton = new MyToggleButton(propertyName.getValue());
        myButton.setName("Button.ContentSet");
        myButton.setVerticalTextPosition(AbstractButton.CENTER);
        myButton.setFont(PTSansFont.BOLD.getFont(14));
        myButton.setData(category.getId());
        contentSetButtons.add(myButton);

        // A RELATIVE x places each new button right of the previous one in row 0, and equal
        // weights share spare width evenly.
        add(myButton, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        myButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Forcing selected stops a click on an already selected button from toggling it
                // off.
                myButton.getModel().setSelected(true);
                onContentSetSelect((Long) myButton.getData());
            }
        });
    }

    protected void onContentSetSelect(Long data) {
    }

    /**
     * A null id clears every button. Otherwise only the button whose stored id equals contentSetId
     * is selected: with ids 3, 5 and 7 and an argument of 5, only the middle button is on. An id
     * not in the row deselects all of them.
     */
    public void update(Long contentSetId) {
        if (contentSetId == null) {
            for (MyToggleButton myButton : contentSetButtons) {
                myButton.getModel().setSelected(false);
            }
            return;
        }
        for (MyToggleButton myButton : contentSetButtons) {
            myButton.getModel().setSelected(contentSetId.equals(myButton.getData()));
        }
    }
}
