/*
 * Left-hand news column: an InfoList variant that puts a bold "Новости" heading above the items
 * and sizes them to the width left over in the main window. It recounts its items whenever its
 * scroll pane is resized.
 */
package tv.tz.client.view.newspage;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.List;

import javax.inject.Named;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.springframework.context.annotation.Scope;

import tv.tz.catalog.content.model.News;
import tv.tz.client.view.PTSansFont;

@Named
@Scope("prototype")
public class NewsList extends InfoList {

    public NewsList() {
        setName("Panel.White");
        // Each resize of the scroll pane reruns countNews so the list adapts to the new viewport
        // size.
        scrollPane.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				countNews();
			}
        });
    }

    @Override
    protected boolean isLeftFrame() {
        return true;
    }

    @Override
    protected void writeNews(List<News> newsList) {
        // The heading is added to the panel before super.writeNews so it sits above the news
        // items.
        JLabel title = new JLabel("Новости");
        title.setName("Label.NewsTitle");
        title.setFont(PTSansFont.BOLD.getFont(16));
        JPanel titlePanel = new JPanel();
        titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        titlePanel.add(title);
        panel.add(titlePanel);
        super.writeNews(newsList);
    }

    @Override
    protected Font getTitleFont() {
        return PTSansFont.BOLD.getFont(12);
    }

    @Override
    protected int getComponentWidth() {
        // Width is the main window width minus the inherited width, the 12px indent and 37 more;
        // e.g. 1200 - 300 - 12 - 37 = 851.
        int width = super.getComponentWidth();
        int mainWidth = mainView.getWidth();
        return mainWidth - width - (leftIndent()) - 37;
    }

    @Override
    protected int leftIndent() {
        return 12;
    }
}
