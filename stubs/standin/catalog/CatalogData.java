/*
 * Part of the catalog-server stand-in (the real catalog server can't be had): the catalog's items
 * and relationships, in the client's own wire form (DtoItemWithRelations, DtoItemProperty,
 * DtoRelationship), typed by the client's seed (TypeSeed). It starts from the data folder's
 * catalog.txt and grows with what clients add. Its .torrent files and images are made at start
 * (TorrentFactory over small generated files; plain generated pictures) into the work folder,
 * under the paths the client builds: static/<hashToPath(infohash)>.z and
 * static/<hashToPath(hex.ext)>.
 *
 * catalog.txt, one statement a line ("#" starts a comment):
 *   item <key> <ItemType name>          starts an item (a key of digits is also its id)
 *   <property name>[@en] = <value>      a property (RU locale unless @en); "$key" in the value is that item's id
 *   -> <RelationshipType name> <key>    a relationship from this item to item <key>
 *   file = <path> <size>                (Share) a generated file of the share's torrent
 *   cover = <RRGGBB> / screenshot = <RRGGBB>   generated cover (small/large/original) or screenshot pair
 */
package standin.catalog;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import tv.tz.catalog.LocaleId;
import tv.tz.catalog.content.dto.DtoImageModel;
import tv.tz.torrent.common.ITorrent;
import tv.tz.torrent.common.TorrentFactory;
import tv.tz.util.Utils;
import tv.tzf.anthology.dto.DtoItemProperty;
import tv.tzf.anthology.dto.DtoItemWithRelations;
import tv.tzf.anthology.dto.DtoRelationship;
import tv.tzf.anthology.helper.ImagesPropertyHelper;

class CatalogData {
	private static final Pattern ITEM_REF = Pattern.compile("\\$([A-Za-z0-9_]+)");

	final TypeSeed types;
	final File staticFolder;
	final AtomicLong ids = new AtomicLong(100000);
	final Map<Long, DtoItemWithRelations> items = new LinkedHashMap<Long, DtoItemWithRelations>();
	/** to-item id → the relationships pointing at it */
	final Map<Long, List<DtoRelationship>> incoming = new HashMap<Long, List<DtoRelationship>>();
	final Map<Long, DtoImageModel> images = new HashMap<Long, DtoImageModel>();
	/** infohash → share item id */
	final Map<String, Long> sharesByInfoHash = new HashMap<String, Long>();

	CatalogData(TypeSeed types, File workFolder) {
		this.types = types;
		this.staticFolder = new File(workFolder, "static");
	}

	// ---- reading ----

	String value(DtoItemWithRelations item, String propertyName) {
		DtoItemProperty property = property(item, types.property(propertyName));
		if (property == null) {
			return null;
		}
		for (String value : property.getLocales()) {
			if (value != null) {
				return value;
			}
		}
		return null;
	}

	DtoItemProperty property(DtoItemWithRelations item, long typeId) {
		for (DtoItemProperty property : item.getProperties()) {
			if (property.getTypeId() == typeId) {
				return property;
			}
		}
		return null;
	}

	/** All locale values of all properties of that type. */
	List<String> values(DtoItemWithRelations item, long typeId) {
		List<String> res = new ArrayList<String>();
		for (DtoItemProperty property : item.getProperties()) {
			if (property.getTypeId() == typeId) {
				for (String value : property.getLocales()) {
					if (value != null) {
						res.add(value);
					}
				}
			}
		}
		return res;
	}

	boolean isOfType(DtoItemWithRelations item, String typeName) {
		return item.getTypeId() == types.itemType(typeName);
	}

	Collection<DtoItemWithRelations> itemsOfType(String typeName) {
		long typeId = types.itemType(typeName);
		List<DtoItemWithRelations> res = new ArrayList<DtoItemWithRelations>();
		for (DtoItemWithRelations item : items.values()) {
			if (item.getTypeId() == typeId) {
				res.add(item);
			}
		}
		return res;
	}

