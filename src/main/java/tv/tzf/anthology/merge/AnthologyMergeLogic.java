/*
 * Builds grouping keys for anthology items and scores how likely two anthology items are to be
 * duplicates; both operations dispatch on the item's numeric content-type property.
 * createAnthologyKey fills one StringBuilder: createCommonKey writes the content-type name and
 * year first, then a type-specific helper appends a season, month, platform name or performer
 * names. The key is null whenever that common part cannot be built. compareAntology picks a
 * comparer from the first item's content type; each comparer checks season, month, platform,
 * performers or book series and then returns the name-and-year score, or 0. Platform and performer
 * items come from the relationships of the injected anthology model.
 */
package tv.tzf.anthology.merge;

import java.util.Collection;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.LocaleId;
import tv.tz.catalog.content.model.ContentStatusEnum;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.util.FuzzySearch;
import tv.tzf.anthology.common.ContentAnthologyModel;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;

/**
 * Key building and scoring read item properties and relationships; the only field is the injected
 * model.
 */
@Named
@Singleton
public class AnthologyMergeLogic {

    /**
     * Supplies the relationship lookups for PLATFORM and PERFORMER used by the game, soft, book
     * and music branches.
     */
    @Inject
    private ContentAnthologyModel anthologyModel;

    public String createAnthologyKey(Item anthology) {

        boolean res = false;
        // Items of any type other than ANTHOLOGY get no key at all.
        if (!ItemTypeEnum.ANTHOLOGY.getId().equals(anthology.getTypeId())) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        ItemProperty property = anthology.getProperty(ItemPropertyTypeEnum.CONTENT_TYPE.getId());
        // The property holds an ordinal as text, so a value of "3" selects the fourth declared
        // ContentTypeEnum constant. BOOKS shares the platform-based game key, and any type without
        // a case yields false and therefore null.
        ContentTypeEnum contentType = ContentTypeEnum.values()[Integer.parseInt(property.getValue())];
        switch (contentType) {
            case MOVIES:
                res = createCommonKey(sb, anthology, contentType);
                break;
            case SERIALS:
                res = createSerialsKey(sb, anthology, contentType);
                break;
            case TV_SHOWS:
            case ANIME:
            case MULTS:
                res = createSeriesKey(sb, anthology, contentType);
                break;
            case GAMES:
            case SOFT:
                res = createGameKey(sb, anthology, contentType);
                break;
            case MUSIC:
                res = createMusicKey(sb, anthology, contentType);
                break;
            case MAGAZINES:
                res = createMagazineKey(sb, anthology, contentType);
                break;
            case BOOKS:
                res = createGameKey(sb, anthology, contentType);
                break;
            default:
                res = false;
        }
        // Helpers may have partly filled sb before returning false; that text is discarded here.
        return res ? sb.toString() : null;
    }

    /**
     * Writes the prefix every other key helper extends, e.g. a year value of 1999 gives the type
     * name followed by "_1999". It fails, leaving sb empty, when the year is missing or the status
     * is deprecated or deleted.
     */
    private boolean createCommonKey(final StringBuilder sb, final Item anthology, final ContentTypeEnum contentType) {

        ItemProperty a1Year = anthology.getProperty(ItemPropertyTypeEnum.YEAR.getId());
        if (a1Year != null && checkStatus(anthology)) {
            sb.append(contentType.getName()).append("_").append(a1Year.getValue());
            return true;
        }
        return false;
    }

    private boolean createSeriesKey(final StringBuilder sb, final Item anthology, final ContentTypeEnum contentType) {

        // The common prefix must be written first; the season suffix is only added on top of it,
        // and a missing season leaves the prefix alone as the key.
        boolean key = createCommonKey(sb, anthology, contentType);
        if (key) {
            ItemProperty season1 = anthology.getProperty(ItemPropertyTypeEnum.SEASON.getId());
            if (season1 != null) {
                sb.append("_").append(season1.getValue());
                return true;
            }
        }
        return key;
    }

    private boolean createSerialsKey(final StringBuilder sb, final Item anthology, final ContentTypeEnum contentType) {

        boolean key = createCommonKey(sb, anthology, contentType);
        if (key) {
            ItemProperty season1 = anthology.getProperty(ItemPropertyTypeEnum.SEASON.getId());
            ItemProperty name = anthology.getProperty(ItemPropertyTypeEnum.NAME.getId());
            // Read before the season check because it decides the fallback below.
            String engName = name.getLocales()[1];
            if (season1 != null) {
                sb.append("_").append(season1.getValue());
                return true;
            } else if (season1 == null && engName == null) {
                sb.append("_").append("1");
                return true;
            }
        }
        return key;
    }

