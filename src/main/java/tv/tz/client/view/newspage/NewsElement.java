/*
 * Builds one news entry as an HTML title pane (an optional date, then the title) above an HTML
 * teaser pane. An expand link is added when there is more text, and link clicks are handled by
 * NewsHyperlinkListener. A title font of size 12 selects a more compact set of insets and height
 * padding. getElementHeight measures the entry at a given width so that an enclosing list can size
 * itself.
 */
package tv.tz.client.view.newspage;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.text.html.HTMLEditorKit;

import org.apache.commons.lang3.StringEscapeUtils;

import tv.tz.catalog.content.model.News;
import tv.tz.client.MainView;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.view.DialogListener;
import tv.tz.client.view.PTSansFont;
import tv.tz.util.ViewTime;

public class NewsElement extends JPanel {
	
	private News news;
	private JEditorPane text;
	private JTextPane title;
	private Font titleFont;
	
	public NewsElement(News elem, Font titleFont, MainView mainView,
			EventDispatcher eventDispatcher, DialogListener listener) {
		super();
		news = elem;
		this.titleFont = titleFont;
		setLayout(new GridBagLayout());
		// escapeHtml4 returns null for a null title, so the title pane is created only when a
		// title exists. Escaping makes markup characters in the title show as text, while the
		// teaser below is rendered as HTML.
		String titleText = StringEscapeUtils.escapeHtml4(news.getTitle());
		if (titleText!=null){
			StringBuilder builder = new StringBuilder();
			title = new JTextPane();
			title.setEditable(false);
			title.setContentType("text/html");
			title.setFont(titleFont);
			if (news.getDate()!=null)
				builder.append("<font color='#cb2356'>"+ViewTime.viewDate(news.getDate().longValue())+"</font>").append("  ");
			builder.append("<font color='#545454'>"+titleText+"</font>");
			title.setText(builder.toString());
			if (titleFont.getSize()==12)
				add(title, new GridBagConstraints(0, 0, 1, 1, 1, 1,
						GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
						new Insets(10, 0, 0, 0), 0, 0));
			else
				add(title, new GridBagConstraints(0, 0, 1, 1, 1, 1,
						GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
						new Insets(0, 0, 2, 0), 0, 0));
			 title.setMargin(new Insets(0, 0, 5, 0));
		}
		text = new JEditorPane();
		text.setEditable(false);
		text.setFont(PTSansFont.REGULAR.getFont(12));
		text.setContentType("text/html");
		text.setEditorKit(new HTMLEditorKit());
		String teaser = news.getTeaser();
		// The link's href value continue is what the hyperlink listener receives when the user
		// asks for the rest of the text.
		if (news.getRestDescription()!=null)
			teaser = teaser + " <a href=\"continue\">развернуть...</a>";
		text.setText(teaser);
		text.addHyperlinkListener(new NewsHyperlinkListener(news, text, mainView, eventDispatcher, listener));
		text.setMargin(new Insets(0, 0, 5, 0));
		if (titleFont.getSize()==12)
			add(text, new GridBagConstraints(0, 1, 1, 1, 1, 1,
					GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 6, 0), 0, 0));
		else
			add(text, new GridBagConstraints(0, 1, 1, 1, 1, 1,
					GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 17, 0), 0, 0));
	}

	/**
	 * Returns 1 when the teaser pane is empty. Otherwise it adds the wrapped heights of the teaser
	 * and title panes at the given width, plus 18 for a size-12 title font or 24 otherwise. For
	 * example, 40 plus 20 at size 15 gives 84. Any exception yields 10.
	 */
	public int getElementHeight(int widthAnswer) {
		if (text.getText()==null||text.getText().isEmpty())
			return 1;
		text.setPreferredSize(null);
		text.setSize(new Dimension(widthAnswer, Short.MAX_VALUE));
		try  { 
			int heightElement = getHeightOfComponent(text, widthAnswer);
			// This uses the same condition under which the constructor created the title pane, so
			// title is not null here.
			if (news.getTitle()!=null){			 
				heightElement = heightElement + getHeightOfComponent(title, widthAnswer);
			}	 
			if (titleFont.getSize()==12){
				return new Double(heightElement).intValue()+18;
			}
			else
				return new Double(heightElement).intValue()+24;
		}
		catch (Exception e) { 
			return 10;
		}
	}
	
	/**
	 * Setting the width with an unbounded height makes the HTML pane report its wrapped height at
	 * that width. If this fails, the result is 1.
	 */
	private int getHeightOfComponent(Component comp, int widthAnswer) {
		comp.setPreferredSize(null);
		comp.setSize(new Dimension(widthAnswer, Short.MAX_VALUE));
		try  { 
			double heightElement = comp.getPreferredSize().getHeight();
			return new Double(heightElement).intValue();
		}
		catch (Exception e) { 
			return 1;
		}
	}

}