	/** Items this one points at, by relationship type name. */
	List<DtoItemWithRelations> related(DtoItemWithRelations item, String relationshipName) {
		long typeId = types.relationship(relationshipName).id;
		List<DtoItemWithRelations> res = new ArrayList<DtoItemWithRelations>();
		for (DtoRelationship relationship : item.getRelationships()) {
			if (relationship.getTypeId() == typeId) {
				res.add(items.get(relationship.getToItemId()));
			}
		}
		return res;
	}

	/** Items that point at this one, by relationship type name. */
	List<DtoItemWithRelations> pointing(DtoItemWithRelations item, String relationshipName) {
		long typeId = types.relationship(relationshipName).id;
		List<DtoItemWithRelations> res = new ArrayList<DtoItemWithRelations>();
		for (DtoRelationship relationship : incoming.getOrDefault(item.getId(), new ArrayList<DtoRelationship>())) {
			if (relationship.getTypeId() == typeId) {
				res.add(items.get(relationship.getFromItemId()));
			}
		}
		return res;
	}

	// ---- building ----

	DtoItemWithRelations newItem(long typeId, Long statusId, Long userId) {
		DtoItemWithRelations item = new DtoItemWithRelations();
		item.setId(ids.incrementAndGet());
		item.setTypeId(typeId);
		item.setStatusId(statusId);
		item.setWeight(0);
		item.setCreatedDate(System.currentTimeMillis());
		item.setCreatedUserId(userId);
		item.setRelationships(new ArrayList<DtoRelationship>());
		items.put(item.getId(), item);
		return item;
	}

	/** Sets the locale value of the item's first property of that type, adding the property if missing. */
	void setProperty(DtoItemWithRelations item, long typeId, LocaleId locale, String value) {
		DtoItemProperty property = property(item, typeId);
		if (property == null) {
			property = new DtoItemProperty(0);
			property.setId(ids.incrementAndGet());
			property.setDataId(item.getId());
			property.setTypeId(typeId);
			item.getProperties().add(property);
		}
		property.getLocales()[locale.ordinal()] = value;
	}

	DtoRelationship relate(DtoItemWithRelations from, long relationshipTypeId, DtoItemWithRelations to) {
		DtoRelationship relationship = new DtoRelationship();
		relationship.setId(ids.incrementAndGet());
		relationship.setTypeId(relationshipTypeId);
		relationship.setStatusId(from.getStatusId());
		relationship.setWeight(0);
		relationship.setFromItemId(from.getId());
		relationship.setToItemId(to.getId());
		from.getRelationships().add(relationship);
		incoming.computeIfAbsent(to.getId(), id -> new ArrayList<DtoRelationship>()).add(relationship);
		return relationship;
	}

	/** Keeps the picture under static/<hashToPath(hex.ext)> and gives it a catalog id. */
	DtoImageModel storeImage(byte[] bytes, String extension) throws IOException {
		String ext = extension == null || extension.isEmpty() ? "jpg" : extension.replace(".", "");
		DtoImageModel image = new DtoImageModel();
		image.setCatalogId(ids.incrementAndGet());
		image.setId(image.getCatalogId());
		image.setExtension(ext);
		image.setHexString(sha1(bytes));
		write(Utils.hashToPath(image.getHexString() + "." + ext, '/'), bytes);
		images.put(image.getCatalogId(), image);
		return image;
	}

	/** Keeps the share's .torrent under static/<hashToPath(infohash)>.z, as the client asks for it. */
	void storeTorrent(DtoItemWithRelations share, String infoHash, byte[] torrent) throws IOException {
		write(Utils.hashToPath(infoHash, '/') + ".z", torrent);
		sharesByInfoHash.put(infoHash, share.getId());
		// published now: the client's share list (ContentFile.getLatesByDate) reads ApprovalTime as a number
		setProperty(share, types.property("ApprovalTime"), LocaleId.RU_RU, String.valueOf(System.currentTimeMillis()));
	}

