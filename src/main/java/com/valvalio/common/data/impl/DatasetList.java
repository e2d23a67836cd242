package com.valvalio.common.data.impl;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.IDataset;

import java.util.ArrayList;

import net.sf.json.JSONArray;

/**
 * IDataset over an ArrayList; toString() gives JSON array text.
 */
public class DatasetList extends ArrayList<Object> implements IDataset
{
    private static final long serialVersionUID = 3386394582346109522L;

    public DatasetList()
    {
    }

    /**
     * Copies the rows too, so changing a row of the copy leaves the source as it was.
     */
    public DatasetList(IDataset source)
    {
        // Only the top level of each row is copied. Nested rows and lists inside a row stay shared
        // with the source.
        for (Object row : source)
        {
            add(row instanceof IData ? new DataMap((IData) row) : row);
        }
    }

    public IData getData(int i)
    {
        return (IData) get(i);
    }

    public String toString()
    {
        return JSONArray.fromObject(this).toString();
    }
}
