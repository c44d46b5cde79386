/*
 * Draws a gray two-line hint inside an editor pane while it is empty and unfocused. A focus
 * listener toggles the flag and repaints, so the hint disappears as soon as the pane gains focus.
 */
package tv.tz.client.view;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.font.TextAttribute;
import java.text.AttributedString;

import javax.swing.JEditorPane;

public class MessagePane extends JEditorPane {
	private static final long serialVersionUID = -4201398753512846542L;

	/**
	 * True while the pane lacks focus; it starts true so the hint shows before the first focus.
	 */
	private boolean showMessage = true;

	private Font fontHeader = PTSansFont.CAPTION.getFont(20);
	private Font fontText = PTSansFont.REGULAR.getFont(17);

	public MessagePane() {
		addFocusListener(new FocusListener() {

            @Override
            public void focusLost(FocusEvent e) {
                showMessage = true;
                repaint();
            }

            @Override
            public void focusGained(FocusEvent e) {
                showMessage = false;
                repaint();
            }
        });
	}
	
	@Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The hint is painted over the normal content only when there is no text and no focus.
        if (!getText().isEmpty()) {
            return;
        }
        if (!showMessage) {
            return;
        }
        paintAttentionMessage(g);
    }
	
	private void paintAttentionMessage(Graphics g) {
		AttributedString astr2 = new AttributedString("Чем подробнее Вы опишете свою проблему, тем быстрее и качественнее");
		astr2.addAttribute(TextAttribute.FONT, fontText);
		astr2.addAttribute(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
		astr2.addAttribute(TextAttribute.FOREGROUND, Color.gray);
		// drawString does not wrap, so the hint is split into two strings drawn at baselines 20
		// and 40.
		g.drawString(astr2.getIterator(), 1, 20);
		
		AttributedString astr3 = new AttributedString("мы сможем Вам помочь.");
		astr3.addAttribute(TextAttribute.FONT, fontText);
		astr3.addAttribute(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
		astr3.addAttribute(TextAttribute.FOREGROUND, Color.gray);
		g.drawString(astr3.getIterator(), 1, 40);
	}
}
