/*
 * Tag classes, each a fixed combination of eleven constructor values: flags f1 to f3, heading,
 * description, searchable, filterable, category, a TagClassTypeEnum value, readOnly and preferred.
 * Suffixed constants reuse a base row and set more flags: _F adds filterable, _S adds searchable
 * and _SF adds both, so THIRD_SF equals THIRD with those two set. The getters only expose the
 * stored final values.
 */
package tv.tz.catalog.content.model;

public enum TagClassEnum {
    /**
     * Arguments are positional, so a new row must follow the constructor's parameter order;
     * swapping two booleans still compiles.
     */
    PRIMARY(true, false, false, false, false, true, false, false, TagClassTypeEnum.NONE, false, false),
    SECONDARY(false, true, false, false, false, false, false, false, TagClassTypeEnum.NONE, false, false),
    THIRD(false, false, true, false, false, false, false, false, TagClassTypeEnum.NONE, false, false),
    FOURTH(true, true, false, false, false, false, false, false, TagClassTypeEnum.STRING, false, false),
    FIFTH(true, false, true, false, false, false, false, false, TagClassTypeEnum.NONE, false, false),
    /**
     * HEADING and HEADING_F are the only rows with heading set; both are also f1, f2 and
     * searchable.
     */
    HEADING(true, true, false, true, false, true, false, false, TagClassTypeEnum.NONE, false, false),
    /**
     * description is set only here and on LINK.
     */
    DESCRIPTION(false, false, true, false, true, false, true, false, TagClassTypeEnum.NONE, false, false),
    LINK(false, true, false, false, true, false, false, false, TagClassTypeEnum.NONE, false, false),
    /**
     * NONE and HIDDEN differ only in their type, STRING versus NONE; every boolean flag is false
     * for both.
     */
    NONE(false, false, false, false, false, false, false, false, TagClassTypeEnum.STRING, false, false),
    HIDDEN(false, false, false, false, false, false, false, false, TagClassTypeEnum.NONE, false, false),
    // primary, searchable and filterable
    PRIMARY_F(true, false, false, false, false, true, true, false, TagClassTypeEnum.NONE, false, false),
    // third, searchable
    THIRD_S(false, false, true, false, false, true, false, false, TagClassTypeEnum.NONE, false, false),
    // 3 and filterable
    THIRD_F(false, false, true, false, false, false, true, false, TagClassTypeEnum.NONE, false, false),
    // 3 and filterable and searchable
    THIRD_SF(false, false, true, false, false, true, true, false, TagClassTypeEnum.NONE, false, false),
    /**
     * FOURTH with filterable set.
     */
    FOURTH_F(true, true, false, false, false, false, true, false, TagClassTypeEnum.STRING, false, false),
    // 5 searchable
    FIFTH_S(true, false, true, false, false, true, false, false, TagClassTypeEnum.NONE, false, false),
    // 5 filtrable
    FIFTH_F(true, false, true, false, false, false, true, false, TagClassTypeEnum.NONE, false, false),
    // 5 filtrable and searchable
    FIFTH_SF(true, false, true, false, false, true, true, false, TagClassTypeEnum.NONE, false, false),
    HEADING_F(true, true, false, true, false, true, true, false, TagClassTypeEnum.NONE, false, false),
    /**
     * GENRE is the only row with category set.
     */
    GENRE(false, false, false, false, false, true, true, true, TagClassTypeEnum.STRING, false, false),
    /**
     * Searchable and filterable, with none of f1, f2 or f3.
     */
    TEST(false, false, false, false, false, true, true, false, TagClassTypeEnum.NONE, false, false),
    // сайтовые тэги. второе ранжирование, искать по нему нельзя
    SYSTEM_1(false, true, false, false, false, false, false, false, TagClassTypeEnum.NONE, true, false),
    // сайтовые тэги. третье ранжирование, искать по нему нельзя
    SYSTEM_2(false, false, true, false, false, false, false, false, TagClassTypeEnum.NONE, true, false),
    // сайтовые тэги. без ранжирования, не фильтруется, искать по нему нельзя
    SYSTEM_3(false, false, false, false, false, false, false, false, TagClassTypeEnum.STRING, true, false),
    /**
     * Same values as FOURTH_F plus preferred; PREFERRED_2 is THIRD plus preferred, and these two
     * are the only preferred rows.
     */
    PREFERRED_1(true, true, false, false, false, false, true, false, TagClassTypeEnum.STRING, false, true),
    PREFERRED_2(false, false, true, false, false, false, false, false, TagClassTypeEnum.NONE, false, true),
    /**
     * Same values as SYSTEM_3, just as CLIENT_ONLY_SYSTEM matches HIDDEN, so such pairs can be
     * told apart only by the constant itself, not by flags. readOnly is set only on SYSTEM_1 to
     * SYSTEM_4.
     */
    SYSTEM_4(false, false, false, false, false, false, false, false, TagClassTypeEnum.STRING, true, false), 
    // сайтовые тэги, только для клиента
    CLIENT_ONLY_SYSTEM(false, false, false, false, false, false, false, false, TagClassTypeEnum.NONE, false, false), 
    // сайтовые тэги, фильтруется, искать по нему нельзя
    FILTRABLE_ONLY(false, false, false, false, false, false, true, false, TagClassTypeEnum.STRING, false, false)
    
    ;
    
    private final boolean f1;
    private final boolean f2;
    private final boolean f3;
    private final boolean heading;
    private final boolean description;
    private final boolean searchable;
    private final boolean filterable;
    private final boolean category;
    /**
     * Only NONE and STRING occur in these rows; STRING is used by FOURTH, FOURTH_F, NONE, GENRE,
     * SYSTEM_3, SYSTEM_4, PREFERRED_1 and FILTRABLE_ONLY.
     */
    private final TagClassTypeEnum typeEnum;
    private final boolean readOnly;
    private final boolean preferred;

    public boolean isF1() {
        return f1;
    }

    public boolean isF2() {
        return f2;
    }

    public boolean isF3() {
        return f3;
    }

    public boolean isHeading() {
        return heading;
    }

    public boolean isDescription() {
        return description;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public boolean isFilterable() {
        return filterable;
    }
    
    public boolean isCategory() {
        return category;
    }

    public TagClassTypeEnum getType() {
        return typeEnum;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isPreferred() {
        return preferred;
    }

    private TagClassEnum(boolean f1, boolean f2, boolean f3, boolean heading, boolean description, boolean searchable, boolean filterable, boolean category, TagClassTypeEnum typeEnum, boolean readOnly, boolean preferred) {
        this.f1 = f1;
        this.f2 = f2;
        this.f3 = f3;
        this.heading = heading;
        this.description = description;
        this.searchable = searchable;
        this.filterable = filterable;
        this.category = category;
        this.typeEnum = typeEnum;
        this.readOnly = readOnly;
        this.preferred = preferred;
    }
}
