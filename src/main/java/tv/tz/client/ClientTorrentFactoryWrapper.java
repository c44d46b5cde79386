/*
 * Loads torrent metadata for a share and renames its files after the share's catalog entry, unless
 * the current user owns that download. The shareId overload builds a MiniAnthologyModel and sets
 * its current share before passing it to the model-based load, which looks the download up by that
 * id. buildNames pairs the torrent's files by position with the share's comma-separated episode
 * order. It builds each new name from the anthology name, season, quality and translation author.
 */
package tv.tz.client;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.client.anthology.ClientAnthologyModel;
import tv.tz.client.anthology.MiniAnthologyModel;
import tv.tz.client.model.DownloadInfo;
import tv.tz.client.model.IDownloadsModel;
import tv.tz.torrent.common.ITorrent;
import tv.tz.torrent.common.TorrentFactory;
import tv.tz.util.AplicationContextHolder;
import tv.tz.util.Utils;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.common.TorrentFileRenamer;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.type.RelationshipType;

@Named
@Singleton
public class ClientTorrentFactoryWrapper {

	@Inject
	private ClientAnthologyModel anthologyModel;
	@Inject
	private IDownloadsModel downloadsModel;

	/**
	 * Renaming is skipped when downloadsModel marks this share's download as owned. When there is
	 * no download record, the files are renamed.
	 */
	public ITorrent load(byte[] torrentFile, boolean seeder, MiniAnthologyModel anthologyModel) throws NoSuchAlgorithmException, IOException {
		ITorrent torrent = TorrentFactory.load(torrentFile, false);
		DownloadInfo downloadInfo = downloadsModel.getDownloadInfoByShareId(anthologyModel.getCurrentShareId());

		if (downloadInfo == null || !downloadInfo.isOwner()) {
			torrent.renameFiles(buildNames(anthologyModel, torrent.getFilenames()));
		}
		return torrent;
	}

	public ITorrent load(byte[] torrentFile, boolean seeder, Long shareId) throws NoSuchAlgorithmException, IOException {
		// The current share id must be set before passing the model on, because load and
		// buildNames find the download and the share item by it.
		MiniAnthologyModel miniAnthologyModel = anthologyModel.buildMiniAnthologyModel(shareId);
		miniAnthologyModel.setCurrentShareId(shareId);

		return load(torrentFile, seeder, miniAnthologyModel);
	}

	/**
	 * Returns the names unchanged for an owned download, and null when the share has no episode
	 * order or an empty one. Otherwise returns one entry per input file.
	 */
	public static List<String> buildNames(MiniAnthologyModel anthologyModel, List<String> pureFiles) {
		Long shareId = anthologyModel.getCurrentShareId();
		// Fetched from the application context because a static method cannot use the injected
		// downloadsModel field.
		IDownloadsModel bean = (IDownloadsModel) AplicationContextHolder.getBean("downloadsModel");
		DownloadInfo downloadInfo = bean.getDownloadInfoByShareId(shareId);
		if (downloadInfo != null && downloadInfo.isOwner()) {
			return pureFiles;
		}

		Item share = anthologyModel.getItems().getById(shareId);

		// The season is read from this anthology item, although getSeason calls its parameter
		// share.
		Item anthology = anthologyModel.getItems().getById(anthologyModel.getAnthologyId());
		ItemProperty orderOfEpisodesProperty = share.getProperty(ItemPropertyTypeEnum.ORDER_OF_EPISODES.getId());
		if(orderOfEpisodesProperty == null || orderOfEpisodesProperty.getValue().isEmpty()){
			return null;
		}
		ArrayList<String> res = new ArrayList<String>();
		String nameAnthology = getName(anthologyModel);
		String season = getSeason(anthology);
		String quality = getRelatedItemName(anthologyModel, share, RelationshipTypeEnum.VIDEO_QUALITY.getType());
		String translateAuthor = getRelatedItemName(anthologyModel, share, RelationshipTypeEnum.SHARE_TO_TRANSLATION_AUTHOR.getType());
		List<String> episodes = Utils.split(orderOfEpisodesProperty.getValue(), ",", -1);

		for (int i = 0; i < pureFiles.size(); i++) {
			String pureName = pureFiles.get(i);
			// Files past the end of the episode list keep their names, and an empty episode entry
			// gives null. With episodes [1, "", 3] and four files, the result is [built name,
			// null, built name, fourth original name].
			if (episodes.size() > i) {
				String episode = episodes.get(i);
				if (!episodes.get(i).isEmpty()) {
					String newName = TorrentFileRenamer.buildName(nameAnthology, season, episode, quality, translateAuthor, pureName);
					res.add(newName);
				} else {
					res.add(null);
				}
			} else {
				res.add(pureName);
			}
		}
		return res;
	}

	/**
	 * Reads the anthology through getAnthology, rather than looking it up by id as buildNames
	 * does.
	 */
	private static String getName(MiniAnthologyModel anthologyModel) {
		Item anthology = anthologyModel.getAnthology();
		ItemProperty nameProperty = anthology.getProperty(ItemPropertyTypeEnum.NAME.getId());
		return nameProperty.getValue();
	}

	private static String getSeason(Item share) {
		ItemProperty seasonProperty = share.getProperty(ItemPropertyTypeEnum.SEASON.getId());
		return seasonProperty.getValue();
	}

	/**
	 * Joins the NAME values of all related items with underscores, in ascending weight order.
	 * Weights 2 "HD" and 1 "SD" give "SD_HD". No related items gives null.
	 */
	private static String getRelatedItemName(MiniAnthologyModel anthologyModel, Item share, RelationshipType type) {
		Collection<Item> items = anthologyModel.getRelationships().getItems(type, share);
		if (items == null || items.isEmpty()) {
			return null;
		}
		String result = null;
		List<Item> values = new ArrayList<Item>(items);
		Collections.sort(values, new Comparator<Item>() {

			@Override
			public int compare(Item e1, Item e2) {
				return e1.getWeight().compareTo(e2.getWeight());
			}
		});

		for (Item item : values) {
			ItemProperty nameProperty = item.getProperty(ItemPropertyTypeEnum.NAME.getId());
			if (result == null) {
				result = ("");
			} else {
				result = (result + "_");
			}
			result = result + (nameProperty.getValue());
		}
		return result;

	}
}