	byte[] torrentOf(String infoHash) throws IOException {
		File file = new File(staticFolder, Utils.hashToPath(infoHash, '/') + ".z");
		return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
	}

	private void write(String path, byte[] bytes) throws IOException {
		File file = new File(staticFolder, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
	}

	private static String sha1(byte[] bytes) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- the data file ----

	void load(File catalogFile, File workFolder, URI announce) throws Exception {
		Map<String, DtoItemWithRelations> byKey = new HashMap<String, DtoItemWithRelations>();
		List<String[]> relations = new ArrayList<String[]>();
		List<Object[]> valuesWithRefs = new ArrayList<Object[]>();
		Map<String, List<String[]>> files = new LinkedHashMap<String, List<String[]>>();
		Map<DtoItemWithRelations, List<Color>> covers = new LinkedHashMap<DtoItemWithRelations, List<Color>>();
		Map<DtoItemWithRelations, List<Color>> screenshots = new LinkedHashMap<DtoItemWithRelations, List<Color>>();
		DtoItemWithRelations current = null;
		String currentKey = null;
		int lineNo = 0;
		for (String raw : Files.readAllLines(catalogFile.toPath(), StandardCharsets.UTF_8)) {
			lineNo++;
			String line = raw.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("item ")) {
				String[] parts = line.split("\\s+", 3);
				current = newItem(types.itemType(parts[2]), 1L, null);
				currentKey = parts[1];
				if (currentKey.matches("\\d+")) {
					// a key of digits is the item's id (the rating items parentcontrol.xml names)
					items.remove(current.getId());
					current.setId(Long.valueOf(currentKey));
					items.put(current.getId(), current);
				}
				byKey.put(currentKey, current);
				continue;
			}
			if (current == null) {
				throw new IllegalArgumentException(catalogFile + ":" + lineNo + ": no item started");
			}
			if (line.startsWith("->")) {
				String[] parts = line.substring(2).trim().split("\\s+");
				relations.add(new String[] { currentKey, parts[0], parts[1] });
				continue;
			}
			int eq = line.indexOf('=');
			if (eq < 0) {
				throw new IllegalArgumentException(catalogFile + ":" + lineNo + ": cannot read " + line);
			}
			String name = line.substring(0, eq).trim();
			String value = line.substring(eq + 1).trim();
			if (name.equals("file")) {
				int space = value.lastIndexOf(' ');
				files.computeIfAbsent(currentKey, k -> new ArrayList<String[]>())
						.add(new String[] { value.substring(0, space).trim(), value.substring(space + 1) });
			} else if (name.equals("cover")) {
				covers.computeIfAbsent(current, k -> new ArrayList<Color>()).add(new Color(Integer.parseInt(value, 16)));
			} else if (name.equals("screenshot")) {
				screenshots.computeIfAbsent(current, k -> new ArrayList<Color>()).add(new Color(Integer.parseInt(value, 16)));
			} else {
				LocaleId locale = LocaleId.RU_RU;
				if (name.endsWith("@en")) {
					locale = LocaleId.EN_US;
					name = name.substring(0, name.length() - 3);
				}
				long typeId = types.property(name);
				if (ITEM_REF.matcher(value).find()) {
					valuesWithRefs.add(new Object[] { current, typeId, locale, value });
				} else {
					setProperty(current, typeId, locale, value);
				}
			}
		}
		for (Object[] ref : valuesWithRefs) {
			Matcher matcher = ITEM_REF.matcher((String) ref[3]);
			StringBuffer value = new StringBuffer();
			while (matcher.find()) {
				matcher.appendReplacement(value, String.valueOf(byKey(byKey, matcher.group(1)).getId()));
			}
			matcher.appendTail(value);
			setProperty((DtoItemWithRelations) ref[0], (Long) ref[1], (LocaleId) ref[2], value.toString());
		}
		for (String[] relation : relations) {
			relate(byKey(byKey, relation[0]), types.relationship(relation[1]).id, byKey(byKey, relation[2]));
		}
		File filesFolder = new File(workFolder, "shares");
		for (Map.Entry<String, List<String[]>> entry : files.entrySet()) {
			makeTorrent(byKey.get(entry.getKey()), entry.getKey(), entry.getValue(), new File(filesFolder, entry.getKey()), announce);
		}
		for (Map.Entry<DtoItemWithRelations, List<Color>> entry : covers.entrySet()) {
			Color color = entry.getValue().get(0);
			Long[] ids = new Long[] { picture(72, 105, color, entry.getKey().getId()), picture(130, 185, color, entry.getKey().getId()),
					picture(260, 370, color, entry.getKey().getId()) };
			setProperty(entry.getKey(), types.property("covers"), LocaleId.RU_RU, ImagesPropertyHelper.addCover(ids));
		}
		long screenshotsType = types.property("screenshots");
		for (Map.Entry<DtoItemWithRelations, List<Color>> entry : screenshots.entrySet()) {
			for (Color color : entry.getValue()) {
				DtoItemProperty property = property(entry.getKey(), screenshotsType);
				String value = property == null ? null : property.getLocales()[LocaleId.RU_RU.ordinal()];
				setProperty(entry.getKey(), screenshotsType, LocaleId.RU_RU, ImagesPropertyHelper.addScreenshot(value,
						picture(160, 90, color, entry.getKey().getId()), picture(640, 360, color, entry.getKey().getId())));
			}
		}
	}

