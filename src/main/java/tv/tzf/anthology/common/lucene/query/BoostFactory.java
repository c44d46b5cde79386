/*
 * Static lookup of per-field score boosts, keyed by content type. Each fill method builds one
 * type's field-to-boost map. The keys are lowercased names of item properties or relationships,
 * matching the lowercased field names the query builders use. Every filled map boosts the main
 * name field at 1.1 and its English variant at 1.0. Other fields get much smaller weights, so name
 * matches dominate. Types without an entry, or whose entry is null, fall back to the default map.
 */
package tv.tzf.anthology.common.lucene.query;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import tv.tz.catalog.LocaleId;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;

public class BoostFactory {
	/**
	 * Filled only in the static initialiser and only read afterwards. The inner maps come wrapped
	 * in unmodifiableMap, except IPTV, whose value is null.
	 */
	private static final Map<ContentTypeEnum, Map<String, Float>> boostByContentType = new HashMap<>();
	private static final Map<String, Float> boostDefault;

	static {
		boostByContentType.put(ContentTypeEnum.ANIME, fillAnimeMap());
		boostByContentType.put(ContentTypeEnum.AUDIOBOOKS, fillAudiobooksMap());
		boostByContentType.put(ContentTypeEnum.BOOKS, fillBooksMap());
		boostByContentType.put(ContentTypeEnum.GAMES, fillGamesMap());
		// fillIptvMap returns null and HashMap accepts null values, so this entry makes IPTV look
		// up the same as an absent type and fall back to the default map.
		boostByContentType.put(ContentTypeEnum.IPTV, fillIptvMap());
		boostByContentType.put(ContentTypeEnum.MAGAZINES, fillMagazinesMap());
		boostByContentType.put(ContentTypeEnum.MUSIC, fillMusicMap());
		boostByContentType.put(ContentTypeEnum.SOFT, fillSoftMap());
		boostByContentType.put(ContentTypeEnum.TV_SHOWS, fillTvShowsMap());
		boostByContentType.put(ContentTypeEnum.MOVIES, fillMoviesMap());
		boostByContentType.put(ContentTypeEnum.SERIALS, fillSerialsMap());
		boostByContentType.put(ContentTypeEnum.MULTS, fillMultsMap());

		boostDefault = Collections.unmodifiableMap(fillDefaultMap());

	}

	/**
	 * Never returns null. A missing or null entry, as for IPTV or any type not put above, yields
	 * the default map holding only the two name boosts.
	 */
	public static Map<String, Float> getBoostsByContentType(
			final ContentTypeEnum contentType) {
		Map<String, Float> res = boostByContentType.get(contentType);
		if (res == null) {
			return Collections.unmodifiableMap(boostDefault);
		} else {
			return res;
		}
	}

	/**
	 * Only the two name-field boosts, used for any type without its own map.
	 */
	private static Map<String, Float> fillDefaultMap() {

		Map<String, Float> boostMup = new HashMap<>();
		boostMup.put(ItemPropertyTypeEnum.NAME.getTypeName().toLowerCase(), 1.1f);
		// The key is the name type plus "_" plus the EN_US language, lowercased as a whole;
		// getnEngName in AbstractLuceneQuery builds the same suffix.
		boostMup.put((ItemPropertyTypeEnum.NAME.getTypeName() + "_" + LocaleId.EN_US.getLanguage())
				.toLowerCase(), 1.0f);
		return boostMup;

	}

	/**
	 * Movies add actor at 0.09 and director at 0.008. A name hit at 1.1 therefore weighs about 12
	 * times an actor hit (1.1 / 0.09 ≈ 12.2) and 137.5 times a director hit.
	 */
	private static Map<String, Float> fillMoviesMap() {

		Map<String, Float> boostMup = new HashMap<>();
		boostMup.put(ItemPropertyTypeEnum.NAME.getTypeName().toLowerCase(), 1.1f);
		boostMup.put((ItemPropertyTypeEnum.NAME.getTypeName() + "_" + LocaleId.EN_US.getLanguage())
				.toLowerCase(), 1.0f);
		boostMup.put(RelationshipTypeEnum.ACTOR.getTypeName().toLowerCase(), 0.09f);
		boostMup.put(RelationshipTypeEnum.DIRECTOR.getTypeName().toLowerCase(), 0.008f);
		return Collections.unmodifiableMap(boostMup);
	}

	/**
	 * Adds country at 0.09 to the name boosts.
	 */
	private static Map<String, Float> fillMultsMap() {

		Map<String, Float> boostMup = new HashMap<>();
		boostMup.put(ItemPropertyTypeEnum.NAME.getTypeName().toLowerCase(), 1.1f);
		boostMup.put((ItemPropertyTypeEnum.NAME.getTypeName() + "_" + LocaleId.EN_US.getLanguage())
				.toLowerCase(), 1.0f);
		boostMup.put(RelationshipTypeEnum.COUNTRY.getTypeName().toLowerCase(),
				0.09f);
		return Collections.unmodifiableMap(boostMup);
	}

	/**
	 * Adds actor at 0.09 to the name boosts.
	 */
	private static Map<String, Float> fillSerialsMap() {

		Map<String, Float> boostMup = new HashMap<>();
		boostMup.put(ItemPropertyTypeEnum.NAME.getTypeName().toLowerCase(), 1.1f);
		boostMup.put((ItemPropertyTypeEnum.NAME.getTypeName() + "_" + LocaleId.EN_US.getLanguage())
				.toLowerCase(), 1.0f);
		boostMup.put(RelationshipTypeEnum.ACTOR.getTypeName().toLowerCase(), 0.09f);
		return Collections.unmodifiableMap(boostMup);
	}