    private boolean createMagazineKey(final StringBuilder sb, final Item anthology, final ContentTypeEnum contentType) {

        boolean key = createCommonKey(sb, anthology, contentType);
        if (key) {
            // Issues are separated by month, e.g. year 2020 and month 5 give a key ending
            // "_2020_5".
            ItemProperty month1 = anthology.getProperty(ItemPropertyTypeEnum.MONTH.getId());
            if (month1 != null) {
                sb.append("_").append(month1.getValue());
                return true;
            }
        }
        return key;
    }

    private boolean createGameKey(final StringBuilder sb, final Item anthology, final ContentTypeEnum contentType) {

        boolean key = createCommonKey(sb, anthology, contentType);
        if (key) {
            // The PLATFORM relationship of the anthology; its NAME value becomes the suffix, and
            // no platform leaves only the common key.
            Item item = anthologyModel.getRelationships().getItem(RelationshipTypeEnum.PLATFORM.getType(), anthology);
            if (item != null) {
                sb.append("_").append(item.getProperty(ItemPropertyTypeEnum.NAME.getId()).getValue());
                return true;
            }
        }
        return key;
    }

    private boolean createMusicKey(final  StringBuilder sb, final Item anthology, final ContentTypeEnum contentType) {

        boolean key = createCommonKey(sb, anthology, contentType);
        if (key) {
            // Performer NAME values are appended in the order the relationships return them, so
            // the same performers in another order give a different key. Without any performers
            // the common key stands.
            Collection<Item> items = anthologyModel.getRelationships().getItems(RelationshipTypeEnum.PERFORMER.getType(), anthology);
            if (items == null || items.isEmpty()) {
                return key;
            }
            for (Item performer : items) {
                Collection<ItemProperty> properties = performer.getProperties(ItemPropertyTypeEnum.NAME.getId());
                for (ItemProperty itemProperty : properties) {
                    sb.append("_").append(itemProperty.getValue());
                }
            }
            return true;
        }
        return key;
    }

    /**
     * Returns a similarity score, with 0 meaning no match. An item compared with itself (same
     * non-null id) also scores 0.
     */
    public float compareAntology(Item a1, Item a2) {

        float res = 0;

        if (a1.getId() != null && a2.getId() != null && a1.getId().equals(a2.getId())) {
            return res;
        }

        ItemProperty property = a1.getProperty(ItemPropertyTypeEnum.CONTENT_TYPE.getId());
        // Only a1's content type chooses the comparer; a2's type is not checked.
        ContentTypeEnum contentType = ContentTypeEnum.values()[Integer.parseInt(property.getValue())];
        switch (contentType) {
            case MOVIES:
                res = compareNameAndYear(a1, a2);
                break;
            case SERIALS:
                res = compareSerials(a1, a2);
                break;
            case TV_SHOWS:
                res = compareSeries(a1, a2);
                break;
            case ANIME:
                res = compareSeries(a1, a2);
                break;
            case MULTS:
                res = compareSeries(a1, a2);
                break;
            case GAMES:
                res = compareGames(a1, a2);
                break;
            case BOOKS:
                res = compareBooks(a1, a2);
                break;
            case MUSIC:
                res = compareMusic(a1, a2);
                break;
            case MAGAZINES:
                res = compareMagazines(a1, a2);
                break;
            case SOFT:
                res = compareGames(a1, a2);
                break;
            default:
                res = 0;
        }
        return res;
    }

    private boolean checkStatus(Item a1) {
        // Status ids are compared with the enum ordinals, so only items whose status is one of
        // those two ordinals fail.
        if (ContentStatusEnum.DEPRICATED.ordinal() != a1.getStatusId() && ContentStatusEnum.DELETED.ordinal() != a1.getStatusId()) {
            return true;
        }
        return false;
    }

