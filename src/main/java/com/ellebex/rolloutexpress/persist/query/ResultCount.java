package com.ellebex.rolloutexpress.persist.query;

/**
 * Contains the count for the total number of items in a query, as well
 * as pagination information.
 */
public class ResultCount {
    /**
     * This indicates that pagination information is not set.
     */
    public static final int UNDEFINED = -1;

    /**
     * Total number of items (across all pages).
     */
    private int mTotalCount;

    /**
     * Number of items per page, or {@link #UNDEFINED}.
     */
    private int mPageSize;

    /**
     * Page number starting with 1.
     */
    private int mPageNum;

    /**
     * Constructor.
     *
     * @param totalCount the total number of items across all pages.
     * @param pageSize the number of items in the page, or
     *                 {@link #UNDEFINED}.
     * @param pageNum the page number, starting with 1.
     */
    public ResultCount(int totalCount, int pageSize, int pageNum) {
        // The total is stored as given. Page size is validated and stored before the page number.
        mTotalCount = totalCount;
        setPageSize(pageSize);
        setPageNum(pageNum);
    }

    /**
     * Constructor with only a total item count.
     *
     * @param totalCount the total number of items.
     */
    public ResultCount(int totalCount) {
        // With UNDEFINED size everything is one page: page count 1, first position 1, last
        // position the total.
        this(totalCount, UNDEFINED, 1);
    }

    /**
     * Get the total number of items for all pages.
     *
     * @return the count value.
     */
    public int getTotalItemCount() {
        return mTotalCount;
    }
    
    
    /**
     * Get the number of pages.
     *
     * @return the number of pages, or 1 if pagination was not set.
     */
    public int getPageCount() {
        int pageSize = getPageSize();
        // Ceiling division. 25 items at 10 per page gives (25+9)/10 = 3 pages, and 0 items gives 0
        // pages.
        if (pageSize == UNDEFINED) {
            return 1;
        } else {
            // round up to nearest integer
            return (getTotalItemCount() + pageSize - 1) / pageSize;
        }
    }
    
    /**
     * Get the position of the first item for the current page (from 1 to
     * the total number of items).
     *
     * @return the position, or -1 if the page number is past the last page.
     */
    public int getFirstPos() {
        int pageSize = getPageSize();
        if (pageSize == UNDEFINED) {
            return 1;
        } else {
            int pageNum = getPageNum();
            // With 0 items the page count is 0, so even page 1 returns -1 here.
            if (pageNum > getPageCount()) {
                return -1;
            } else {
                // Page 3 with size 10 starts at position (3-1)*10+1 = 21.
                return (pageNum - 1) * pageSize + 1;
            }
        }
    }

    /**
     * Get the position of the last item for the current page (from 1 to
     * the total number of items).
     *
     * @return the position, or -1 if the page number is past the last page.
     */
    public int getLastPos() {
        int pageSize = getPageSize();
        if (pageSize == UNDEFINED) {
            return getTotalItemCount();
        } else {
            int pageNum = getPageNum();
            int pageCount = getPageCount();
            if (pageNum > pageCount) {
                return -1;
            } else if (pageNum < pageCount) {
                // A page before the last is always full, so page 2 with size 10 ends at 20.
                return pageNum * pageSize;
            } else {
                // The last page may be partial: 25 items at size 10 makes page 3 end at 25, not
                // 30.
                return getTotalItemCount();
            }
        }
    }
    
    /**
     * Get the current page number.
     *
     * @return the page number starting with 1.
     */
    public int getPageNum() {
        return mPageNum;
    }

    /**
     * Set the current page number.
     *
     * @param num the page number starting with 1.
     */
    public void setPageNum(int num) {
        // Note: pageNum can be more than the page count.
        MultiObjectQueryImpl.validatePageNum(num);
        mPageNum = num;
    }

    /**
     * Get the size of a page (the number of items).
     *
     * @return the number of items per page, or {@link #UNDEFINED} if
     * pagination was not set.
     */
    public int getPageSize() {
        return mPageSize;
    }

    /**
     * Set the size of a page.
     *
     * @param size the number of items per page, or {@link #UNDEFINED} if
     * pagination was not set.
     */
    public void setPageSize(int size) {
        MultiObjectQueryImpl.validatePageSize(size);
        mPageSize = size;
    }
}
