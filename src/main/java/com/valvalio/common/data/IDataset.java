package com.valvalio.common.data;

import java.util.List;

/**
 * A list of rows; toString() gives it as JSON array text.
 */
public interface IDataset extends List<Object>
{
    /** The row at index i itself, not a copy. */
    IData getData(int i);
}
