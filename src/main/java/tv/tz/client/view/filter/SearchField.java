/*
 * A text field that paints a grey hint string over itself while it is empty and unfocused. A focus
 * listener toggles showMessage and repaints. paintComponent draws the hint after normal painting
 * only when both conditions hold.
 */
package tv.tz.client.view.filter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.font.TextAttribute;
import java.text.AttributedString;

import javax.swing.JTextField;

import tv.tz.client.view.HelvFont;

/**
 * Вспомогательный класс для вывода сообщений в поле поиска.
 */
public class SearchField extends JTextField {
    private static final long serialVersionUID = -5382291497761832038L;
    private Font fontText = HelvFont.LIGHT_ITALIC.getFont(14);
    /**
     * Starts true, so the hint is visible before the field first gains focus.
     */
    private boolean showMessage = true;
    private String title;

    /**
     * Конструктор класса SearchField - установка обработчика фокуса строки поиска.
     * 
     * @param title -сообщение в строке поиска.
     */
    public SearchField(String title) {
        this.title = title;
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
        // Checked on every paint, so text set while the field is unfocused hides the hint, and
        // clearing the field brings it back.
        if (!getText().isEmpty())
            return;
        if (!showMessage)
            return;
        paintAttentionMessage(g);
    }

    /**
     * Вспомогательный метод для вывода текста в поле фильтра
     * 
     * @param g - графический объект, на котором рисуется сообщение
     */
    private void paintAttentionMessage(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // AttributedString rejects a null title and addAttribute rejects a zero-length one, so
        // title must be non-empty for painting to succeed.
        AttributedString attributed = new AttributedString(title);
        attributed.addAttribute(TextAttribute.FONT, fontText);
        attributed.addAttribute(TextAttribute.WEIGHT, 2f);
        attributed.addAttribute(TextAttribute.FOREGROUND, Color.gray);
        // The baseline is drawn at fixed pixel coordinates (10, 14), whatever the field's height
        // or insets.
        g.drawString(attributed.getIterator(), 10, 14);
    }
}
