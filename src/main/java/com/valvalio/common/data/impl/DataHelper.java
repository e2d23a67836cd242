/*
 * Builds the IDataInput handed to services by wrapping the visit, the data and the paging in a
 * private DataInput. Named attributes arrive as two parallel arrays and go into that input's map.
 */
package com.valvalio.common.data.impl;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.IDataInput;
import com.valvalio.common.data.IVisit;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the input handed to services.
 */
public class DataHelper
{
    public static IDataInput createDataInput(IVisit visit, IData data, Pagination pagin)
    {
        // With empty arrays, the input has no named attributes, and getAttr gives null for every
        // name.
        return createDataInput(visit, data, pagin, new String[0], new String[0]);
    }

    /**
     * names and values are named attributes of the input, such as X_PAGENAME.
     */
    public static IDataInput createDataInput(IVisit visit, IData data, Pagination pagin, String[] names, String[] values)
    {
        DataInput input = new DataInput(visit, data, pagin);
        // The loop runs over names.length, so a values array shorter than names throws
        // ArrayIndexOutOfBoundsException and extra values are ignored. For a repeated name, the
        // later value wins.
        for (int i = 0; i < names.length; i++)
        {
            input.attrs.put(names[i], values[i]);
        }
        return input;
    }

    private static class DataInput implements IDataInput
    {
        private final IVisit visit;

        private final IData data;

        private final Pagination pagination;

        /**
         * getAttr returns null for a name that was never put.
         */
        private final Map<String, String> attrs = new HashMap<String, String>();

        DataInput(IVisit visit, IData data, Pagination pagination)
        {
            // The references are kept as passed, so the caller and the service share the same
            // visit, data and paging objects.
            this.visit = visit;
            this.data = data;
            this.pagination = pagination;
        }

        public IData getData()
        {
            return data;
        }

        public IVisit getVisit()
        {
            return visit;
        }

        public Pagination getPagination()
        {
            return pagination;
        }

        public String getAttr(String name)
        {
            return attrs.get(name);
        }
    }
}
