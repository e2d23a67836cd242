package com.valvalio.common.data;

import com.valvalio.common.data.impl.Pagination;

/**
 * The input handed to a service: the request data with the visit, the paging and named attributes.
 */
public interface IDataInput
{
    IData getData();

    IVisit getVisit();

    Pagination getPagination();

    /**
     * Returns null when no attribute of that name was given.
     */
    String getAttr(String name);
}
