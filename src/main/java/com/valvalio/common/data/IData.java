package com.valvalio.common.data;

import java.util.Map;

/**
 * A row of named values; toString() gives it as JSON object text.
 */
public interface IData extends Map<String, Object>
{
    /** The value as text, null when absent. */
    String getString(String name);

    /** The value as text, def when absent or null. */
    String getString(String name, String def);

    /**
     * Returns def when the value is absent or blank.
     */
    int getInt(String name, int def);

    long getLong(String name, long def);

    boolean getBoolean(String name);

    boolean getBoolean(String name, boolean def);

    /** The nested row itself, null when absent. */
    IData getData(String name);

    /**
     * Returns the nested list itself, null when absent.
     */
    IDataset getDataset(String name);

    /**
     * Lists the names present, in no set order.
     */
    String[] getNames();
}
