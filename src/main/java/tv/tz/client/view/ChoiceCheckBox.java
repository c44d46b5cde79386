/*
 * A pop-up check-box list for picking between min and max values of type T, which edits the
 * caller's setChosen list in place. Each constructor calls init first, which builds the panels,
 * the OK button and the revert handlers, then fillCheckBoxes, which adds a box per value.
 * firstChosen holds the last committed choice; Escape, and focus loss unless pressOk is set, copy
 * it back into setChosen and call clickButton2, while OK, or any pick when max is 1, commits and
 * calls clickButton1. Typing a letter scrolls to the boxes starting with it and moves the mouse
 * onto them.
 */
package tv.tz.client.view;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import tv.tz.client.PlatformProvider;

public class ChoiceCheckBox<T> extends JDialog {

	private static final long serialVersionUID = 1L;

	private int min;
	private int max;
	private int amount;
	
	/**
	 * Matches the rule in init: the OK button is added only when more than one value may be
	 * chosen.
	 */
	public boolean isButtonOkVisible() {
		if (this.max > 1) return true;
		return false;
		
	}
	
	/**
	 * Set when a choice is committed, so the focus listener does not roll it back;
	 * setVisible(true) clears it.
	 */
	protected boolean pressOk;

	protected List<T> firstChosen = new LinkedList<T>();
	private JButton buttonOk;
	private DialogListener listener;
	private JScrollPane scrollPane;
	protected JPanel emptyPanel;
	private Character selectedLetter;
	private int count;
	
	public ChoiceCheckBox(Window parent, List<T> valueSet, List<String> selectedFileNames, List<T> setChosen, int minNumber, int maxNumber, 
			DialogListener pListener) {
		super(parent);
		
		this.selectedFileNames = selectedFileNames;
		
		init(parent, valueSet, setChosen, minNumber, maxNumber, pListener);
		fillCheckBoxes(valueSet, setChosen);
	}
	