    /**
     * Base score used by every comparer. Both years must be present and textually equal and both
     * items must pass checkStatus, otherwise the score is 0.
     */
    private float compareNameAndYear(Item a1, Item a2) {

        ItemProperty a1Year = a1.getProperty(ItemPropertyTypeEnum.YEAR.getId());
        ItemProperty a2Year = a2.getProperty(ItemPropertyTypeEnum.YEAR.getId());

        if (a1Year == null || a2Year == null || !checkStatus(a1) || !checkStatus(a2)) {
            return 0;
        }

        ItemProperty a1Name = a1.getProperty(ItemPropertyTypeEnum.NAME.getId());
        ItemProperty a2Name = a2.getProperty(ItemPropertyTypeEnum.NAME.getId());

        float equalRuName = 0.0f;
        float equalEnName = 0.0f;

        if (a1Year != null && a2Year != null && !a1Year.getValue().equals(a2Year.getValue())) {
            return 0;
        }

        if (a1Name != null && a2Name != null) {

            equalRuName = compareNames(a1Name, a2Name, LocaleId.RU_RU);
            equalEnName = compareNames(a1Name, a2Name, LocaleId.EN_US);

            // Both locales matching multiplies the scores, e.g. 1.0 and 0.8 give 0.8. If one
            // locale scores 0, the other locale's score is used alone.
            if (equalRuName > 0 && equalEnName > 0) {
                return equalRuName * equalEnName;
            } else if (equalRuName == 0) {
                return equalEnName;
            } else if (equalEnName == 0) {
                return equalRuName;
            }
            return 0;
        }


        // Items lacking a NAME property on either side score 0 even with equal years.
        return 0;
    }

    /**
     * A missing value in the given locale on either side scores 0. Values are trimmed and
     * lower-cased, so " Matrix " and "matrix" score 1. Other pairs get the
     * FuzzySearch.indistinctMatching score.
     */
    private float compareNames(ItemProperty a1Name, ItemProperty a2Name, LocaleId localeId) {
        if (a1Name.getValue(localeId) == null || a2Name.getValue(localeId) == null) {
            return 0;
        }

        String name1 = a1Name.getValue(localeId).trim().toLowerCase();
        String name2 = a2Name.getValue(localeId).trim().toLowerCase();
        if (name1.equals(name2)) {
            return 1;
        } else {
            return FuzzySearch.indistinctMatching(name1, name2);
        }
    }

    public float compareSerials(Item a1, Item a2) {

        float res = 0;

        ItemProperty season1 = a1.getProperty(ItemPropertyTypeEnum.SEASON.getId());
        ItemProperty season2 = a2.getProperty(ItemPropertyTypeEnum.SEASON.getId());

        if (season1 == null && season2 == null) {
            return compareNameAndYear(a1, a2);
        } else if (season1 != null && season2 != null) {

            // Equal seasons go on to the name-and-year score unless both are -1.
            if (season1.getIntegerValue() == season2.getIntegerValue() && (season1.getIntegerValue() != -1 || season2.getIntegerValue() != -1)) {
                return compareNameAndYear(a1, a2);
            }

        } else if ((season1 != null && season2 == null) || (season1 == null && season2 != null)) {

            ItemProperty name1 = a1.getProperty(ItemPropertyTypeEnum.NAME.getId());
            ItemProperty name2 = a2.getProperty(ItemPropertyTypeEnum.NAME.getId());

            // Reached only when exactly one item has a season.
            String engName1 = name1.getLocales()[1];
            String engName2 = name2.getLocales()[1];

            int seasonNum = 0;
            if (season1 != null) {
                seasonNum = season1.getIntegerValue();
            }
            if (season2 != null) {
                seasonNum = season2.getIntegerValue();
            }

            // A one-sided season is accepted only when it is 1 and both items lack a value in that
            // locale slot. For example, season 1 against no season is scored by name and year,
            // while season 2 against no season scores 0.
            if (engName1 == null && engName2 == null && seasonNum == 1) {
                return compareNameAndYear(a1, a2);
            }
        }

        return res;
    }

    /**
     * Same season rule as compareSerials, except that when only one item has a season the score is
     * always 0.
     */
    public float compareSeries(Item a1, Item a2) {

        float res = 0;

        ItemProperty season1 = a1.getProperty(ItemPropertyTypeEnum.SEASON.getId());
        ItemProperty season2 = a2.getProperty(ItemPropertyTypeEnum.SEASON.getId());

        if (season1 == null && season2 == null) {
            return compareNameAndYear(a1, a2);
        } else if (season1 != null && season2 != null) {

            if (season1.getIntegerValue() == season2.getIntegerValue() && (season1.getIntegerValue() != -1 || season2.getIntegerValue() != -1)) {
                return compareNameAndYear(a1, a2);
            }
        }

        return res;
    }

