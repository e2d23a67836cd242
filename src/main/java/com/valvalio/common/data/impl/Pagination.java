package com.valvalio.common.data.impl;

import java.io.Serializable;

/**
 * Paging of a query: the current page (from 1), the page size and the row count. The rows of the
 * page are start (inclusive, from 0) to end (exclusive).
 */
public class Pagination implements Serializable
{
    private static final long serialVersionUID = 6046546123657325016L;

    private static final int DEFAULT_PAGE_SIZE = 20;

    private static final int MAX_PAGE_SIZE = 1000;

    private int current = 1;

    private int pageSize = DEFAULT_PAGE_SIZE;

    private long count;

    private boolean needCount = true;

    public static int getDefaultPageSize()
    {
        return DEFAULT_PAGE_SIZE;
    }

    public static int getMaxPageSize()
    {
        return MAX_PAGE_SIZE;
    }

    public int getCurrent()
    {
        return current;
    }

    public void setCurrent(int current)
    {
        this.current = current;
    }

    public void setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
    }

    public long getCount()
    {
        return count;
    }

    public void setCount(long count)
    {
        this.count = count;
    }

    public boolean isNeedCount()
    {
        return needCount;
    }

    public void setNeedCount(boolean needCount)
    {
        this.needCount = needCount;
    }

    public long getStart()
    {
        // The long cast comes before the multiply, so large pages don't overflow int. For page 3
        // of 20 rows, start is 40 and end is 60.
        return (long) (current - 1) * pageSize;
    }

    public long getEnd()
    {
        return (long) current * pageSize;
    }
}
