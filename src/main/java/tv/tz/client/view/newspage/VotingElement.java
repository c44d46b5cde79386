/*
 * Builds the Swing panel for one poll from a VotingModel: an optional bold HTML title, one
 * VotingAnswer row per answer option except the -1 option, and, while voting is still open, a vote
 * button and an abstain button. When the user has already voted, or the poll has finished or
 * closed, the rows are disabled and show a percentage and a count, and the user's own choices are
 * selected. Selection listeners keep ownAnswerBoxs equal to the current picks; the vote button
 * sends their indexes in a VoteAnswersEvent, and the abstain button sends only -1.
 * getElementHeight estimates the panel's height for a given width so the containing list can size
 * itself.
 */
package tv.tz.client.view.newspage;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

import tv.tz.catalog.model.voting.AnswerOption;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.news.VoteAnswersEvent;
import tv.tz.client.model.VotingModel;
import tv.tz.client.view.PTSansFont;

public class VotingElement extends JPanel {

	private VotingModel votingModel;
	private EventDispatcher eventDispatcher;

	/**
	 * answerBoxs holds every rendered option row in display order. ownAnswerBoxs holds only the
	 * rows the user has picked so far and is filled solely by the selection listeners.
	 */
	private List<VotingAnswer> answerBoxs;
	private List<VotingAnswer> ownAnswerBoxs;

	private JButton voteButton;
	private JTextPane title;
	/**
	 * True only while the panel accepts a vote: no own answers are recorded and neither the
	 * finishing time nor the closing time has passed.
	 */
	private boolean not_voted;

	public VotingElement(VotingModel votingModel, boolean line, EventDispatcher dispatcher) {
		super();
		this.votingModel = votingModel;
		this.eventDispatcher = dispatcher;
		// The named style gives the panel a bottom line; VotingsPanel passes true for every poll
		// except the last one.
		if (line)
			setName("Panel.DownLine");
		setLayout(new GridBagLayout());
		initPanel();
	}

	private void initPanel() {

		String theme = votingModel.getTitle();
		List<Integer> ownAnswers = votingModel.getOwnAnswers();
		List<AnswerOption> answers = votingModel.getAnswerOptions();

		Long maxChoices = votingModel.getMaxAnswers();

		Font buttonFont = PTSansFont.REGULAR.getFont(13);
		Font textFont = PTSansFont.REGULAR.getFont(12);

		Long amountVotes = votingModel.getAmountVotes();
		// A null or zero total is replaced by 1 so the percentage division below never divides by
		// zero; with no votes every count is 0, so each row shows 0%.
		if (amountVotes == null || amountVotes == 0)
			amountVotes = 1L;

		Long nowTime = System.currentTimeMillis();
		Long finishTime = votingModel.getFinishigTime();
		Long closeTime = votingModel.getClosingTime();

		if (theme != null) {
			addTheme(theme);
		}

		not_voted = ownAnswers == null || ownAnswers.isEmpty();

		// Once either deadline has passed, the poll is shown as results even if the user never
		// voted.
		if (finishTime < nowTime || closeTime < nowTime)
			not_voted = false;

		int indexY = 0;

		answerBoxs = new LinkedList<VotingAnswer>();
		ownAnswerBoxs = new LinkedList<VotingAnswer>();
		VotingAnswer votingAnswer;
		Long count;
		double value;
		for (AnswerOption answer : answers) {
			Integer indexAnswer = answer.getIndex();
			if (indexAnswer != null && indexAnswer == -1) { // abstain option is offered by its own button
				continue;
			}
			votingAnswer = new VotingAnswer(indexAnswer, maxChoices, not_voted);
			StringBuilder name = new StringBuilder();
			if (!not_voted) {
				count = answer.getCount();
				if (count != null) {
					// For example, 3 votes out of 8 gives 37.5, which Math.round turns into 38,
					// shown as "38%".
					value = (count.doubleValue() * 100) / amountVotes.doubleValue();
					votingAnswer.setPercents(new StringBuilder(String.valueOf(Math.round(value))).append('%').toString());
					votingAnswer.setVotes(count);
				}
				// Selecting the user's own answers makes them stand out among the results.
				if (ownAnswers != null) {
					for (Integer index : ownAnswers) {
						if (indexAnswer.equals(index))
							votingAnswer.setSelected(true);
					}
				}
				votingAnswer.setEnabled(false);
			}
			name.append(answer.getName());
			votingAnswer.setFont(textFont);

			votingAnswer.setText(name.toString());
			answerBoxs.add(votingAnswer);

			// Listeners are attached only while voting is open. With maxChoices above 1 the rows
			// act like capped checkboxes; otherwise they act like a radio group.
			if (not_voted) {
				if (maxChoices > 1)
					setListener(votingAnswer, maxChoices);
				else
					setListener(votingAnswer);
			}
			// add to the main panel
			indexY++;
			votingAnswer.getButton().setHorizontalAlignment(SwingConstants.LEFT);
			// The title occupies row 0, so indexY is incremented first and option rows start at
			// row 1.
			this.add(votingAnswer.getElement(), new GridBagConstraints(0, indexY, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 10, 0, 10), 0, 0));
		}