    public float compareMagazines(Item a1, Item a2) {

        float res = 0;

        ItemProperty month1 = a1.getProperty(ItemPropertyTypeEnum.MONTH.getId());
        ItemProperty month2 = a2.getProperty(ItemPropertyTypeEnum.MONTH.getId());

        // Month plays the role season has in compareSeries: both missing, or equal and not both
        // -1, lead to the name-and-year score.
        if (month1 == null && month2 == null) {
            return compareNameAndYear(a1, a2);
        } else if (month1 != null && month2 != null) {
            if (month1.getIntegerValue() == month2.getIntegerValue() && (month1.getIntegerValue() != -1 || month2.getIntegerValue() != -1)) {
                return compareNameAndYear(a1, a2);
            }

        }

        return res;
    }

    /**
     * Both items without a platform, or both with platform names equal ignoring case, are scored
     * by name and year. A platform on only one side scores 0.
     */
    public float compareGames(Item a1, Item a2) {

        float res = 0;
        Item item1 = anthologyModel.getRelationships().getItem(RelationshipTypeEnum.PLATFORM.getType(), a1);
        Item item2 = anthologyModel.getRelationships().getItem(RelationshipTypeEnum.PLATFORM.getType(), a2);

        if (item1 == null && item2 == null) {
            return compareNameAndYear(a1, a2);
        } else if (item1 != null && item2 != null) {
            String name1 = item1.getProperty(ItemPropertyTypeEnum.NAME.getId()).getValue();
            String name2 = item2.getProperty(ItemPropertyTypeEnum.NAME.getId()).getValue();
            if (name1.equalsIgnoreCase(name2)) {
                return compareNameAndYear(a1, a2);
            }
        }

        return res;
    }

    public float compareMusic(Item a1, Item a2) {

        float res = 0;
        Collection<Item> items1 = anthologyModel.getRelationships().getItems(RelationshipTypeEnum.PERFORMER.getType(), a1);
        Collection<Item> items2 = anthologyModel.getRelationships().getItems(RelationshipTypeEnum.PERFORMER.getType(), a2);

        // Different performer counts skip the performer check entirely and go straight to the
        // name-and-year score.
        if (items1.size() != items2.size()) {
            return compareNameAndYear(a1, a2);
        }

        // Each performer of a1 needs some case-insensitive name match in a2, and matches may
        // repeat. So {X, X} against {X, Y} passes, while one unmatched name scores 0. Two empty
        // collections fall through to the name-and-year score.
        for (Item item1 : items1) {
            boolean foundEqual = false;
            String name1 = item1.getProperty(ItemPropertyTypeEnum.NAME.getId()).getValue();
            for (Item item2 : items2) {
                String name2 = item2.getProperty(ItemPropertyTypeEnum.NAME.getId()).getValue();
                if (name1.equalsIgnoreCase(name2)) {
                    foundEqual = true;
                    break;
                }
            }
            if (!foundEqual) {
                return res;
            }
        }

        return compareNameAndYear(a1, a2);
    }

    public float compareBooks(Item a1, Item a2) {

        ItemProperty seriesId1 = a1.getProperty(ItemPropertyTypeEnum.SERIES_NAME.getId());
        ItemProperty seriesId2 = a2.getProperty(ItemPropertyTypeEnum.SERIES_NAME.getId());
        ItemProperty seqNumber1 = a1.getProperty(ItemPropertyTypeEnum.SERIES_INDEX.getId());
        ItemProperty seqNumber2 = a2.getProperty(ItemPropertyTypeEnum.SERIES_INDEX.getId());

        //обработать что один пустой второй нет
        if (seriesId1 == null && seriesId2 == null && seqNumber1 == null && seqNumber2 == null) {
            return compareNameAndYear(a1, a2);
        } else if (seriesId1 != null &&  seriesId2 != null && seqNumber1 != null && seqNumber2 != null) {
            // Series names are compared in the RU_RU locale only.
            float compareNames = compareNames(seriesId1, seriesId2, LocaleId.RU_RU);
            // A series similarity below 0.85 scores 0 whatever the indexes. Above 0.85, differing
            // indexes score 0. A similarity of exactly 0.85 reaches the final branch even when the
            // indexes differ.
            if (compareNames < 0.85 && seqNumber1.getIntegerValue() != seqNumber2.getIntegerValue()) {
                return 0;
            } else if (compareNames < 0.85 && seqNumber1.getIntegerValue() == seqNumber2.getIntegerValue()) {
                return 0;
            } else if (compareNames > 0.85 && seqNumber1.getIntegerValue() != seqNumber2.getIntegerValue()) {
                return 0;
            } else {
                return compareNameAndYear(a1, a2);
            }
        } else {
            // Any partial mix of present series properties falls back to the name-and-year score.
            return compareNameAndYear(a1, a2);
        }
    }
}
