/*
 * Offline-catalog tile for a downloaded anthology, fixed at 250x111. The constructor takes the
 * offline catalog from the application's Model bean, builds the components and sets up an
 * alternative description order. Clicks on the tile or on its quality panel fire
 * CatalogOpenContent for the offline catalog. To build the description, it merges the episode
 * numbers of all shares into one interval string. When that string is non-empty, the description
 * uses its own order instead of the inherited one.
 */
package tv.tz.client.view.catalog;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tv.tz.client.event.catalog.CatalogOpenContent;
import tv.tz.client.model.Model;
import tv.tz.client.view.MainMenuItem;
import tv.tz.util.AplicationContextHolder;
import tv.tz.util.Utils;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.common.enums.AnthologyConstants;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;

public class DownloadAnthologyElement extends ContentElement {

	private static final long serialVersionUID = -1740488222431551368L;

	/**
	 * Description order used when the episode string is non-empty; it cannot be modified once
	 * built.
	 */
	protected List<AnthologyConstants> ownDescriptionOrder;
	
	
	public DownloadAnthologyElement() {
		super();
		
		Model model = AplicationContextHolder.getBean(Model.class);
		this.catalogModel = model.getOfflineCatalog();
		this.initComponents();
		
		Dimension dimension = new Dimension(250, 111);
		setMinimumSize(dimension);
		setMaximumSize(dimension);
		setPreferredSize(dimension);

		List<AnthologyConstants> res = new ArrayList<AnthologyConstants>();
		res.add(RelationshipTypeEnum.DEVELOPER);
		res.add(ItemPropertyTypeEnum.SEASON);				
		res.add(ItemPropertyTypeEnum.LIST_OF_EPISODES);		
		res.add(ItemPropertyTypeEnum.MONTH);				
		res.add(ItemPropertyTypeEnum.ISSUE_NUMBER);			
				

		ownDescriptionOrder = Collections.unmodifiableList(res);
	}

	@Override
	protected void registerMouseListener() {
		this.addMouseListener(new MouseAdapter(){
			
			@Override
			public void mouseClicked(MouseEvent e) {
				// Inside the adapter, this refers to the adapter itself, so the adapter is passed
				// as the event's source.
				eventDispatcher.fireEvent(new CatalogOpenContent(this, catalogModel, getCurrentMiniAnthologyModel(), MainMenuItem.OFFLINE_CATALOG));
			}
			
		});

		qualityPanel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				eventDispatcher.fireEvent(new CatalogOpenContent(this, catalogModel, getCurrentMiniAnthologyModel(), MainMenuItem.OFFLINE_CATALOG));
			}
		});

	}
	
	/**
	 * Overridden with an empty body, so this tile has no selected style of its own.
	 */
	@Override
	public synchronized void setSelectedStyle() {
	}

	@Override
	protected void getDescriptionValues(Map<AnthologyConstants, String> descriptionMap) {
		// Episode numbers from every share go into a set, so a number listed in several shares
		// counts once, and they are sorted before formatting. Shares without an episode list are
		// skipped. This entry is put into the map before the inherited values are added.
		Set<Integer> series = new HashSet<Integer>();
		Collection<Item> shares = contentInfo.getShares();
		for (Item share : shares) {
			ItemProperty property = share.getProperty(ItemPropertyTypeEnum.LIST_OF_EPISODES.getId());
			if (property == null) {
				continue;
			}
			series.addAll(Utils.splitToIntegerList(property.getValue()));
		}
		List<Integer> res = new ArrayList<Integer>(series);
		Collections.sort(res);
		descriptionMap.put(ItemPropertyTypeEnum.LIST_OF_EPISODES, Utils.toIntervalString(res));
		super.getDescriptionValues(descriptionMap);
	}

	@Override
	protected String processDescriptionValues(Map<AnthologyConstants, String> descriptionMap, List<AnthologyConstants> order) {
		// The choice depends only on the episode value; the order argument passed in is not used.
		String value = descriptionMap.get(ItemPropertyTypeEnum.LIST_OF_EPISODES);
		if (value == null || value.isEmpty()) {
			return super.processDescriptionValues(descriptionMap, descriptionOrder);
		} else {
			return super.processDescriptionValues(descriptionMap, ownDescriptionOrder);
		}
	}
}
