/*
 * Keeps two lazily built lookup tables, keyed by type id: property accessors, which turn an array
 * of localized strings into item properties, and relationship builders. Every entry is fetched as
 * a bean from the application context and set up by calling its init method. The synchronized
 * getters fill each table on first use and hand back the same map afterwards. addItemProperty
 * checks that a property type belongs to the item's type for the given content type, takes the
 * matching accessor from the table and adds the properties it produces to the item.
 */
package tv.tzf.anthology.common.accessors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.LocaleId;
import tv.tz.catalog.antology.builders.AbstractRelationshipBuilder;
import tv.tz.catalog.antology.builders.AnthologyRelationshipBuilder;
import tv.tz.catalog.antology.builders.OrganizationRelationshipBuilder;
import tv.tz.catalog.antology.builders.PersonRelationshipBuilder;
import tv.tz.catalog.antology.builders.SimpleRelationshipBuilder;
import tv.tz.catalog.antology.builders.TranslationAuthorRelationshipBuilder;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.util.AplicationContextHolder;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.model.AnthologyModel;
import tv.tzf.anthology.model.TypeModel;
import tv.tzf.anthology.type.ItemPropertyType;
import tv.tzf.anthology.type.ItemPropertyTypeGroup;
import tv.tzf.anthology.type.ItemType;

@Named
@Singleton
public class MetaPropertyBuilder {
	private final static Logger		log					= LoggerFactory.getLogger(MetaPropertyBuilder.class);

	@Inject
	private AnthologyModel			anthologyModel;
	/**
	 * Null until the first getPropertyAccessors call. Keyed by the id of each accessor's item
	 * property type, so a later put with the same id replaces an earlier one.
	 */
	private Map<Long, AbstractPropertyAccessor>			propertyAccessors;
	/**
	 * Null until the first getRelationshipBuilders call. Keyed by relationship type id, with the
	 * same rule that a later put for the same id wins.
	 */
	private Map<Long, AbstractRelationshipBuilder>		relationshipBuilders;
	@Inject
	private TypeModel						typeModel;

	/**
	 * Property type names, seeded by the constructor with the content-type property name.
	 */
	private List<String>                skipItemProperties = new ArrayList<String>();

	/**
	 * Handed out as this same live set by getUnresolvedProblems, so callers read and change this
	 * set directly.
	 */
	private Set<String>                 unresolvedProblems = new HashSet<String>();
	
	public MetaPropertyBuilder(){
		this.skipItemProperties.add(ItemPropertyTypeEnum.CONTENT_TYPE.getTypeName());
	}

	/**
	 * Passes only the anthology item on to the injected anthology model and returns its result.
	 */
	public Item findAnthology(Item contentType, Item anthology) {
		return anthologyModel.findAnthology(anthology);
	}

