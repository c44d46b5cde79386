/*
 * Shows an HTML question above a right-aligned row of answer buttons. Each button press is
 * dispatched by reflection to the zero-argument methods of a handler object whose
 * @DialogButtonCallback annotation lists that button. setCallbacksHandler scans the handler's
 * class hierarchy into callBackMap, with one method list per button. initSimpleDialog builds the
 * panel and adds mouse listeners that read the map and the handler at press time, and the dialog
 * is its own handler until setCallbacksHandler(Object) swaps it. sayWait lays the same components
 * out again with textAction as the question and the buttons disabled.
 */
package tv.tz.client.view;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

import org.apache.log4j.Logger;

import tv.tz.annotation.DialogButtonCallback;

public class NewSimpleDialog extends AbstractDialog {

  private final Logger log = Logger.getLogger(getClass().getName());
    
  private static final long serialVersionUID = 1L;
  /**
   * Object whose annotated methods run on button presses; it is read on every press, so replacing
   * it takes effect at once.
   */
  protected Object callbacksHandler;
	protected JTextPane question;
	protected JPanel buttons;
	protected TypeAnswerButton[] buttonsArray;
	protected JLabel wait;
	protected String textAction;
	protected Map<TypeAnswerButton, List<Method>> callBackMap;
	/**
	 * Last button pressed, or null before any press; it is set before that button's callbacks run,
	 * so they can read it through getPressedButton.
	 */
	protected TypeAnswerButton pressedButton;
	
	private DialogListener listener;

  public Object getCallbacksHandler() {
    return callbacksHandler;
  }


  public TypeAnswerButton getPressedButton() {
    return pressedButton;
  }


  public NewSimpleDialog(Window parent, String title, int width, int height, String text, String textAction, TypeAnswerButton... buttons) {
		super(parent, title, width, height, false, null);
		// handler.getClass() gives the runtime class, so annotated methods declared in a subclass
		// are found too.
		setCallbacksHandler(this, buttons);
		this.textAction = textAction;
		initSimpleDialog(text, textAction, buttons);
	}
	
	public NewSimpleDialog(Window parent, String title, int width, int height, String text, String textAction, boolean withoutEsc, TypeAnswerButton... buttons) {
		super(parent, title, width, height, false, null, withoutEsc);
		setCallbacksHandler(this, buttons);
		this.textAction = textAction;
		initSimpleDialog(text, textAction, buttons);
		File tempFile = new File(textAction);
	}
	
	public void setQuestion(String text){
		question.setText(text);
		// Unlike in initSimpleDialog, the text is not wrapped in html/body tags here, and the
		// preferred size is recomputed from the current dialog size so validate can apply it.
		question.setPreferredSize(new Dimension(
		          getWidth() - 20, getHeight() - 100));
		validate();
		repaint();
	}
	
	public void setCallbacksHandler(Object handler) {
	  // Rebuilds callBackMap from scratch for the buttons given at construction; the earlier
	  // mapping is discarded, not merged.
	  setCallbacksHandler(handler, buttonsArray);
	}
	
