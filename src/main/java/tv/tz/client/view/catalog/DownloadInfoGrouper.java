/*
 * Groups a list of downloads by serial flag, anthology and video quality, then flattens the groups
 * back into a list. The constructor stores the anthology model and runs process, which files each
 * download under keys built by createKey. getElements then wraps each serial group in a
 * DownloadInfoGroup and returns non-serial downloads one by one.
 */
package tv.tz.client.view.catalog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import tv.tz.client.model.DownloadInfo;
import tv.tz.client.model.DownloadInfoGroup;
import tv.tz.client.model.DownloadState;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.model.AnthologyModel;

/**Группировка списка закачек. Закачки группируются по принципу: анфологии, разные качестсва, серии - отдельно.
 * 
 *
 */


public class DownloadInfoGrouper extends Grouper<DownloadInfo> {

	public DownloadInfoGrouper(AnthologyModel anthologyModel,
			List<DownloadInfo> downloads) {

		// The model must be set before process runs, because process looks up shares in it.
		this.anthologyModel = anthologyModel;
		
		process(downloads);
	}

	public List<DownloadInfo> getElements() {
		List<DownloadInfo> res = new ArrayList<DownloadInfo>();

		Set<String> keys = getGroupsMap().keySet();
		for (String key : keys) {
			Collection<DownloadInfo> values = getGroupsMap().values(key);
			// Key part 0 is the serial flag, and only serial keys become groups.
			if (Boolean.valueOf(AbstractItemGrouper.getKey(key, 0))) {
				// Example: a key built from true, 5, 7 and an empty part splits into true, 5, 7,
				// so part 2 is 7. Without a quality, the trailing empty parts are dropped and the
				// id stays null.
				String value = getKey(key, 2);
				Long translationId = null;
				if (value != null && !value.isEmpty()) {
					translationId = Long.valueOf(value);
				}
				
				res.add(new DownloadInfoGroup(values, translationId));
			} else {
				for (DownloadInfo downloadInfo : values) {
					res.add(downloadInfo);
				}
			}
		}

		return res;
	}
	
	
	 /**
	 * Раскладывает в MultiValueHashMap по ключу: serial+anthologyId+qualityId
	 * @param shares
	 */
	@Override
	protected void process(Collection<DownloadInfo> shares) {
		
		for (DownloadInfo downloadInfo : shares) {
			// Removed downloads, unknown shares and shares with no anthology are left out.
			if (downloadInfo.getDownloadState() == DownloadState.REMOVED) {
				continue;
			}

			Item share = anthologyModel.getItems().getById(downloadInfo.getShareId());
			if (share == null) {
				continue;
			}
			
			List<Long> anthologyId = this.getItemId(share, RelationshipTypeEnum.ANTOLOGY_TO_SHARE.getType());

			if(anthologyId.isEmpty()) {
				continue;
			}
			
			List<Long> qualityId = this.getItemId(share, RelationshipTypeEnum.VIDEO_QUALITY.getType());
					
			ItemProperty episodesProperty = share.getProperty(ItemPropertyTypeEnum.LIST_OF_EPISODES.getId());

			// A share counts as serial when it has an episode list.
			Boolean serial = episodesProperty != null;

			// The smallest anthology id is used. A share with several qualities is filed under
			// each of them, so its download can appear in several groups.
			if(qualityId.isEmpty()) {
				groupsMap.put(createKey(serial.toString(), anthologyId.iterator().next().toString(), "", ""), downloadInfo);						
			} else {							
				for (Long qId : qualityId) {
					groupsMap.put(createKey(serial.toString(), anthologyId.iterator().next().toString(), qId.toString(), ""), downloadInfo);						
				}
			}

		}
		
	}
}
