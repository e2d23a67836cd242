/*
 * A HashMap row whose typed getters convert values when read. The String constructor parses JSON
 * text with json-lib, and fromJson then turns nested objects into DataMap, arrays into DatasetList
 * and JSONNull into null, recursively. toString writes the row back out as JSON object text.
 */
package com.valvalio.common.data.impl;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.IDataset;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

/**
 * IData over a HashMap; toString() gives JSON object text.
 */
public class DataMap extends HashMap<String, Object> implements IData
{
    private static final long serialVersionUID = -6512873042364470185L;

    public DataMap()
    {
    }

    /**
     * Reads JSON object text (keys may be unquoted); nested objects become DataMap and arrays
     * DatasetList.
     */
    public DataMap(String json)
    {
        // Text that is not a JSON object makes json-lib throw.
        this((Map<?, ?>) JSONObject.fromObject(json));
    }

    DataMap(Map<?, ?> map)
    {
        for (Map.Entry<?, ?> entry : map.entrySet())
        {
            // Keys become Strings through String.valueOf, whatever type they had in the source
            // map.
            put(String.valueOf(entry.getKey()), fromJson(entry.getValue()));
        }
    }

    static Object fromJson(Object value)
    {
        // JSONNull becomes a real null, so getString returns null for it instead of the text
        // "null".
        if (value instanceof JSONNull)
            return null;
        if (value instanceof JSONObject)
            return new DataMap((Map<?, ?>) value);
        if (value instanceof JSONArray)
        {
            DatasetList list = new DatasetList();
            for (Iterator<?> it = ((JSONArray) value).iterator(); it.hasNext();)
                list.add(fromJson(it.next()));
            return list;
        }
        // Strings, numbers and booleans are kept as they are.
        return value;
    }

    public String getString(String name)
    {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public String getString(String name, String def)
    {
        String value = getString(name);
        return value == null ? def : value;
    }

    public int getInt(String name, int def)
    {
        Object value = get(name);
        if (value instanceof Number)
            return ((Number) value).intValue();
        // A Number is returned directly, with any fraction truncated by intValue (3.7 gives 3).
        // Other values are trimmed: " 42 " gives 42, absent or blank gives def, and non-numeric
        // text throws NumberFormatException.
        String text = getString(name, "").trim();
        return "".equals(text) ? def : Integer.parseInt(text);
    }

    public long getLong(String name, long def)
    {
        Object value = get(name);
        if (value instanceof Number)
            return ((Number) value).longValue();
        String text = getString(name, "").trim();
        return "".equals(text) ? def : Long.parseLong(text);
    }

    public boolean getBoolean(String name)
    {
        return getBoolean(name, false);
    }

    public boolean getBoolean(String name, boolean def)
    {
        String text = getString(name, "").trim();
        // Only "true" in any case gives true; other non-blank text such as "1" or "yes" gives
        // false, and absent or blank gives def.
        return "".equals(text) ? def : "true".equalsIgnoreCase(text);
    }

    public IData getData(String name)
    {
        // A value of another type throws ClassCastException; an absent name gives null.
        return (IData) get(name);
    }

    public IDataset getDataset(String name)
    {
        return (IDataset) get(name);
    }

    public String[] getNames()
    {
        // The names come in HashMap iteration order, which is unspecified.
        return keySet().toArray(new String[size()]);
    }

    public String toString()
    {
        return JSONObject.fromObject(this).toString();
    }
}