		JPanel panelForButtons = new JPanel();
		panelForButtons.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));

		if (not_voted) {
			voteButton = new JButton("Проголосовать");
			voteButton.setName("Button.Green");
			voteButton.setFont(buttonFont);
			voteButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					List<Integer> list = new LinkedList<Integer>();
					for (VotingAnswer box : ownAnswerBoxs) {
						list.add(box.getIndexAnswer());
					}
					if (!list.isEmpty()) {
						eventDispatcher.fireEvent(new VoteAnswersEvent(this, votingModel.getId(), list));
					}
				}
			});

			JButton refuseButton = new JButton("Воздержаться");
			refuseButton.setName("Button.Green");
			refuseButton.setFont(buttonFont);
			refuseButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					List<Integer> list = new LinkedList<Integer>();
					list.add(-1);
					eventDispatcher.fireEvent(new VoteAnswersEvent(this, votingModel.getId(), list));
				}
			});
			panelForButtons.add(voteButton);
			panelForButtons.add(refuseButton);
		}

		// answers.size() + 1 also counts any skipped -1 option, so this row index is at or past
		// the last option row. That keeps the buttons below all the answers.
		this.add(panelForButtons, new GridBagConstraints(0, answers.size() + 1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 0, 10, 0), 0, 0));
	}

	/**
	 * When a row becomes selected, it is added to the picks only if fewer than maxChoices rows are
	 * already picked; otherwise its selection is undone. For example, with maxChoices 2 and two
	 * rows picked, clicking a third row leaves it unselected. Deselecting a row removes it from
	 * the picks.
	 */
	private void setListener(final VotingAnswer checkBox, final Long maxChoices) {
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (maxChoices > 1) {
					if (checkBox.isSelected()) {
						if (ownAnswerBoxs.size() >= maxChoices) {
							checkBox.setSelected(false);
						} else {
							ownAnswerBoxs.add(checkBox);
						}
					} else {
						ownAnswerBoxs.remove(checkBox);
					}
				}
			}
		};
		checkBox.getButton().addActionListener(listener);
	}

	/**
	 * Each click deselects every earlier pick, so ownAnswerBoxs holds exactly this one row
	 * afterwards. Clicking the already chosen row keeps it selected.
	 */
	private void setListener(final VotingAnswer checkBox) {
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				for(VotingAnswer ans : ownAnswerBoxs) {
					ans.setSelected(false);
				}
				ownAnswerBoxs.clear();
				ownAnswerBoxs.add(checkBox);
				checkBox.setSelected(true);
			}
		};
		checkBox.getButton().addActionListener(listener);
	}

	private void addTheme(String theme) {
		title = new JTextPane();
		title.setEditable(false);
		title.setContentType("text/html");
		title.setFont(PTSansFont.REGULAR.getFont(13));
		title.setText(new StringBuilder("<b>").append(theme).append("</b>").toString());
		this.add(title, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(15, 10, 5, 10), 0, 0));
	}

	/**
	 * The estimate starts at a base of 42, adds the title's height at this width, and adds 24 for
	 * the button row while voting is open. Each option then adds its wrapped text height at the
	 * width left after getSpareSize, plus 5, and 5 more when its element is a JPanel. A row whose
	 * measurement throws an exception is left out of the total.
	 */
	public int getElementHeight(int widthAnswer) {
		int intValue = 42;
		if (title != null) {
			intValue += this.getHeightOfComponent(title, widthAnswer);
		}
		if (not_voted) {
			intValue += 24;
		}
		int width, heightElement;
		JToggleButton button;
		for (VotingAnswer box : answerBoxs) {
			button = box.getButton();
			// Clearing the preferred size and then fixing the width makes the text wrap at that
			// width rather than at an earlier cached size.
			button.setPreferredSize(null);
			width = widthAnswer - box.getSpareSize();
			button.setSize(new Dimension(width, Short.MAX_VALUE));
			try {
				heightElement = this.getHeightOfText(button.getText(), width) + 5;
				if (box.getElement() instanceof JPanel) {
					intValue += 5;
				}
				intValue += heightElement;
			} catch (Exception e) {
				continue;
			}
		}
		return intValue;
	}

	private int getHeightOfText(String text, int widthAnswer) {
		JTextPane label = new JTextPane();
		label.setText(text);
		label.setFont(PTSansFont.REGULAR.getFont(12));
		return getHeightOfComponent(label, widthAnswer);
	}

	/**
	 * The component is given the target width and a very large height, so its preferred height
	 * becomes the wrapped height for that width; if the measurement throws, the method returns 1.
	 */
	private int getHeightOfComponent(Component comp, int widthAnswer) {
		comp.setPreferredSize(null);
		comp.setSize(new Dimension(widthAnswer, Short.MAX_VALUE));
		double heightElement;
		try {
			heightElement = comp.getPreferredSize().getHeight();
			return new Double(heightElement).intValue();
		} catch (Exception e) {
			return 1;
		}
	}
}