	/**
	 * Synchronized so that concurrent first callers cannot both build the table, and so none of
	 * them reads a half-filled map. The three arrays below are built on every call but used only
	 * when the map is still null.
	 */
	public synchronized Map<Long, AbstractPropertyAccessor> getPropertyAccessors() {
		// Each row is {property name, second name} passed to SimplePropertyAccessor.init for the
		// ANTHOLOGY item type. Most second names are Russian; a few repeat the first name.
		String[][] anthologyMapping = new String[][] {
				{ "description", "Описание" },
				{ "youtubeId", "Ссылка на трейлер" },
				{ "IMDBRating", "Оценка IMDB" },
				{ "IMDBId", "Идентификатор IMDB" },
				{ "KinoPoiskRating", "Рейтинг Кинопоиск" },
				{ "KinoPoiskId", "Идентификатор Кинопоиска" },
				{"system requirements", "Системные требования"},
				{ "season number", "Номер сезона" },
				{ "episode average duration", "Средняя длительность одной серии" },
				{ "total tracks", "Кол-во треков" },
				{ "track list", "Названия треков" },
				{ "based on manga", "Снято по манге" },
				{ "issue number", "Номер выпуска" },
				{ "releaseMonth", "Месяц выхода" },
				{ "season start year", "Год запуска сезона/серии" },
				{ "official site", "Официальный сайт" },
				{ "developerSite", "Сайт разработчика" },
				{ "publisherSite", "Сайт издателя" },
				{ "chronometry", "Общий хронометраж" },
				{ "total episodes", "Количество серий" },
				{ "duration", "Длительность" },
				{ "series_index", "Индекс книги в серии" },
				{ "series_name", "Имя серии" },
				{ "resourceId", "resourceId" },
				{ "resourceUrl", "resourceUrl" },
		};
		// Same row layout, set up for the SHARE item type. resourceId and resourceUrl also appear
		// in the anthology rows. They get separate entries only if the two item types resolve them
		// to different property type ids; otherwise the share accessor replaces the anthology one.
		String[][] shareMapping = new String[][] {
				{ "size", "Размер" },
				{ "videoFormat", "Формат видео" },
				{ "list of episodes", "Диапазон серий / номер серии" },
				{ "gameVersion", "Номер версии/диапазон версий" },
				{ "softVersion", "Номер версии/диапазон версий" },
				{ "soundtracks", "soundtracks" }, 
				{ "eposides names", "eposides names" },
				{ "order_of_episodes", "order_of_episodes" },
				{ "resourceId", "resourceId" },
				{ "externalId", "externalId" },
				{ "resourceUrl", "resourceUrl" },
				{ "torrentUrl", "torrentUrl" },
		};
		// Accessor beans that get no init call and report their own property type. They are
		// registered after both simple tables, so any of them with an id already in use replaces
		// the simple accessor stored under that id.
		Class<?>[] customAccessors = new Class[] {
                NamePropertyAccessor.class, 
				YearPropertyAccessor.class,
                InfoHashPropertyAccessor.class,
                DownloadsPropertyAccessor.class,
                ScreenshotsPropertyAccessor.class,
                CoverPropertyAccessor.class,
                MonthPropertyAccessor.class,
                ShowOnWebPropertyAccessor.class,
                Video3DPropertyAccessor.class,
		};

		if (propertyAccessors == null) {
			propertyAccessors = new HashMap<Long, AbstractPropertyAccessor>();
			for (String[] entry: anthologyMapping) {
				// init is called on each fetched bean, so the table holds distinct accessors only
				// if getBean returns a separate instance per call; with a shared instance every
				// entry would end up as the last row's configuration.
				SimplePropertyAccessor sPropertyAccessor = AplicationContextHolder.getBean(SimplePropertyAccessor.class);
				sPropertyAccessor.init(ItemTypeEnum.ANTHOLOGY, entry[0], entry[1]);
				// The key is read back from the accessor after init, so the id comes from the type
				// that init resolved, not from the row itself.
				propertyAccessors.put(sPropertyAccessor.getItemPropertyType().getId(), sPropertyAccessor);
			}
			for (String[] entry: shareMapping) {
				SimplePropertyAccessor sPropertyAccessor = AplicationContextHolder.getBean(SimplePropertyAccessor.class);
				sPropertyAccessor.init(ItemTypeEnum.SHARE, entry[0], entry[1]);
				propertyAccessors.put(sPropertyAccessor.getItemPropertyType().getId(), sPropertyAccessor);
			}
			for (Class<?> accessorClass: customAccessors) {
				AbstractPropertyAccessor propertyAccessor = (AbstractPropertyAccessor) AplicationContextHolder.getBean(accessorClass);
				propertyAccessors.put(propertyAccessor.getItemPropertyType().getId(), propertyAccessor);
			}
		}

		return propertyAccessors;
	}

