/*
 * A horizontal row of toggle buttons, one for each NewsButtons value (ACTIONS only when
 * requested), each carrying its enum constant as data. A click calls onButtonSelect, which
 * subclasses override to react. update decides which button looks selected and records
 * currentButton, which getCurrentButton returns; clicks by themselves do not change currentButton.
 */
package tv.tz.client.view.newspage;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JPanel;

import tv.tz.client.view.MyToggleButton;
import tv.tz.client.view.PTSansFont;

public class NewsSelector extends JPanel {


	/**
	 * Buttons in creation order, walked by update to set selection.
	 */
	private List<MyToggleButton> newsButtons = new LinkedList<MyToggleButton>();
    private NewsButtons currentButton;
    
    public NewsSelector( boolean showActions ) {
    	setLayout(new GridBagLayout());

		// Buttons follow enum declaration order; RELATIVE gridx places each to the right of the
		// previous one with equal weight.
		for (final NewsButtons button : NewsButtons.values()) {
			if ( showActions || NewsButtons.ACTIONS != button ) {
				createFilterButton( button );
			}
		}
	}
	
	private void createFilterButton(NewsButtons t) {
		final MyToggleButton b = new MyToggleButton(t.getName());
		b.setName("Button.Down");
		b.setFont( PTSansFont.BOLD.getFont(12) );
		b.setData(t);
		newsButtons.add(b);
		add(b, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		b.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                NewsButtons id = (NewsButtons) b.getData();
                // Marks the clicked button as selected; the other buttons change state only
                // through update.
                b.getModel().setSelected(b.getData() == id);
				onButtonSelect(id);
			}
        });
    }

	/**
	 * null clears every button; any other value selects the button carrying it and deselects the
	 * rest. A value with no button, such as ACTIONS when hidden, leaves all deselected while still
	 * being stored in currentButton.
	 */
	public void update(NewsButtons newsButton) {
		this.currentButton = newsButton;
		if (newsButton == null) {
			for (MyToggleButton b : newsButtons) {
                b.getModel().setSelected(false);
			}
			return;
		}

		for (MyToggleButton b : newsButtons) {
            b.getModel().setSelected(newsButton == b.getData());
        }
	}
	
	protected void onButtonSelect(NewsButtons s) {
        // ignore
    }

    public NewsButtons getCurrentButton() {
		return currentButton;
	}

}
