/*
 * Builds a side panel with two category buttons, one for MESSAGE and one for NOTICE, and keeps the
 * pressed look in line with the category stored in LettersModel. init creates the buttons, stacks
 * them in a one-column grid pinned to the top, then calls update. A click sends a
 * LettersCategorySelectEvent through the inherited dispatcher rather than changing the model
 * directly, so the pressed state changes only when update runs again.
 */
package tv.tz.client.view.letters;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.springframework.context.annotation.Scope;

import tv.tz.client.event.letters.LettersCategorySelectEvent;
import tv.tz.client.model.catalog.LettersModel;
import tv.tz.client.persistance.messages.LetterTypeEnum;
import tv.tz.client.view.ButtonType;
import tv.tz.client.view.FirstView;
import tv.tz.client.view.MyButton;

@Named
@Scope(value = "prototype")
public class LetterCategoryList extends LetterViewScrollPane implements ActionListener {

    private static final long serialVersionUID = 1L;
    private final static GradientPaint GRADIENT_PAINT = new GradientPaint(0f, 0f, new Color(202, 201, 189, 120), 0f, 0f, new Color(249, 249, 244, 150));
    @Inject
    private LettersModel lettersModel;
    /**
     * Holds the buttons in creation order. init reads entries 0 and 1 directly, so it relies on
     * exactly two buttons being added.
     */
    List<MyButton> list;

    public LetterCategoryList() {
	setName("Panel.Black");
	// The same 200 by 10 size is used as preferred and minimum, so the scroll pane keeps its width
	// when the window shrinks.
	final Dimension dimension = new Dimension(200, 10);
	scrollPane.setPreferredSize(dimension);
	scrollPane.setMinimumSize(dimension);

	setLayout(new GridBagLayout());
    }

    @Override
    public void init() {
	super.init();
	// The list is recreated on each init, so a repeated init starts from a fresh button list.
	list = new LinkedList<MyButton>();
	{
	    final MyButton buttonLetters = new MyButton(ButtonType.CATEGORY_BUTTON, FirstView.loadImage("letterIcon.png"),
		    FirstView.loadImage("letterIconPressed.png"), GRADIENT_PAINT, "Сообщения");
	    buttonLetters.setData(LetterTypeEnum.MESSAGE);
	    addCategoryButton(buttonLetters);

	    final MyButton buttonWarnings = new MyButton(ButtonType.CATEGORY_BUTTON, FirstView.loadImage("letterIcon.png"),
		    FirstView.loadImage("letterIconPressed.png"), GRADIENT_PAINT, "Уведомления");
	    buttonWarnings.setData(LetterTypeEnum.NOTICE);
	    addCategoryButton(buttonWarnings);
	}

	final int size = list.size();
	JPanel boxPanel = new JPanel();
	final GridLayout gridLayout = new GridLayout(size, 1, 0, 0);
	boxPanel.setLayout(gridLayout);

	boxPanel.add(list.get(0));
	boxPanel.add(list.get(1));

	// Weight 1 with a NORTH anchor and HORIZONTAL fill keeps the grid at the top, stretched to
	// full width, with spare height left below it.
	add(boxPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTH,
		GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

	update();
    }

    @Override
    public void update() {
	LetterTypeEnum categoryLetters = lettersModel.getCurrentCategoryLetters();
	for (Component component : list) {
	    if (component instanceof MyButton) {
		MyButton myButton = ((MyButton) component);
		// Identity comparison is enough for enum constants. A null current category leaves both
		// buttons unpressed.
		myButton.getModel().setPressed((LetterTypeEnum) myButton.getData() == categoryLetters);
	    }
	}
	super.update();
    }

    private void addCategoryButton(final MyButton myButton) {
	myButton.setHorizontalAlignment(SwingConstants.LEFT);
	myButton.setHorizontalTextPosition(SwingConstants.RIGHT);
	myButton.setVerticalAlignment(SwingConstants.CENTER);
	myButton.addActionListener(this);
	Dimension dimension = new Dimension(188, 30);
	myButton.setMinimumSize(dimension);
	myButton.setPreferredSize(dimension);
	myButton.setSize(dimension);
	list.add(myButton);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
	// The cast holds because this listener is attached only to buttons built in addCategoryButton.
	MyButton myButton = (MyButton) e.getSource();
	Object data = myButton.getData();
	if (data instanceof LetterTypeEnum) {
	    LetterTypeEnum categoryLetters = (LetterTypeEnum) data;
	    eventDispatcher.fireEvent(new LettersCategorySelectEvent(this, categoryLetters));
	}
    }
}
