/*
 * Builds the filter strip above the news page. It has a row of news-category toggle buttons on top
 * and, in the row beneath, either the inherited search panel or a feedback link, depending on the
 * chosen category. A category click goes through the anonymous NewsSelector to showPanel, which
 * forwards it to the listener only when that listener is a NewsFilterAdapter. updateFilter later
 * syncs the selector and swaps the lower row. The search field shows "Поиск" as a placeholder that
 * the focus handlers clear and restore, and submitted queries go to filterPanelListener.onSearch.
 * init must run before the other methods, since it stores the listener and menu item and sets the
 * GridBag layout they rely on.
 */
package tv.tz.client.view.newspage;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.inject.Named;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.springframework.context.annotation.Scope;

import tv.tz.client.PlatformProvider;
import tv.tz.client.view.DialogListener;
import tv.tz.client.view.HelpButtons;
import tv.tz.client.view.HelpDialog;
import tv.tz.client.view.MainMenuItem;
import tv.tz.client.view.MyLink;
import tv.tz.client.view.PTSansFont;
import tv.tz.client.view.filter.FilterPanel;
import tv.tz.client.view.filter.FilterPanelListener;

@Named
@Scope("prototype")
public class NewsFilterPanel extends FilterPanel {
	
	/**
	 * Overrides the selector's click hook so that a category press is routed to showPanel; passing
	 * false keeps the ACTIONS button out of the row.
	 */
	private NewsSelector newsSelector = new NewsSelector( false ) {
		@Override
        protected void onButtonSelect(NewsButtons s) {
            showPanel(s);
        }
	};
	/**
	 * Holds the feedback dialog while it is open; the dialog's first button hides it and sets this
	 * back to null.
	 */
	private HelpDialog helpdialog;
	
	/**
	 * Row holding the feedback link; init builds it, but only updateFilter adds it to the layout,
	 * for VOTINGS and ACTIONS.
	 */
	private JPanel panelForLink;
	
    @Override
    public void init(final FilterPanelListener parent, MainMenuItem menuItem) {
        this.filterPanelListener = parent;
        this.menuItem = menuItem;
        setLayout(new GridBagLayout());

        // Buttons Of News
        newsSelector.update( NewsButtons.TOPS );
        add(newsSelector,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 0.5, GridBagConstraints.FIRST_LINE_START,
                        GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 0), 0, 0));
        
        // The feedback link opens the help dialog on the SUPPORT tab.
        MyLink comment = new MyLink(null, "Оставить отзыв");
        comment.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				createHelpDialog(HelpButtons.SUPPORT);
			}
		});
        comment.setFont(PTSansFont.REGULAR.getFont(14));
        panelForLink = new JPanel();
        panelForLink.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
        panelForLink.add(comment);
        
        // The search panel takes grid row 1, the same cell that updateFilter later gives to
        // panelForLink.
        add(fullSearchPanel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.LAST_LINE_END, GridBagConstraints.NONE,
                new Insets(6, 5, 5, 6), 0, 0));

        ActionListener actionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                String searchStr = fieldSearch.getText();
                // The placeholder text and empty input are never submitted; any other text is
                // passed on unchanged.
                if (!"Поиск".equals(searchStr) && !"".equals(searchStr)) {
                    filterPanelListener.onSearch(searchStr);
                }
                // The field returns to the placeholder after every submit, whether or not a search
                // was sent; toggling focusability off and on moves keyboard focus off the field so
                // the placeholder stays visible.
                fieldSearch.setText("Поиск");
                fieldSearch.setFocusable(false);
                fieldSearch.setFocusable(true);
            }
        };

        searchButton.addActionListener(actionListener);

        // Clearing sends an empty string to onSearch, which the search action itself never does.
        closeSearchButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                fieldSearch.setText("");
                filterPanelListener.onSearch(fieldSearch.getText());
            }
        });

        // Enter in the focused field runs the same action as the search button.
        KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        fieldSearch.registerKeyboardAction(actionListener, enter, JComponent.WHEN_FOCUSED);

        // Gaining focus clears the placeholder; losing focus with empty text puts it back.
        fieldSearch.addFocusListener(new FocusListener() {
            @Override
			public void focusGained(FocusEvent e) {
                if (fieldSearch.getText().equals("") || fieldSearch.getText().equals("Поиск")) {
                    fieldSearch.setText("");
                }
            }

            @Override
			public void focusLost(FocusEvent e) {
                if (fieldSearch.getText().equals("")) {
                    fieldSearch.setText("Поиск");
                }
            }
        });
    }
    
    /**
     * Only a NewsFilterAdapter listener receives the chosen category; with any other listener type
     * a button press has no effect here.
     */
    protected void showPanel(NewsButtons s) {
        if (filterPanelListener instanceof NewsFilterAdapter) {
            ((NewsFilterAdapter) filterPanelListener).chooseNewsButton(s);
        }
    }

    /**
     * Syncs the selector to buttonType and swaps grid row 1: VOTINGS and ACTIONS show the feedback
     * link, and every other value, null included, shows the search panel. Exceptions from removing
     * a component are ignored so the add still happens.
     */
    protected void updateFilter(NewsButtons buttonType) {
    	newsSelector.update( buttonType );
    	
    	if(NewsButtons.VOTINGS != buttonType && NewsButtons.ACTIONS != buttonType)
    	{
    		//перемещаем fullSearchPanel на layout уровне
    		try{
    			remove(panelForLink); 
    		}catch(Exception ee){}
    		add(fullSearchPanel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.LAST_LINE_END, GridBagConstraints.NONE,
                    new Insets(6, 5, 5, 6), 0, 0));
    	}
    	else
    	{
    		try{
    			remove(fullSearchPanel); 
    		}catch(Exception ee){}
    		
    		//добавляем ссылку для написания коммента вместо search panel
    		add(panelForLink, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.LAST_LINE_START, GridBagConstraints.NONE,
                    new Insets(6, 5, 5, 6), 0, 0));
    	}
    }
    
    /**
     * Returns the value last passed to update; a button press alone does not change it, because
     * the press is routed to showPanel rather than update.
     */
    public NewsButtons getCurrentItem() {
        return newsSelector.getCurrentButton();
    }
    
    /**
     * Opens a new 640x690 dialog centred on the screen, e.g. at (640, 195) on a 1920x1080 screen,
     * with the given tab, the theme "Отзывы" and selectAddInfo(false). Its first button hides it
     * and drops the reference, and the other two buttons do nothing.
     */
    protected void createHelpDialog(HelpButtons type) {

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int widthHelp = 640;
		int heightHelp = 690;
		helpdialog = new HelpDialog(mainView, widthHelp, heightHelp, mainView.getEventDispatcher(),
				PlatformProvider.getCurrentPlatform(), new DialogListener() {

					@Override
					public void clickButton3() {
					};

					@Override
					public void clickButton2() {

					};

					@Override
					public void clickButton1() {
						helpdialog.setVisible(false);
						helpdialog = null;
					}
				}, model);
		helpdialog.setBounds((screenSize.width - widthHelp) / 2, (screenSize.height - heightHelp) / 2, widthHelp,
				heightHelp);
		helpdialog.selectType(type);
		helpdialog.selectTheme("Отзывы");
		helpdialog.selectAddInfo(false);
		helpdialog.setVisible(true);
	}
}
