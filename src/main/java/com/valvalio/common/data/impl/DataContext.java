/*
 * Keeps every context value of a call in one insertion-ordered map keyed by the x_ names. The
 * typed setters are shortcuts into that map. getAttrs hands out the live map, which DataBus writes
 * as the context part of the answer.
 */
package com.valvalio.common.data.impl;

import com.valvalio.common.data.IDataContext;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Context of a service call. Result code, result info, error info and the paging values are
 * attributes (x_resultcode, x_resultinfo, x_errorinfo, x_datacount ...), written with the answer.
 */
public class DataContext implements IDataContext
{
    private static final long serialVersionUID = -2307318536734981246L;

    /**
     * The constructor writes x_resultcode first, so it leads the written context. Setting an
     * existing key again keeps its position.
     */
    private Map<String, Object> attrs = new LinkedHashMap<String, Object>();

    public DataContext()
    {
        // A new context reports code 0 until a caller sets another code.
        setResultCode("0");
    }

    public void setResultCode(String code)
    {
        attrs.put("x_resultcode", code);
    }

    public void setResultInfo(String info)
    {
        attrs.put("x_resultinfo", info);
    }

    public void setErrorInfo(String stackTrace)
    {
        attrs.put("x_errorinfo", stackTrace);
    }

    public void setAttr(String name, String value)
    {
        attrs.put(name, value);
    }

    public Map<String, Object> getAttrs()
    {
        // Returns the live map, so changes made through it are written with the answer.
        return attrs;
    }

    public void setDataCount(long count)
    {
        // Stored as a Long rather than text, so it is written as a JSON number; the boolean
        // setters likewise give JSON booleans.
        attrs.put("x_datacount", count);
    }

    public void setDataPagin(boolean pagin)
    {
        attrs.put("x_datapagin", pagin);
    }

    public void setPaginStart(long start)
    {
        attrs.put("x_paginstart", start);
    }

    public void setPaginEnd(long end)
    {
        attrs.put("x_paginend", end);
    }

    public void setNeedCount(boolean needCount)
    {
        attrs.put("x_needcount", needCount);
    }
}
