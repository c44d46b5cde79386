/*
 * Builds one answer row of a poll in one of two modes chosen at construction. The voting mode uses
 * a bare radio button or checkbox. The results mode puts a toggle button beside labels for the
 * percentage and the vote count. Callers place getElement in their layout and feed text, fonts,
 * selection and results through the setters, which skip the labels that the voting mode never
 * creates.
 */
package tv.tz.client.view.newspage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

public class VotingAnswer {

	private JPanel panel;

	private JLabel percents;

	private JLabel votes;

	private JToggleButton button;

	private Integer indexAnswer;

	public JToggleButton getButton() {
		return button;
	}

	/**
	 * Results mode returns the composite panel; voting mode returns the bare button.
	 */
	public JComponent getElement() {
		if (panel != null) {
			return panel;
		}
		return button;
	}

	public Integer getIndexAnswer() {
		return indexAnswer;
	}

	/**
	 * A true check selects voting mode: one allowed choice gives a radio button and more give a
	 * checkbox, and maxChoices must then be non-null because comparing it to 1 unboxes it.
	 * Otherwise the results panel's three parts share grid cell (0,0) and are placed by their left
	 * insets: percents at x 0 (30 wide, right aligned), votes from 35 (48 wide), and the button
	 * from 88 filling the rest.
	 */
	public VotingAnswer(Integer indexAnswer, Long maxChoices, boolean check) {
		this.indexAnswer = indexAnswer;
		if (check) {
			if (maxChoices == 1) {
				button = new JRadioButton();
			} else {
				button = new JCheckBox();
			}
		} else {
			button = new JToggleButton();
			percents = new JLabel();
			Dimension dimensionPercents = new Dimension(30, 13);
			percents.setPreferredSize(dimensionPercents);
			percents.setMinimumSize(dimensionPercents);
			percents.setSize(dimensionPercents);
			percents.setHorizontalAlignment(SwingConstants.RIGHT);
			percents.setHorizontalTextPosition(SwingConstants.RIGHT);

			votes = new JLabel();
			votes.setForeground(new Color(6907752));
			Dimension dimensionVotes = new Dimension(48, 13);
			votes.setPreferredSize(dimensionVotes);
			votes.setMinimumSize(dimensionVotes);
			votes.setSize(dimensionVotes);
			panel = new JPanel();
			panel.setLayout(new GridBagLayout());

			panel.add(
					percents,
					new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START,
							GridBagConstraints.NONE, new Insets(4, 0, 0, 0), 0, 0));
			panel.add(
					votes,
					new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START,
							GridBagConstraints.NONE, new Insets(4, 35, 0, 0), 0, 0));
			panel.add(
					button,
					new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START,
							GridBagConstraints.BOTH, new Insets(0, 88, 0, 0), 0, 0));
		}

	}

	public void setText(String text) {
		// The html wrapper makes Swing render the text as HTML, here in black regardless of the
		// button's foreground.
		button.setText("<html><font color=\"black\">" + text + "</font></html>");
	}

	public void setFont(Font font) {
		button.setFont(font);
		if (percents != null) {
			percents.setFont(font);
		}
		if (votes != null) {
			votes.setFont(font);
		}
	}

	/**
	 * Touches only the two number labels, so it does nothing in voting mode.
	 */
	public void setFontForNumbers(Font font) {
		if (percents != null) {
			font.getSize();
			percents.setFont(font);
		}
		if (votes != null) {
			votes.setFont(font);
		}

	}

	public void setEnabled(boolean enabled) {
		button.setEnabled(enabled);
	}

	public void setSelected(boolean selected) {
		button.getModel().setSelected(selected);
	}

	public boolean isSelected() {
		return button.getModel().isSelected();
	}

	/**
	 * Does nothing in voting mode; in results mode count must be non-null for the size check.
	 * Above 999999, a tooltip shows the full number followed directly by one of three word forms
	 * chosen by the last digit: 1000001 takes the first, 1000003 the second, and 1000000 or
	 * 1000007 the third.
	 */
	public void setVotes(Long count) {
		if (votes != null) {
			votes.setText("(" + count + ")");
			if (count > 999999) {
				long mod = count % 10;
				String tooltip = count.toString();
				if (mod == 1) {
					tooltip += "голос";
				} else if (((mod > 1) && (mod < 5))) {
					tooltip += "голоса";
				} else {
					tooltip += "голосов";
				}
				votes.setToolTipText(tooltip);
			}
		}
	}

	public void setPercents(String text) {
		if (percents != null) {
			percents.setText(text);
		}

	}

	/**
	 * Returns the horizontal room the row needs beside the button text: 30 pixels as a base, plus
	 * 48 for the vote label in results mode, giving 78.
	 */
	public int getSpareSize() {
		int width = 30;
		if (panel != null) {
			width += 48;
		}
		return width;
	}
}