	/**
	 * Builds the relationship table on first call, in this order: simple builders from the
	 * mapping, person builders, organization builders, anthology builders and then
	 * translation-author builders. Because later puts replace earlier ones with the same type id,
	 * the order decides which builder serves a duplicated relationship type.
	 */
	public synchronized Map<Long, AbstractRelationshipBuilder> getRelationshipBuilders() {

		if (relationshipBuilders == null) {
			SimpleRelationshipBuilder relationshipBuilder;
			PersonRelationshipBuilder personRelationshipBuilder;
			OrganizationRelationshipBuilder studioRelationshipBuilder;
			AnthologyRelationshipBuilder anthologyRelationshipBuilder;
			TranslationAuthorRelationshipBuilder translationAuthorRelationshipBuilder;

			// Each row must be exactly {RelationshipTypeEnum, String}. The loop casts both cells,
			// so any other shape fails with a ClassCastException while the table is being built.
			// All twelve genre types share one label.
			Object[][] mapping = {
					{RelationshipTypeEnum.MOVIE_GENRE, "Жанры"},
					{RelationshipTypeEnum.SERIAL_GENRE, "Жанры"},
					{RelationshipTypeEnum.MULT_GENRE, "Жанры"},
					{RelationshipTypeEnum.MUSIC_GENRE, "Жанры"},
					{RelationshipTypeEnum.GAME_GENRE, "Жанры"},
					{RelationshipTypeEnum.SOFT_GENRE, "Жанры"},
					{RelationshipTypeEnum.BOOK_GENRE, "Жанры"},
					{RelationshipTypeEnum.ANIME_GENRE, "Жанры"},
					{RelationshipTypeEnum.TV_SHOW_GENRE, "Жанры"},
					{RelationshipTypeEnum.AUDIOBOOK_GENRE, "Жанры"},
					{RelationshipTypeEnum.MAGAZINE_GENRE, "Жанры"},
					{RelationshipTypeEnum.IPTV_GENRE, "Жанры"},
					{RelationshipTypeEnum.COUNTRY, "Страна"},
					{RelationshipTypeEnum.TRANSLATION_TYPE, "Тип перевода"},
					{RelationshipTypeEnum.MPAA_RATING, "Возрастной рейтинг США"},
					{RelationshipTypeEnum.RF_AGE_RATING, "Возрастной рейтинг России"},
					{RelationshipTypeEnum.VIDEO_QUALITY, "Качество"},
					{RelationshipTypeEnum.LANGUAGE, "Языки"},
					{RelationshipTypeEnum.LANGUAGE_AUDIO, "Язык"},
					{RelationshipTypeEnum.AUDIO_QUALITY, "Качество звука"},
					{RelationshipTypeEnum.PLATFORM, "Платформа"},
					{RelationshipTypeEnum.IMAGE_QUALITY, "Качество изображения"},
					{RelationshipTypeEnum.LANGUAGE_UI, "Язык интерфейса"},
					{RelationshipTypeEnum.LANGUAGE_VOICE, "Язык озвучки"},
					{RelationshipTypeEnum.SOFT_FILE_FORMAT, "Формат файла"},
					{RelationshipTypeEnum.AUDIO_FILE_FORMAT, "Формат аудио-файлов"},
					{RelationshipTypeEnum.TEXT_FILE_FORMAT, "Качество изображения"},
					{RelationshipTypeEnum.SUBTITLES, "Субтитры"},
					{RelationshipTypeEnum.VIDEO_3D_FORMAT, "Share3DVideoFormat"},
					{RelationshipTypeEnum.VIDEO_3D_PERSPECTIVE_ORDER, "Share3DVideoPerspectiveOrder"}
			};

			relationshipBuilders = new HashMap<Long, AbstractRelationshipBuilder>();

			for (int i = 0; i < mapping.length; i++) {
				// As with the accessors, each init call needs its own bean instance for the
				// entries to stay distinct.
				relationshipBuilder = AplicationContextHolder.getBean(SimpleRelationshipBuilder.class);
				relationshipBuilder.init((RelationshipTypeEnum)mapping[i][0], (String)mapping[i][1]);
				relationshipBuilders.put(relationshipBuilder.getRelationshipType().getId(), relationshipBuilder);
			}

			// The person builders for actor, director, producer, writer, developer and
			// share-to-translation-author are each fetched, set up and stored in turn, reusing one
			// local variable.
			personRelationshipBuilder = AplicationContextHolder.getBean(PersonRelationshipBuilder.class);
			personRelationshipBuilder.init(RelationshipTypeEnum.ACTOR, "В ролях");
			relationshipBuilders.put(personRelationshipBuilder.getRelationshipType().getId(), personRelationshipBuilder);

			personRelationshipBuilder = AplicationContextHolder.getBean(PersonRelationshipBuilder.class);
			personRelationshipBuilder.init(RelationshipTypeEnum.DIRECTOR, "Режиссер");
			relationshipBuilders.put(personRelationshipBuilder.getRelationshipType().getId(), personRelationshipBuilder);

			personRelationshipBuilder = AplicationContextHolder.getBean(PersonRelationshipBuilder.class);
			personRelationshipBuilder.init(RelationshipTypeEnum.PRODUCER, "Продюсер");
			relationshipBuilders.put(personRelationshipBuilder.getRelationshipType().getId(), personRelationshipBuilder);

			personRelationshipBuilder = AplicationContextHolder.getBean(PersonRelationshipBuilder.class);
			personRelationshipBuilder.init(RelationshipTypeEnum.WRITER, "Автор РУС");
			relationshipBuilders.put(personRelationshipBuilder.getRelationshipType().getId(), personRelationshipBuilder);

			personRelationshipBuilder = AplicationContextHolder.getBean(PersonRelationshipBuilder.class);
			personRelationshipBuilder.init(RelationshipTypeEnum.DEVELOPER, "Разработчик");
			relationshipBuilders.put(personRelationshipBuilder.getRelationshipType().getId(), personRelationshipBuilder);

			personRelationshipBuilder = AplicationContextHolder.getBean(PersonRelationshipBuilder.class);
			// This SHARE_TO_TRANSLATION_AUTHOR entry is replaced by the
			// TranslationAuthorRelationshipBuilder put further down if both report the same
			// relationship type id.
			personRelationshipBuilder.init(RelationshipTypeEnum.SHARE_TO_TRANSLATION_AUTHOR, RelationshipTypeEnum.SHARE_TO_TRANSLATION_AUTHOR.getNameRu());
			relationshipBuilders.put(personRelationshipBuilder.getRelationshipType().getId(), personRelationshipBuilder);

			// Organization builders cover studio, performer, reader, label, book publisher and
			// publisher; the single local variable is reused for all of them.
			studioRelationshipBuilder = AplicationContextHolder.getBean(OrganizationRelationshipBuilder.class);
			studioRelationshipBuilder.init(RelationshipTypeEnum.STUDIO, "Студия");
			relationshipBuilders.put(studioRelationshipBuilder.getRelationshipType().getId(), studioRelationshipBuilder);

			studioRelationshipBuilder = AplicationContextHolder.getBean(OrganizationRelationshipBuilder.class);
			studioRelationshipBuilder.init(RelationshipTypeEnum.PERFORMER, "Исполнитель РУС");
			relationshipBuilders.put(studioRelationshipBuilder.getRelationshipType().getId(), studioRelationshipBuilder);

			studioRelationshipBuilder = AplicationContextHolder.getBean(OrganizationRelationshipBuilder.class);
			studioRelationshipBuilder.init(RelationshipTypeEnum.READER, "Исполнитель");
			relationshipBuilders.put(studioRelationshipBuilder.getRelationshipType().getId(), studioRelationshipBuilder);

			studioRelationshipBuilder = AplicationContextHolder.getBean(OrganizationRelationshipBuilder.class);
			studioRelationshipBuilder.init(RelationshipTypeEnum.LABEL, "Лейбл / Студия");
			relationshipBuilders.put(studioRelationshipBuilder.getRelationshipType().getId(), studioRelationshipBuilder);

			studioRelationshipBuilder = AplicationContextHolder.getBean(OrganizationRelationshipBuilder.class);
			studioRelationshipBuilder.init(RelationshipTypeEnum.BOOK_PUBLISHER, "Издательство РУС");
			relationshipBuilders.put(studioRelationshipBuilder.getRelationshipType().getId(), studioRelationshipBuilder);

			studioRelationshipBuilder = AplicationContextHolder.getBean(OrganizationRelationshipBuilder.class);
			studioRelationshipBuilder.init(RelationshipTypeEnum.PUBLISHER, "Издатель");
			relationshipBuilders.put(studioRelationshipBuilder.getRelationshipType().getId(), studioRelationshipBuilder);

			// Anthology-to-anthology links (season sequence, sequel, remake, spinoff) take their
			// label from the enum's Russian name, not from a literal.
			anthologyRelationshipBuilder = AplicationContextHolder.getBean(AnthologyRelationshipBuilder.class);
			anthologyRelationshipBuilder.init(RelationshipTypeEnum.SEASON_SEQUENCE, RelationshipTypeEnum.SEASON_SEQUENCE.getNameRu());
			relationshipBuilders.put(anthologyRelationshipBuilder.getRelationshipType().getId(), anthologyRelationshipBuilder);

			anthologyRelationshipBuilder = AplicationContextHolder.getBean(AnthologyRelationshipBuilder.class);
			anthologyRelationshipBuilder.init(RelationshipTypeEnum.SEQUEL, RelationshipTypeEnum.SEQUEL.getNameRu());
			relationshipBuilders.put(anthologyRelationshipBuilder.getRelationshipType().getId(), anthologyRelationshipBuilder);

			anthologyRelationshipBuilder = AplicationContextHolder.getBean(AnthologyRelationshipBuilder.class);
			anthologyRelationshipBuilder.init(RelationshipTypeEnum.REMAKE, RelationshipTypeEnum.REMAKE.getNameRu());
			relationshipBuilders.put(anthologyRelationshipBuilder.getRelationshipType().getId(), anthologyRelationshipBuilder);

			anthologyRelationshipBuilder = AplicationContextHolder.getBean(AnthologyRelationshipBuilder.class);
			anthologyRelationshipBuilder.init(RelationshipTypeEnum.SPINOFF, RelationshipTypeEnum.SPINOFF.getNameRu());
			relationshipBuilders.put(anthologyRelationshipBuilder.getRelationshipType().getId(), anthologyRelationshipBuilder);

			// Put last, so for SHARE_TO_TRANSLATION_AUTHOR this builder is the one left in the
			// map.
			translationAuthorRelationshipBuilder = AplicationContextHolder.getBean(TranslationAuthorRelationshipBuilder.class);
			translationAuthorRelationshipBuilder.init(RelationshipTypeEnum.SHARE_TO_TRANSLATION_AUTHOR, RelationshipTypeEnum.SHARE_TO_TRANSLATION_AUTHOR.getNameRu());
			relationshipBuilders.put(translationAuthorRelationshipBuilder.getRelationshipType().getId(), translationAuthorRelationshipBuilder);

			translationAuthorRelationshipBuilder = AplicationContextHolder.getBean(TranslationAuthorRelationshipBuilder.class);
			translationAuthorRelationshipBuilder.init(RelationshipTypeEnum.BOOK_TRANSLATION_AUTHOR, RelationshipTypeEnum.BOOK_TRANSLATION_AUTHOR.getNameRu());
			relationshipBuilders.put(translationAuthorRelationshipBuilder.getRelationshipType().getId(), translationAuthorRelationshipBuilder);
		}

		return relationshipBuilders;
	}

