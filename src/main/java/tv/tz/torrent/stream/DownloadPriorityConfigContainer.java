/*
 * Indexes range configs by their combined key and by download id, creating them on demand and
 * dropping one when its last range is removed. Every method locks the container.
 */
package tv.tz.torrent.stream;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Named;
import javax.inject.Singleton;

@Named
@Singleton
public class DownloadPriorityConfigContainer {

	private Map<String, DownloadPriorityConfig> mapByKey = new HashMap<String, DownloadPriorityConfig>();
	private Map<Long, DownloadPriorityConfig> mapByDownloadId = new HashMap<Long, DownloadPriorityConfig>();

	public synchronized Collection<DownloadPriorityConfig> getAll() {
		// Returns the map's live values view, not a copy.
		return mapByKey.values();
	}

	public synchronized DownloadPriorityConfig get(String key) {
		return mapByKey.get(key);
	}

	public synchronized DownloadPriorityConfig remove(String key) {
		DownloadPriorityConfig remove = mapByKey.remove(key);
		if (remove != null) {
			mapByDownloadId.remove(remove.getDownloadId());
		}
		return remove;
	}

	public synchronized void add(
			DownloadPriorityConfig downloadPriorityConfig) {
		DownloadPriorityConfig existingConfig = mapByKey
				.get(downloadPriorityConfig.getKey());
		// A config whose key already exists is merged: its ranges are copied into the stored one,
		// and the passed object is not kept.
		if (existingConfig != null) {
			existingConfig.addRanges(downloadPriorityConfig.getRangeList());
		}else{
			mapByKey.put(downloadPriorityConfig.getKey(), downloadPriorityConfig);
			// A later config with the same download id but another file name replaces the earlier
			// one in this index.
			mapByDownloadId.put(downloadPriorityConfig.getDownloadId(),
					downloadPriorityConfig);
		}
	}

	public synchronized DownloadPriorityConfig getByDownloadId(Long id) {
		return mapByDownloadId.get(id);
	}

	public synchronized DownloadPriorityConfig getConfig(Long downloadInfoId,
			String fileName) {
		DownloadPriorityConfig downloadPriorityConfig = mapByKey
				.get(DownloadPriorityConfig.KEY(downloadInfoId, fileName));

		if (downloadPriorityConfig == null) {
			downloadPriorityConfig = new DownloadPriorityConfig(downloadInfoId,
					fileName);
			add(downloadPriorityConfig);
		}

		return downloadPriorityConfig;
	}

	public synchronized void removeRange(DownloadRange downloadRange) {
		DownloadPriorityConfig downloadPriorityConfig = downloadRange
				.getParent();
		downloadPriorityConfig.removeRange(downloadRange);
		// A config with no ranges left is removed by its key, so the next getConfig for that file
		// creates a fresh one.
		if (downloadPriorityConfig.size() < 1) {
			remove(downloadPriorityConfig.getKey());
		}
	}
}
