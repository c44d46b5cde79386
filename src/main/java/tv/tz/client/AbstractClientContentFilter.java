/*
 * Adds change notification on top of ContentFilter: several setters store a value and then call
 * the abstract onFilterChange, and their overloads take a flag to store without notifying. It also
 * keeps client-only options (quality filter, wide search, sort choice) whose setters never notify.
 * Subclasses supply init, onFilterChange and getCatalogModel.
 */
package tv.tz.client;

import tv.tz.catalog.content.model.CategoryTypeEnum;
import tv.tz.catalog.content.model.ContentFilter;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.model.SortContentEnum;
import tv.tz.client.model.catalog.IModel;

public abstract class AbstractClientContentFilter extends ContentFilter {

    /**
     * выставляется на время синхронного изменения нескольких полей фильтра
     */
    protected boolean supressEvents = false;

    /**
     * Фильтрация по качеству
     */
    private boolean qualityFilter = true;

    private boolean wideSearch = false;

    /**
     * Текущая сортировка, по умолчанию DATE
     */
    private SortContentEnum sortEnum;

    abstract void init(IModel model);

    @Override
    public void setSearchQuery(String searchQuery) {
        setSearchQuery(searchQuery, true);
    }

    public void setSearchQuery(String searchQuery, boolean fireChanged) {
        // An empty query is stored as null, so "" and null leave the filter in the same state.
        if (searchQuery != null && searchQuery.isEmpty()) {
            searchQuery = null;
        }
        this.searchQuery = searchQuery;
        if (fireChanged) {
            onFilterChange();
        }
    }

    @Override
    public void setCustomCategoryId(Long customCategoryId) {
        // Stores the id without notifying, which is what lets setCategory fire a single change.
        this.customCategoryId = customCategoryId;
    }

    /**
     * Выставляет категорию и один раз сообщает об изменении фильтра
     *
     * @param categoryType  не используется
     * @param customValueId идентификатор категории
     */
    public void setCategory(CategoryTypeEnum categoryType, Long customValueId) {
        supressEvents = true;
        setCustomCategoryId(customValueId);
        supressEvents = false;//the end of sync
        // Fired after the flag is reset, so this call reaches a subclass even if its
        // onFilterChange ignores changes while supressEvents is true.
        onFilterChange();
    }

    @Override
    public void setContentType(ContentTypeEnum contentType) {
        setContentType(contentType, true);
    }

    public void setContentType(ContentTypeEnum contentType, boolean clearFilters) {
        // Setting the same type is a no-op. A new type always replaces the field, but it notifies
        // only when the flag is true.
        if (this.contentType != contentType) {
            this.contentType = contentType;
            if (clearFilters) {
                onFilterChange();
            }
        }
    }

    abstract void onFilterChange();

    public abstract IModel getCatalogModel();

    /**
     * Assigns the fields directly, so no change notification is fired.
     */
    public void removeAllTag(){
        searchQuery = null;
        author = null;
    }

    public void clearFilters() {
        searchQuery = null;
        // Passes false, so clearing both queries fires no notification.
        setLuceneSearchQuery(null, false);
    }

    /**
     * Sets type and category directly and drops query and author, all without notification, so
     * nothing is refreshed from here.
     */
    public void setContentAndCategoryType(ContentTypeEnum contentType, Long customValueId) {
        this.contentType = contentType;
        this.customCategoryId = customValueId;

        removeAllTag();
    }

    @Override
    public void setAuthor(String author) {
        super.setAuthor(author);
        onFilterChange();
    }

    public boolean isQualityFilter() {
        return qualityFilter;
    }

    public void setQualityFilter(boolean qualityFilter) {
        this.qualityFilter = qualityFilter;
    }

    public boolean isWideSearch() {
        return wideSearch;
    }

    public void setWideSearch(boolean wideSearch) {
        this.wideSearch = wideSearch;
    }

    public void setSortedField(String sortedField, boolean fireChanged) {
        super.setSortedField(sortedField);
        if (fireChanged) {
            onFilterChange();
        }
    }

    @Override
    public void setSortedField(String sortedField) {
        // Unlike the other one-argument setters, this one does not notify.
        setSortedField(sortedField, false);
    }

    @Override
    public void setLuceneSearchQuery(String luceneSearchQuery) {
        setLuceneSearchQuery(luceneSearchQuery, true);
    }

    public void setLuceneSearchQuery(String luceneSearchQuery, boolean fireChanged) {
        super.setLuceneSearchQuery(luceneSearchQuery);
        if (fireChanged) {
            onFilterChange();
        }
    }

    public SortContentEnum getSortEnum() {
        // Falls back to DATE whenever the field is null, including after setSortEnum(null), so
        // callers never get null.
        if (sortEnum == null) {
            sortEnum = SortContentEnum.DATE;
        }
        return sortEnum;
    }

    public void setSortEnum(SortContentEnum sortEnum) {
        this.sortEnum = sortEnum;
    }

    /**
     * Сбрасывает сортировку на сортировку по дате
     */
    public void setDefaultSearchField(){
        sortEnum = SortContentEnum.DATE;
        // Also writes the DATE value into sortedField without notification, because the
        // one-argument setter passes false.
        setSortedField(sortEnum.getValue());
    }
}
