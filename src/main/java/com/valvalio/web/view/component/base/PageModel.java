package com.valvalio.web.view.component.base;

import java.io.Serializable;

/**
 * The page bar's state: the page size, the row count and the current page (from 1).
 */
public class PageModel implements Serializable
{
    private static final long serialVersionUID = -2954097361420816371L;

    private int pageSize;

    private long rowCount;

    private long currPage;

    public void setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
    }

    public long getRowCount()
    {
        return rowCount;
    }

    public void setRowCount(long rowCount)
    {
        this.rowCount = rowCount;
    }

    public long getCurrPage()
    {
        return currPage;
    }

    public void setCurrPage(long currPage)
    {
        this.currPage = currPage;
    }

    /** The number of pages, at least 1. */
    public long getPageCount()
    {
        // A ceiling division: 25 rows of 10 give (25 + 9) / 10 = 3 pages. No rows or no page size
        // still give 1.
        return pageSize <= 0 || rowCount <= 0 ? 1 : (rowCount + pageSize - 1) / pageSize;
    }
}
