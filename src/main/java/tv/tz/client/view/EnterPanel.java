package tv.tz.client.view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.LogoutEvent;
import tv.tz.client.model.Model;
import tv.tz.client.view.letters.LetterButton;

/**
 * Клас, который включает в себя кнопочки и много чего ещё
 * 
 *
 */
public class EnterPanel extends JPanel{

	private EventDispatcher eventDispatcher;
	private JLabel welcomeLabel;
	private LetterButton letterButton;
	private MyButton exitButton;
	
	/**
	 * Конструктор
	 * 
	 * @param letterButton кнопка писем
	 * @param pEventDispatcher дисптечер событий
	 */
	public EnterPanel(LetterButton letterButton,  
					EventDispatcher pEventDispatcher) {
		eventDispatcher = pEventDispatcher;
		this.letterButton = letterButton;
		
		// предпочитаемый размерчик
		Dimension dimension = new Dimension(240,58);
		setPreferredSize(dimension);
		setSize(dimension);
		// With no layout manager, children are placed only by the setBounds calls in updateText.
		setLayout(null);
		setOpaque(false); // clear, so that the dark header shows under the white exit button and the yellow letters count
		
		welcomeLabel = new JLabel();
		welcomeLabel.setFont(HelvFont.NORMAL.getFont(11));
		welcomeLabel.setName("Label.Authorized");
		
		// The exit button is only created here; it appears once updateText adds it.
		exitButton = new MyButton("Выход");
		exitButton.setFont(HelvFont.NORMAL.getFont(10));
		exitButton.setForeground(Color.WHITE);
		exitButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Here this is the listener, so the listener object is the event source.
				EnterPanel.this.eventDispatcher.fireEvent(new LogoutEvent(this));
				
			}
		});
	}
	/**
	 * Обновление текста и расположения элементов
	 * 
	 * @param model модель содержащая логин
	 */
	public void updateText(Model model) {
		// Clearing first lets repeated calls avoid adding the same children twice.
		this.removeAll();
		// The model must already hold a login, or this throws.
		welcomeLabel.setText(
				new StringBuilder("Добро пожаловать, ").append(model.getLogin().getLogin())
				.append("!").toString());
		welcomeLabel.setBounds(9, 10, 215, 15);
		this.add(welcomeLabel);
		letterButton.setBounds(9, 30, 85, 20);
		this.add(letterButton);
		exitButton.setBounds(180, 32, 50,15);
		this.add(exitButton);
		// Children changed, so the panel must be validated and repainted to show them.
		this.validate();
		this.repaint();
	}
}
