package tv.tz.client.view.filter;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.letters.ChangeLettersStatus;
import tv.tz.client.event.letters.LetterFiltersChanged;
import tv.tz.client.model.catalog.LettersModel;
import tv.tz.client.view.PTSansFont;

/**
 * Панель управления отображением писем пользователя.
 * @see LettersModel
 */
@Named
@Singleton
public class LetterFilterPanel extends JPanel {
    /**
     * Модель данных писем пользователя.
     */
    @Inject
    protected LettersModel lettersModel;
    /**
     * Диспетчер событий, реализация паттерна Наблюдатель
     */
    @Inject
    protected EventDispatcher eventDispatcher;
    private JCheckBox isReadCheck;
    private JCheckBox notReadCheck;
    private JButton allIsRead;
    private Font textFont;

    /**
     * Установка параметров панели.
     */
    public LetterFilterPanel() {
        setName("Panel.Category");
        setLayout(new GridBagLayout());
        // The same 840x58 size is used as preferred, actual and minimum size, so the layout keeps
        // this height.
        Dimension dimension = new Dimension(840, 58);
        setPreferredSize(dimension);
        setSize(dimension);
        setMinimumSize(dimension);
        textFont = PTSansFont.REGULAR.getFont(12);
    }

    /**
     * Заполнение панели управления отображением писем.
     */
    public void init() {
        isReadCheck = new JCheckBox("<html><font color='#595959'><b>Прочитанные</b></font><html>");
        isReadCheck.setFont(textFont);
        notReadCheck = new JCheckBox("<html><font color='#595959'><b>Не прочитанные</b></font><html>");
        notReadCheck.setFont(textFont);
        JPanel checkPanel = new JPanel();
        checkPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
        checkPanel.add(isReadCheck);
        checkPanel.add(notReadCheck);
        // Checkboxes and button share cell (0,0). The anchors pin the checkboxes bottom-left and
        // the button bottom-right of the same cell.
        add(checkPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.LAST_LINE_START,
                GridBagConstraints.NONE, new Insets(0, 0, 7, 0), 0, 0));
        allIsRead = new JButton("Отметить все как прочитанное");
        allIsRead.setName("Button.Blue");
        allIsRead.setFont(PTSansFont.REGULAR.getFont(13));
        add(allIsRead, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.LAST_LINE_END,
                GridBagConstraints.NONE, new Insets(0, 0, 5, 10), 0, 0));
        isReadCheck.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // mousePressed fires before the checkbox toggles itself, so the clicked box's
                // value is negated to send the state it is about to get. The other box is sent as
                // is.
                eventDispatcher.fireEvent(new LetterFiltersChanged(LetterFilterPanel.this, !isReadCheck.isSelected(),
                        notReadCheck.isSelected()));
                super.mousePressed(e);
            }
        });
        notReadCheck.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                eventDispatcher.fireEvent(new LetterFiltersChanged(LetterFilterPanel.this, isReadCheck.isSelected(),
                        !notReadCheck.isSelected()));
                super.mousePressed(e);
            }
        });
        allIsRead.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                eventDispatcher.fireEvent(new ChangeLettersStatus(LetterFilterPanel.this, true));
            }
        });
    }

    /**
     * Обновить кнопки фильтров в соответствии с моделью данных
     * @see #lettersModel
     */
    public void updateFilterPanel() {
        // Setting selection through the button model fires no mouse events, so the filter
        // listeners above do not send LetterFiltersChanged again.
        isReadCheck.getModel().setSelected(lettersModel.isChosenRead());
        notReadCheck.getModel().setSelected(lettersModel.isChosenNotRead());
    }
}