	private static DtoItemWithRelations byKey(Map<String, DtoItemWithRelations> byKey, String key) {
		DtoItemWithRelations item = byKey.get(key);
		if (item == null) {
			throw new IllegalArgumentException("catalog data: no item " + key);
		}
		return item;
	}

	/** Writes the share's files (content fixed by the key, so the infohash is the same every start) and its torrent. */
	private void makeTorrent(DtoItemWithRelations share, String key, List<String[]> files, File folder, URI announce)
			throws Exception {
		Random random = new Random(key.hashCode());
		List<File> written = new ArrayList<File>();
		for (String[] file : files) {
			File target = new File(folder, file[0]);
			target.getParentFile().mkdirs();
			byte[] content = new byte[Integer.parseInt(file[1])];
			random.nextBytes(content);
			try (OutputStream out = Files.newOutputStream(target.toPath())) {
				out.write(content);
			}
			written.add(target);
		}
		// several files under one top folder: the torrent is named after that folder
		File root = folder;
		String top = files.get(0)[0].contains("/") ? files.get(0)[0].substring(0, files.get(0)[0].indexOf('/')) : null;
		boolean oneTop = top != null;
		for (String[] file : files) {
			oneTop &= file[0].startsWith(top + "/");
		}
		if (oneTop) {
			root = new File(folder, top);
		}
		ITorrent torrent = written.size() == 1 ? new TorrentFactory().create(written.get(0), null, announce, "catalog stand-in", null)
				: new TorrentFactory().create(root, written, announce, "catalog stand-in", null);
		setProperty(share, types.property("infohash"), LocaleId.RU_RU, torrent.getHexInfoHash());
		setProperty(share, types.property("size"), LocaleId.RU_RU, String.valueOf(torrent.getTotalSize()));
		storeTorrent(share, torrent.getHexInfoHash(), torrent.getEncoded());
	}

	/** A plain picture in the item's colour, with a band placed by the item id. */
	private long picture(int width, int height, Color color, long itemId) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		g.setColor(color.brighter());
		g.fillRect(0, (int) (itemId % 7) * height / 8, width, height / 8);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return storeImage(out.toByteArray(), "jpg").getCatalogId();
	}
}
