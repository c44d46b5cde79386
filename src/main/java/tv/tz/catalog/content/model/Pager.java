/*
 * Holds the state of one paged listing: offset of the first item, page size, total item count, and
 * a sort field with a reverse flag. Callers set offset and total, and the derived methods compute
 * page numbers and neighbour offsets from those three integers.
 */
package tv.tz.catalog.content.model;

/**
 * Постраничный листинг
 */
public class Pager { 

    public static final int DEFAULT_PAGE_SIZE = 25;
    
    protected int offset;
    protected int limit = DEFAULT_PAGE_SIZE;
    protected int total;
    protected String sortedField;
    protected boolean revers;
    
    public Pager() {
    }

    public Pager(Pager copy) {
        this.offset = copy.offset;
        this.limit = copy.limit;
        this.total = copy.total;
        this.sortedField = copy.sortedField;
        this.revers = copy.revers;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void reset() {
        this.offset = 0;
        // Setting total to -1 makes getPageCount return 0 until a real total is set again.
        this.total = -1;
    }

    public int getPageCount() {
        if (total < 1) {
            return 0;
        }

        // Ceiling division: with total 51 and limit 25, (50 / 25) + 1 gives 3 pages; total 50
        // gives (49 / 25) + 1 = 2.
        return ((total - 1) / limit) + 1;
    }

    public int getCurrentPage() {
        // Zero-based; with limit 25, offsets 50 and 60 both map to page 2.
        return offset / limit;
    }

    public boolean havePrevPage() {
        if (getCurrentPage() > 0) {
            return true;
        }
        else {
            return false;
        }
    }

    public int getPrevPageOffset() {
        return Math.max(0, offset - limit);
    }

    public int getOffsetOfLastItem() {
        // Index of the last item shown; with offset 50, limit 25 and total 51 this is min(51, 75)
        // - 1 = 50.
        return Math.min(total, offset + limit) - 1;
    }

    public boolean haveNextPage() {
        if (offset + limit < total) {
            return true;
        }
        else {
            return false;
        }
    }

    public int getNextPageOffset() {
        return offset + limit;
    }

    public int getPageOffset(int page) {
        return page * limit;
    }

    public String getSortedField() {
        return sortedField;
    }

    public void setSortedField(String sortedField) {
        this.sortedField = sortedField;
    }

    public boolean isRevers() {
        return revers;
    }

    public void setRevers(boolean revers) {
        this.revers = revers;
    }

    public boolean haveMore() {
        // Same test as haveNextPage.
        if (total>offset+limit)
            return true;
        return false;
    }
}