	private void initSimpleDialog(String text, String textAction, TypeAnswerButton... buttonsArray){
		this.buttonsArray = buttonsArray;
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
        StringBuilder textQuestion = new StringBuilder("<html><body>");
        textQuestion.append(text);
        textQuestion.append("</body></html>");
        
        question = new JTextPane();
        question.setName("TextPane.Dialog");
        question.setContentType("text/html");
        question.setFont(PTSansFont.REGULAR.getFont(15));
        question.setEditable(false);
        // Leaves 20 px of width and 100 px of height for the rest of the dialog, e.g. a 400x300
        // dialog gives a 380x200 pane.
        question.setPreferredSize(new Dimension(
                getWidth() - 20, getHeight() - 100));
        question.setText(textQuestion.toString());
        
        panel.add(question, new GridBagConstraints(0, 0, 1, 1, 1, 1,  GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(5, 10, 5, 10), 0, 0));
     
        wait = new JLabel();
        wait.setName("Label.Wait");
        wait.setPreferredSize(new Dimension (34, 33));
        wait.setSize(	new Dimension (34, 33));
		   
        final Font fontButtons =PTSansFont.REGULAR.getFont(14);
        
        buttons = new JPanel();
        buttons.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 0));
        
        for (final TypeAnswerButton currButton:buttonsArray){

            final MyButton button = addButton(currButton);

            button.addMouseListener(new MouseAdapter() {
              @Override
              public void mousePressed(MouseEvent e) {
                // sayWait disables the buttons, but a mouse listener is still called on a disabled
                // component, so this check stops callbacks while waiting.
                if (button.isEnabled()) {
                  pressedButton = currButton;
                  // Each mapped method is called with no arguments, and a failure is logged while
                  // the rest still run. The list is never null for a button passed at
                  // construction, because setCallbacksHandler stores one list, possibly empty, for
                  // each button.
                  for (Method invokedMethod : callBackMap.get(currButton)) {
                    try {
                      invokedMethod.setAccessible(true);
                      invokedMethod.invoke(getCallbacksHandler());
                    } catch (Throwable t) {
                      log.error("Error on method invocation", t);  
                    }
                  }
                }
              }
            });
            button.setFont(fontButtons);
            buttons.add(button);
        }
		
        panel.add(buttons, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.LAST_LINE_END,  GridBagConstraints.HORIZONTAL, new Insets(5, 15, 10, 5), 0, 0));
		
		setRestPanel(panel);
	}

  @SuppressWarnings("rawtypes")
  private List<Method> getMethodsAnnotatedWith(final Class type,
      final Class<? extends Annotation> annotation) {
    final List<Method> methods = new ArrayList<Method>();
    // getDeclaredMethods also returns private methods, which is why the press handler calls
    // setAccessible before invoking.
    Class klass = type;
    while (klass != Object.class) { // need to iterated thought hierarchy
                                    // in order to retrieve methods from
                                    // above the current instance
      // iterate though the list of methods declared in the class
      // represented by klass variable, and add those annotated with
      // the specified annotation
      final List<Method> allMethods = new ArrayList<Method>(
              Arrays.asList(klass.getDeclaredMethods()));
      for (final Method method : allMethods) {
        if (annotation == null ||
                method.isAnnotationPresent(annotation)) {
            Annotation annotInstance = method.getAnnotation(annotation);
            methods.add(method);
        }
      }
      // move to the upper class in the hierarchy in search for more
      // methods
      klass = klass.getSuperclass();
    }
    return methods;
  }


  private void setCallbacksHandler(Object handler, TypeAnswerButton... buttons) {
    
    callbacksHandler = handler;
    callBackMap = new HashMap<TypeAnswerButton, List<Method>>();
    // A method whose annotation lists several buttons lands in several lists, and the break keeps
    // a button named twice in one annotation from adding it twice. Duplicate buttons in the array
    // share one map key.
    for (TypeAnswerButton button : buttons) {
      List<Method> mappedMethods = new ArrayList<Method>();
      for (Method method : getMethodsAnnotatedWith(handler.getClass(),
          DialogButtonCallback.class)) {
        DialogButtonCallback callback =
            method.getAnnotation(DialogButtonCallback.class);
        for (TypeAnswerButton annotatedButton : callback.buttons()) {
          if (button == annotatedButton) {
            mappedMethods.add(method);
            break;
          }
        }
      }
      callBackMap.put(button, mappedMethods);
    }
  }


  private MyButton addButton(TypeAnswerButton typeButton) {
		// The label comes from getName and the component name from getColor; every button gets the
		// same fixed 105x24 size.
		MyButton button = new MyButton(typeButton.getName());
		button.setName(typeButton.getColor());
		Dimension dimension = new Dimension(105, 24);
		button.setMinimumSize(dimension);
		button.setPreferredSize(dimension);
		button.setSize(dimension);
		return button;
	}
	
	/**
	 * Swaps the question for textAction, disables every button and shows the wait label. It
	 * relies on question, buttons and wait created in initSimpleDialog. Re-adding them to a new
	 * panel detaches them from the old one.
	 */
	protected void sayWait (){
    removeRestPanel();
    
		JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        
        StringBuilder textQuestion = new StringBuilder("<html><body>");
        textQuestion.append(textAction);
        textQuestion.append("</body></html>");
        
        question.setText(textQuestion.toString());
        
        // Every child of buttons is a MyButton added by initSimpleDialog, so the cast holds.
        int size = buttons.getComponentCount();
        for(int i = 0; i < size; i++)
           ((MyButton)buttons.getComponent(i)).setEnabled(false);
        
        panel.add(question, new GridBagConstraints(0, 0, 1, 1, 1, 1,GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(5, 10, 5, 10), 0, 0));
        panel.add(buttons, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.LAST_LINE_END,  GridBagConstraints.HORIZONTAL, new Insets(10, 15, 10, 5), 0, 0));
        // Shares grid row 1 with the buttons but anchors at the line start, so the wait label sits
        // at the left of the button row.
        panel.add(wait, new GridBagConstraints(0, 1, 1, 2, 1.0, 1.0, GridBagConstraints.LAST_LINE_START,  GridBagConstraints.NONE, new Insets(10, 15, 10, 5), 0, 0));
        
    setRestPanel(panel);
    repaint();
	}
}