	public ChoiceCheckBox(Window parent, List<T> valueSet, List<T> setChosen, int minNumber, int maxNumber, 
			DialogListener pListener) {
		super(parent);
		
		init(parent, valueSet, setChosen, minNumber, maxNumber, pListener);
		fillCheckBoxes(valueSet, setChosen);
	}
	/**
	 * Must run before fillCheckBoxes, because it creates emptyPanel and buttonOk, and validation()
	 * needs buttonOk.
	 */
	private void init(Window parent, List<T> valueSet, List<T> setChosen, int minNumber, int maxNumber, 
			DialogListener pListener) {
		
		this.valueSet = valueSet;
		this.setChosen = setChosen;
		this.listener = pListener;
		
		setUndecorated(true);
		setResizable(false);
		setSize(65, 50);
		setModal(false);
        
		//если фокус уйдет с выпадающего списка на родительское окно, закроем список выбора
		SwingUtilities.getWindowAncestor(parent);
		// Snapshot of the caller's selection at open, used by Escape and focus loss to undo the
		// edits.
		firstChosen.addAll(setChosen);

		pressOk = false;
		addWindowFocusListener(new WindowAdapter() {
			@Override
			public void windowLostFocus(WindowEvent arg0) {
				if (!pressOk) {
					setChosen.clear();
					setChosen.addAll(firstChosen);
					setVisible(false);
					ChoiceCheckBox.this.listener.clickButton2();
				}
			}
		});
		this.min = minNumber;
		this.max = maxNumber;
		if (setChosen != null) {
			this.amount = setChosen.size();
		}
		else {
			this.amount = 0;
		}
		
		panel = new JPanel();
		panel.setName("Panel.PanelChoice");
		panel.setLayout(new GridBagLayout());
		this.setContentPane(panel);
		
		PlatformProvider.getCurrentPlatform().setPaneOpacity(this);
		PlatformProvider.getCurrentPlatform().setWindowOpacity(this);
		
		
		//close when press escape
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		ActionListener actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				setChosen.clear();
				setChosen.addAll(firstChosen);
				setVisible(false);
				ChoiceCheckBox.this.listener.clickButton2();
			}
		};
		this.getRootPane().registerKeyboardAction(actionListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		PlatformProvider.getCurrentPlatform().setDraggableProperty(this.getRootPane());
		
		emptyPanel = new JPanel();
		emptyPanel.setName("Panel.MyPanel");
		emptyPanel.setLayout(new BoxLayout(emptyPanel, BoxLayout.Y_AXIS));
		scrollPane = new JScrollPane(emptyPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.getVerticalScrollBar().setName("ScrollBar.White");
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		
		panel.add(scrollPane,new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 
				GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(5, 5, 5, 0), 0, 0));
		
		buttonOk = new JButton("OK");
		buttonOk.setName("Button.Green");
		buttonOk.setFont(PTSansFont.REGULAR.getFont(14));
		if (this.max > 1) {
			this.panel.add(buttonOk,new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, 
					GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 5, 10), 0, 0));
			
		}
		validation();
		buttonOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pressOk = true;
				firstChosen.clear();
				firstChosen.addAll(setChosen);
				setVisible(false);
				ChoiceCheckBox.this.listener.clickButton1();
			}
		});
	}
	/**
	 * Adds one check box per value, labelled with the value itself if it is a String and with
	 * toString() otherwise.
	 */
	protected void fillCheckBoxes(List<T> valueSet, final List<T> setChosen) {
		final KeyAdapter keyAdapter = new KeyAdapter() {
			
			@Override
			public void keyReleased(KeyEvent e) {
				char key = e.getKeyChar();
				Character charKey = key;
				if(selectedLetter != null && selectedLetter.equals(charKey)) {
					count++;
				}
				else {
					selectedLetter = charKey;
					count = 0;
				}
				int size = emptyPanel.getComponentCount();
				if(size==0) return;
				int i = 0;
				int similar = 0;
				boolean choosen = false;
				for(Component comp : emptyPanel.getComponents()) {
					if(comp instanceof JCheckBox) {
						JCheckBox button = (JCheckBox) comp;
						char charAt = button.getText().toLowerCase().charAt(0);
						if(key==charAt) {
							if(similar==count) {
								int heightButton = new Double(button.getPreferredSize().getHeight()).intValue();
								// i counts only check boxes, so the scroll offset assumes every
								// box has the same height.
								ChoiceCheckBox.this.scrollPane.getVerticalScrollBar().setValue(i*heightButton);
								
								int x = new Double(button.getLocationOnScreen().getX() + 10).intValue();
								int y = new Double(button.getLocationOnScreen().getY() + 5).intValue();
								try {
									// Moves the pointer onto the box and then one pixel further,
									// so the hover state updates; any failure is ignored.
									Robot robot = new Robot();
									robot.mouseMove(x, y);
									robot.mouseMove(x+1, y);
								} catch (Exception e1) {}
								choosen = true;
								break;
							}
							similar++;
						}
						i++;
					}
				}
				if(similar==0 || count < similar || choosen) return;
				selectedLetter = null;
				keyReleased(e);
			}
		};
		
		ListIterator<T> i = valueSet.listIterator();
		while (i.hasNext()) {
			final T next = i.next();
			String name = "";
			if (next instanceof String) {
				name = (String) next;
			}
			else {
				name = next.toString();
			}
			final JCheckBox check = new JCheckBox(name);
			setCheckboxProperty(next, check);
			check.setFont(PTSansFont.REGULAR.getFont(11));
			if (setChosen.contains(next)) {
				check.getModel().setSelected(true);
			}
			emptyPanel.add(check);
			
			check.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					// When max is 1 the list is emptied first, and the pick is committed and the
					// dialog closed right away, because there is no OK button in that case.
					if (check.getModel().isSelected()){
						if (max == 1) {
							setChosen.clear();
						}
						setChosen.add(next);
						amount = amount + 1;
						
						if (max == 1) {
							pressOk = true;
							firstChosen.clear();
							firstChosen.addAll(setChosen);
							setVisible(false);
							ChoiceCheckBox.this.listener.clickButton1();
						}
					}
					else {
						setChosen.remove(next);
						amount = amount - 1;
					}
					validation();
				}
			});
			check.addKeyListener(keyAdapter);
		}
	}
	private List<T> setChosen;
	private List<T> valueSet;
	protected List<String> selectedFileNames;
	protected JPanel panel;
	
	/**
	 * Hook for subclasses to style each box; it does nothing here.
	 */
	protected void setCheckboxProperty(T i, JCheckBox check) {
		
	}
	
	/**
	 * Reselects the boxes from setChosen by matching box text with trimmed entries; only String
	 * entries can match. amount is then recounted.
	 */
	public void update() {
		
		for (Component elem : emptyPanel.getComponents()) {
			if (elem instanceof JCheckBox) {
				final JCheckBox checkBox = (JCheckBox) elem;
				boolean equals = false;
				for (T value : setChosen) {
					String name = "";
					if (value instanceof String) {
						name = ((String) value).trim();
					}
					if (checkBox.getText().equals(name)) {
						equals = true;
						break;
					}
				}
				checkBox.setSelected(equals);
			}
		}
		this.amount = this.setChosen.size();
	}
	/**
	 * OK is enabled only when min <= amount <= max; for example, with min 1 and max 3, a count of
	 * 0 or 4 disables it.
	 */
	private void validation() {
		if (amount >= min && amount <= max) {
			buttonOk.setEnabled(true);
		}
		else {
			buttonOk.setEnabled(false);
		}
		this.repaint();
	}
	@Override
	public void setVisible(boolean b) {
		// Showing the dialog again clears pressOk, so focus loss after reopening rolls back again.
		if (b)
			pressOk = false;
		super.setVisible(b);
	}
}
