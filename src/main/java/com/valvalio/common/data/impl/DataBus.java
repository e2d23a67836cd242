/*
 * Holds a service call's context and its data, converting the data to json-lib JSON when the bus
 * is built: a Map becomes a JSONObject and a Collection a JSONArray. The typed accessors check
 * which kind the data is and throw when it is the other kind. getDataString and getDataDate read
 * one field from the object, or from the first element of an array. toString writes the context
 * attributes and the data as one JSON object.
 */
package com.valvalio.common.data.impl;

import com.valvalio.common.BaseException;
import com.valvalio.common.data.IDataBus;
import com.valvalio.common.data.IDataContext;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * A service answer: the context and the data. toString() is the whole answer on one line,
 * {"context":{x_resultcode, x_resultinfo, other attributes},"data":data}.
 */
public class DataBus implements IDataBus
{
    private static final long serialVersionUID = -1829946352613428562L;

    private IDataContext context;

    private JSON data;

    /**
     * data may be JSON, a Map (IData) or a Collection (IDataset), or null.
     */
    public DataBus(IDataContext context, Object data)
    {
        this.context = context;
        // Null data is kept as null, and toString then leaves out the data key.
        if (data instanceof JSON || data == null)
            this.data = (JSON) data;
        else if (data instanceof Map)
            this.data = JSONObject.fromObject(data);
        else if (data instanceof Collection)
            this.data = JSONArray.fromObject(data);
        else
            throw new BaseException("unsupported data type " + data.getClass().getName());
    }

    public IDataContext getContext()
    {
        return context;
    }

    public JSON getData()
    {
        return data;
    }

    public JSONArray getDataArray()
    {
        // Null data fails this check as well.
        if (!(data instanceof JSONArray))
            throw new BaseException("the data is not an array");
        return (JSONArray) data;
    }

    public JSONObject getDataObject()
    {
        if (!(data instanceof JSONObject))
            throw new BaseException("the data is not an object");
        return (JSONObject) data;
    }

    /**
     * The raw accessors return exactly what the plain ones return.
     */
    public JSON getRawData()
    {
        return data;
    }

    public JSONArray getRawArray()
    {
        return getDataArray();
    }

    public JSONObject getRawObject()
    {
        return getDataObject();
    }

    /**
     * Reads the value from the data object, or from the first object of a data array.
     */
    public String getDataString(String name, String defalutValue)
    {
        // Uses the first array element only when it is an object; optJSONObject gives null
        // otherwise. For example, data [{"a":1}] with name a gives "1", while an empty array or
        // null data gives the default.
        JSONObject object = data instanceof JSONArray && !((JSONArray) data).isEmpty() ? ((JSONArray) data).optJSONObject(0)
                : data instanceof JSONObject ? (JSONObject) data : null;
        return object == null || !object.containsKey(name) ? defalutValue : object.getString(name);
    }

    public Date getDataDate(String name, String defalutValue)
    {
        String value = getDataString(name, defalutValue);
        if (value == null)
            return null;
        try
        {
            // The text length chooses the pattern: a 10-character value in yyyy-MM-dd form is
            // parsed as a date, and anything longer is parsed with the time as well. A default
            // value goes through the same parsing.
            return new SimpleDateFormat(value.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(value);
        }
        catch (ParseException e)
        {
            throw new BaseException("illegal date " + value);
        }
    }

    public String getRawString(String name, String defalutValue)
    {
        return getDataString(name, defalutValue);
    }

    public String toString()
    {
        JSONObject answer = new JSONObject();
        // The context key is always written, and because DataContext keeps insertion order,
        // x_resultcode comes first in it.
        answer.put("context", JSONObject.fromObject(context.getAttrs()));
        if (data != null)
            answer.put("data", data);
        return answer.toString();
    }
}
