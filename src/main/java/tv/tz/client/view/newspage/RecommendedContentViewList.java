/*
 * Content grid for recommendations, refilled from RecommendedModel each time a
 * RecommendedContentsChanged event fires. When the list is empty it shows either a notice that the
 * user's quality preferences rule out every item, or a prompt to download and rate items in the
 * current content type's section. Opening an item raises a CatalogOpenContent event aimed at the
 * online catalog.
 */
package tv.tz.client.view.newspage;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.springframework.context.annotation.Scope;

import tv.tz.catalog.content.filter.AbstractInfoField;
import tv.tz.catalog.content.model.ContentFilter;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventViewListener;
import tv.tz.client.event.catalog.CatalogEvent;
import tv.tz.client.event.catalog.CatalogOpenContent;
import tv.tz.client.event.news.RecommendedContentsChanged;
import tv.tz.client.model.catalog.RecommendedModel;
import tv.tz.client.view.MainMenuItem;
import tv.tz.client.view.PTSansFont;
import tv.tzf.anthology.type.RelationshipTypeConstraint;

@Named
@Scope("prototype")
public class RecommendedContentViewList extends ContentViewList {

    private static final long serialVersionUID = 7280608886433663653L;

    @Inject
    private RecommendedModel recommendedModel;

    /**
     * The two halves of the new-user prompt; the content type's name is placed between them each
     * time the empty panel is built.
     */
    private JLabel newUserLabel1 = new JLabel("Скачайте и оцените раздачи из раздела ");
    private JLabel newUserLabel2 = new JLabel(", чтобы начать формирование рекомендаций");

    /**
     * Runs after injection, so recommendedModel is set before the listener can fire.
     */
    @PostConstruct
    @Override
    protected void registerListeners() {
        eventDispatcher.addListener(
                RecommendedContentsChanged.class,
                new AppEventViewListener() {
                    @Override
                    public void handleAppEvent(AppEvent appEvent) {
                        ContentFilter contentFilter = recommendedModel.getContentFilter();
                        // The model's list is copied before being passed to update, along with the
                        // filter's offset, limit and total.
                        List<MiniAnthologyModel> contentDetailsList = new LinkedList<>(recommendedModel.getContentDetailsList());
                        update(contentDetailsList, contentFilter.getOffset(), contentFilter.getLimit(), contentFilter.getTotal());
                    }
                }
        );
    }

    @Override
    protected void showEmptyPanel(JPanel panel) {

    	panel.setLayout(new GridBagLayout());
    	Font textFont = PTSansFont.REGULAR.getFont(15);
    	// Set once the preferences notice is shown, so that the new-user prompt is skipped.
    	boolean нетКачеств = false;
    	//у пользователя могут быть заданы критерии качества контента
    	//в спец. ситуациях, когда не удовлетворены критерии качеста
    	ContentTypeEnum contentType = recommendedModel.getContentFilter().getContentType();
		// Quality settings for the current content type; null means none, which leads straight to
		// the prompt.
		AbstractInfoField qualityField = model.getQualityMap().getAny(contentType);
		if(qualityField != null)
		{
			// The notice appears only for a partial, non-empty choice: with 5 qualities in all,
			// choosing 2 shows it, while 0 (no setting) or all 5 falls through to the prompt.
			int quantity = qualityField.getValueSet().size();
			//получить общее число, что бы сделать проверку, на все ли качества стоят галочки
			AbstractInfoField field = abstractInfoFieldsFactory.getFieldByName( contentType, 
  				((RelationshipTypeConstraint) qualityField.getPropertyType()).getRelationshipType());
			int fullQuantity = field.getValueSet().size();
			
			//0 означает, что сетинги отсутствуют.
			if(quantity != 0 && quantity!=fullQuantity)
			{
				//вывести info
				panel.setLayout( new GridBagLayout() );
				JLabel label = new JLabel();
				label.setHorizontalAlignment(JLabel.CENTER);
			    Font labelFont = PTSansFont.REGULAR.getFont(14);
			    label.setFont(labelFont);
			    
			    //вывести инфо!
			    String toLabel = "<html><font color=\"black\"><center>";
			    toLabel = toLabel+"Ни одна раздача не подходит под выбранные предпочтения. " +
			    		"Настроить предпочтения Вы можете в верхней части окна приложения, " +
			    		"перейдя в Каталог или Коллекцию.";
			    toLabel = toLabel+"</center></font></html>";
			    label.setText(toLabel);
			    
			    // The notice fills row 0 horizontally, with 40px margins on both sides.
			    panel.add(label, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START,	GridBagConstraints.HORIZONTAL, new Insets(0, 40, 10, 40), 0, 0));
			    
			    нетКачеств = true;
			}
		}
		if(нетКачеств == false)
		{
	    	newUserLabel1.setFont(textFont);
	    	newUserLabel2.setFont(textFont);
	        JPanel panelForLabels = new JPanel();
	        panelForLabels.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
	        panelForLabels.add(newUserLabel1);
	        // The middle label shows the filter's content type name between the two fixed halves.
	        JLabel category = new JLabel( recommendedModel.getContentFilter().getContentType().getName() ); 
	        category.setFont(textFont);
	        panelForLabels.add(category);
	        panelForLabels.add(newUserLabel2);
	        
	        panel.add(panelForLabels, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
	                GridBagConstraints.NONE, new Insets(5, 0, 10, 0), 0, 0));
		}
    }

    @Override
    protected CatalogEvent getContentOpenEvent(MiniAnthologyModel content) {
        // Opening an item targets the online catalog with the ONLINE_CATALOG menu item, whatever
        // list it came from.
        return new CatalogOpenContent(this, model.getOnlineCatalog(), content, MainMenuItem.ONLINE_CATALOG);
    }
    
}
