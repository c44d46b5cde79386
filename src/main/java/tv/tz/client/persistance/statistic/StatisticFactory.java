/*
 * Copies a torrent statistic model field by field into the catalog transfer object: download info
 * id, time window, downloaded and uploaded amounts and the seed flag.
 */
package tv.tz.client.persistance.statistic;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.content.dto.DtoTorrentStatistic;
import tv.tz.client.torrent.statistic.TorrentStatistic;

@Named
@Singleton
public class StatisticFactory {
	// model - dto
	public DtoTorrentStatistic createDto(TorrentStatistic model) {

		// A null model throws NullPointerException at the first getter.
		DtoTorrentStatistic dto = new DtoTorrentStatistic();
		dto.setDownloadInfoId(model.getDownloadInfoId());

		dto.setTimeFrom(model.getTimeFrom());
		dto.setTimeTo(model.getTimeTo());

		dto.setDownloaded(model.getDownloaded());
		dto.setUploaded(model.getUploaded());
		dto.setSeed(model.isSeed());

		return dto;
	}
}
