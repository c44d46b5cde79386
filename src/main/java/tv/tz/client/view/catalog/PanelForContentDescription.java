/*
 * Swing panel that shows a catalog item's description and, in this base form, lays a "report a
 * problem" button over it. The caller must call init with a CatalogModel after injection. init
 * passes the model to the description, registers a catalog-change listener, creates the button and
 * then builds the layered layout. The layout step must come after the button step because it adds
 * reportButton to the layered pane. Subclasses override getContentDescription and the three
 * protected steps to change the description view or drop the button.
 */
package tv.tz.client.view.catalog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Named;
import javax.swing.JButton;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

import org.springframework.context.annotation.Scope;

import tv.tz.client.MainView;
import tv.tz.client.anthology.AbstractInfoFieldsFactory;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.catalog.CatalogChangedEvent;
import tv.tz.client.event.catalog.CatalogEvent;
import tv.tz.client.event.catalog.CatalogEventViewListener;
import tv.tz.client.model.catalog.CatalogModel;
import tv.tz.client.view.HelvFont;

/**
 * Панель с информаций о контенте - описание, отзывы ...
 */
@Named
@Scope("prototype")
public class PanelForContentDescription extends JPanel {

    private static final long serialVersionUID = 3997411791322269112L;

    @Inject
    private EventDispatcher eventDispatcher;

    @Inject
    protected AbstractInfoFieldsFactory typeModel;

    @Inject
    private ContentDescription contentDescription;

    private CatalogModel catalogModel;

    public ContentDescription getContentDescription() {
        return contentDescription;
    }

    @Inject
    private MainView mainView;

    private JLayeredPane jLayeredPane;

    private JButton reportButton;

    /**
     * The small 1x10 size keeps the panel from claiming space of its own, so its real size comes
     * from the weights of the parent layout.
     */
    public PanelForContentDescription() {
        setName("Panel.White");
        setLayout(new GridBagLayout());

        Dimension dimension = new Dimension(1, 10);
        setPreferredSize(dimension);
        setMinimumSize(dimension);
        setSize(dimension);
    }

    /**
     * Order matters: initReportButton must run before initDescriptionnPanel, which adds the button
     * to the layered pane.
     */
    public void init(CatalogModel catalogModel) {
        this.catalogModel = catalogModel;
        getContentDescription().init(catalogModel);

        initListeners();

        initReportButton();

        //
        // Обертываю в LayeredPane, чтоб поставить поверх описания кнопку "Report"
        //
        initDescriptionnPanel();
    }

    protected void initDescriptionnPanel() {
        jLayeredPane = new JLayeredPane();
        jLayeredPane.setLayout(new GridBagLayout());
        // The view and the button share grid cell (0,1), so the layer decides which one is painted
        // on top. The view is on layer 1 and the button on DEFAULT_LAYER (0), so the button starts
        // beneath the description until update raises it.
        jLayeredPane.setLayer(getContentDescription().getView(), 1);
        jLayeredPane.setLayer(reportButton, JLayeredPane.DEFAULT_LAYER);

        jLayeredPane.add(getContentDescription().getView(), new GridBagConstraints(0, 1, 1, 1, 1, 1
                , GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        // Small weights, anchor LAST_LINE_END and fill NONE keep the button at its 160x20 size in
        // the bottom-right corner of the shared cell, 20 pixels in from the right edge.
        jLayeredPane.add(reportButton
                , new GridBagConstraints(0, 1, 1, 1, .1, .1, GridBagConstraints.LAST_LINE_END, GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 20), 0, 0));

        add(jLayeredPane, new GridBagConstraints(0, 1, 1, 1, 1, 1
                , GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * On each catalog change handed to this listener, update decides again whether the report
     * button is painted above the description.
     */
    protected void initListeners() {
        eventDispatcher.addListener(CatalogChangedEvent.class, new CatalogEventViewListener(catalogModel) {
            @Override
            protected void handleCatalogEvent(CatalogEvent event) {
                update();
            }
        });
    }

    protected void initReportButton() {
        reportButton = new JButton("Сообщить об ошибке");
        reportButton.setName("Button.GreyError");
        reportButton.setFont(HelvFont.NORMAL.getFont(12));
        Dimension d = new Dimension(160, 20);
        reportButton.setSize(d);
        reportButton.setPreferredSize(d);
        reportButton.setMinimumSize(d);
        reportButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // With no current content there is nothing to report, so the click is ignored.
                MiniAnthologyModel currentContentInfo = catalogModel.getCurrentContentInfo();
                if (currentContentInfo == null) {
                    return;
                }
                // The problem dialog receives the anthology id and a one-element list holding the
                // current share id.
                mainView.showContentProblemDialog(currentContentInfo.getAnthologyId(),
                        Arrays.asList(currentContentInfo.getCurrentShareId()));
            }
        });
    }

    /**
     * Layer 2 is above the description's layer 1, which shows the button. When no content is
     * selected, returning it to DEFAULT_LAYER (0) hides it underneath.
     */
    private void update() {
        if (catalogModel.getCurrentContentInfo() == null) {
            jLayeredPane.setLayer(reportButton, JLayeredPane.DEFAULT_LAYER);
        } else {
            jLayeredPane.setLayer(reportButton, 2);
        }
    }

}