	public Set<String> getUnresolvedProblems() {
		return unresolvedProblems;
	}

	/**
	 * Adds properties to the item only when typeId belongs to a property type group of the item's
	 * type that applies to contentType, and only when an accessor is registered for that id. In
	 * every other case it returns without changing the item. Example: typeId 42 listed in a group
	 * whose content type is null, with an accessor stored under 42, leads to getProperty(locales)
	 * and then item.addProperties(result).
	 */
	public void addItemProperty(ContentTypeEnum contentType, final Item item, final Long typeId, final String[] locales) {

		// The default-locale slot decides everything: if it is null or empty, values present only
		// in other locales are dropped too. locales must be at least DEFAULT_LOCALE + 1 long, or
		// the index throws.
		if (locales == null || locales[LocaleId.DEFAULT_LOCALE] == null || locales[LocaleId.DEFAULT_LOCALE].isEmpty()) {
			return;
		}

		ItemType itemType = typeModel.getItemTypes().getById(item.getTypeId());
		List<ItemPropertyTypeGroup> itemPropertyTypeGroups = itemType.getItemPropertyTypeGroups();

		for (ItemPropertyTypeGroup itemPropertyTypeGroup : itemPropertyTypeGroups) {
			// A group with no content type applies to every content type; other groups count only
			// when they match the argument exactly.
			if (itemPropertyTypeGroup.getContentType() == null || itemPropertyTypeGroup.getContentType() == contentType) {
				List<ItemPropertyType> itemPropertyTypes = itemPropertyTypeGroup.getItemPropertyTypes();
				for (ItemPropertyType itemPropertyType : itemPropertyTypes) {
					// Long.equals compares by value, so boxed ids outside the small-value cache
					// still match. A null typeId never matches, so nothing is added.
					if (itemPropertyType.getId().equals(typeId)) {

						// This may be the call that builds the accessor table, so the first
						// addItemProperty pays for creating all the accessor beans.
						AbstractPropertyAccessor abstractPropertyAccessor = getPropertyAccessors().get(typeId);
						if (abstractPropertyAccessor != null) {
							Collection<ItemProperty> properties = abstractPropertyAccessor.getProperty(locales);
							item.addProperties(properties);
						} else {
							log.debug("AbstractPropertyAccessor for property type {} not founded", typeId);
						}
						// Stops at the first group that lists the type, so a type that appears in
						// several matching groups is added only once, and a missing accessor is
						// only logged.
						return;
					}
				}
			}
		}

	}

}