	/**
	 * Country at 0.09 outranks actor at 0.008, which is the reverse of the movie map's ordering of
	 * secondary fields.
	 */
	private static Map<String, Float> fillTvShowsMap() {

		Map<String, Float> boostMup = new HashMap<>();
		boostMup.put(ItemPropertyTypeEnum.NAME.getTypeName().toLowerCase(), 1.1f);
		boostMup.put((ItemPropertyTypeEnum.NAME.getTypeName() + "_" + LocaleId.EN_US.getLanguage())
				.toLowerCase(), 1.0f);
		boostMup.put(RelationshipTypeEnum.COUNTRY.getTypeName().toLowerCase(),
				0.09f);
		boostMup.put(RelationshipTypeEnum.ACTOR.getTypeName().toLowerCase(), 0.008f);
		return Collections.unmodifiableMap(boostMup);
	}

	/**
	 * Carries only the two name boosts, so its values equal the default map.
	 */
	private static Map<String, Float> fillSoftMap() {
		Map<String, Float> boostMup = new HashMap<>();
		boostMup.put(ItemPropertyTypeEnum.NAME.getTypeName().toLowerCase(), 1.1f);
		boostMup.put((ItemPropertyTypeEnum.NAME.getTypeName() + "_" + LocaleId.EN_US.getLanguage())
				.toLowerCase(), 1.0f);
		return Collections.unmodifiableMap(boostMup);
	}

	/**
	 * Ranks performer (0.09) above track list (0.008) above country (0.007); each sits far below
	 * the name boosts.
	 */
	private static Map<String, Float> fillMusicMap() {

		Map<String, Float> boostMup = new HashMap<>();
		boostMup.put(ItemPropertyTypeEnum.NAME.getTypeName().toLowerCase(), 1.1f);
		boostMup.put((ItemPropertyTypeEnum.NAME.getTypeName() + "_" + LocaleId.EN_US.getLanguage())
				.toLowerCase(), 1.0f);
		boostMup.put(RelationshipTypeEnum.PERFORMER.getTypeName().toLowerCase(), 0.09f);

		boostMup.put(ItemPropertyTypeEnum.TRACK_LIST.getTypeName().toLowerCase(), 0.008f);

		boostMup.put(RelationshipTypeEnum.COUNTRY.getTypeName().toLowerCase(), 0.007f);
		return Collections.unmodifiableMap(boostMup);

	}

	/**
	 * Adds issue number at 0.09 and month at 0.008 to the name boosts.
	 */
	private static Map<String, Float> fillMagazinesMap() {

		Map<String, Float> boostMup = new HashMap<>();
		boostMup.put(ItemPropertyTypeEnum.NAME.getTypeName().toLowerCase(), 1.1f);
		boostMup.put((ItemPropertyTypeEnum.NAME.getTypeName() + "_" + LocaleId.EN_US.getLanguage())
				.toLowerCase(), 1.0f);
		boostMup.put(ItemPropertyTypeEnum.ISSUE_NUMBER.getTypeName().toLowerCase(), 0.09f);
		boostMup.put(ItemPropertyTypeEnum.MONTH.getTypeName().toLowerCase(), 0.008f);
		return Collections.unmodifiableMap(boostMup);

	}

	private static Map<String, Float> fillIptvMap() {
		return null;
	}

	/**
	 * Carries only the two name boosts, so its values equal the default map.
	 */
	private static Map<String, Float> fillGamesMap() {

		Map<String, Float> boostMup = new HashMap<>();
		boostMup.put(ItemPropertyTypeEnum.NAME.getTypeName().toLowerCase(), 1.1f);
		boostMup.put((ItemPropertyTypeEnum.NAME.getTypeName() + "_" + LocaleId.EN_US.getLanguage())
				.toLowerCase(), 1.0f);
		return Collections.unmodifiableMap(boostMup);

	}

	/**
	 * Adds writer at 0.09 to the name boosts.
	 */
	private static Map<String, Float> fillBooksMap() {

		Map<String, Float> boostMup = new HashMap<>();
		boostMup.put(ItemPropertyTypeEnum.NAME.getTypeName().toLowerCase(), 1.1f);
		boostMup.put((ItemPropertyTypeEnum.NAME.getTypeName() + "_" + LocaleId.EN_US.getLanguage())
				.toLowerCase(), 1.0f);
		boostMup.put(RelationshipTypeEnum.WRITER.getTypeName().toLowerCase(), 0.09f);
		return Collections.unmodifiableMap(boostMup);

	}

	/**
	 * Same boosts as books: name, English name and writer at 0.09.
	 */
	private static Map<String, Float> fillAudiobooksMap() {

		Map<String, Float> boostMup = new HashMap<>();
		boostMup.put(ItemPropertyTypeEnum.NAME.getTypeName().toLowerCase(), 1.1f);
		boostMup.put((ItemPropertyTypeEnum.NAME.getTypeName() + "_" + LocaleId.EN_US.getLanguage())
				.toLowerCase(), 1.0f);

		boostMup.put(RelationshipTypeEnum.WRITER.getTypeName().toLowerCase(), 0.09f);
		return Collections.unmodifiableMap(boostMup);
	}

	/**
	 * Adds country at 0.09 to the name boosts.
	 */
	private static Map<String, Float> fillAnimeMap() {

		Map<String, Float> boostMup = new HashMap<>();
		boostMup.put(ItemPropertyTypeEnum.NAME.getTypeName().toLowerCase(), 1.1f);
		boostMup.put((ItemPropertyTypeEnum.NAME.getTypeName() + "_" + LocaleId.EN_US.getLanguage())
				.toLowerCase(), 1.0f);
		boostMup.put(RelationshipTypeEnum.COUNTRY.getTypeName().toLowerCase(),
				0.09f);
		return Collections.unmodifiableMap(boostMup);
	}

}
