package com.valvalio.web.util;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.config.SystemCfg;
import com.valvalio.common.data.IData;
import com.valvalio.common.data.impl.DataMap;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Web helpers: resource addresses, the client's address and parameter strings.
 */
public class BaseUtil
{
    /**
     * Never a framework path and never an outer one, so the path goes under GlobalCfg's web
     * resource path when one is set.
     */
    public static String combineResourceFilePath(String path)
    {
        return combineResourceFilePath(path, false, false);
    }

    /**
     * Never a framework path; outer true returns the path unchanged.
     */
    public static String combineResourceFilePath(String path, boolean outer)
    {
        return combineResourceFilePath(path, false, outer);
    }

    /**
     * An outer path is used as it is; a framework (wade) path is put under SystemCfg's
     * wadeWebResourcePath, any other under GlobalCfg's web resource path. Without those bases the
     * path stays relative to the page.
     */
    public static String combineResourceFilePath(String path, boolean wade, boolean outer)
    {
        // A null path comes back as null.
        if (path == null || outer)
            return path;
        String base = wade ? SystemCfg.wadeWebResourcePath : GlobalCfg.getWebResourcePath();
        if (base == null || "".equals(base))
            return path;
        // Exactly one slash joins them: base "res" or "res/" with "a.js" both give "res/a.js".
        return base.endsWith("/") ? base + path : base + "/" + path;
    }

    /**
     * The address of the connection itself; no forwarding header is read.
     */
    public static String getClientIP(HttpServletRequest request)
    {
        return request.getRemoteAddr();
    }

    /** "&name=value" for each entry of a map, "" for anything else. */
    public static String getParameters(Object params)
    {
        return getParameters(params, null);
    }

    /**
     * "&key=value" for each key (a comma list, an array or a collection) taken from the params map;
     * with no keys, for every entry.
     */
    public static String getParameters(Object params, Object keys)
    {
        StringBuilder parameters = new StringBuilder();
        for (Map.Entry<String, Object> entry : getSources(params, keys).entrySet())
        {
            // A missing key or a null value gives "name=" with nothing after it.
            parameters.append('&').append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return parameters.toString();
    }

    /** The columns' fields (all of them with no columns) of a source map. */
    public static IData getSources(Object source, Object columns)
    {
        IData data = new DataMap();
        // Anything but a map gives an empty result.
        if (!(source instanceof Map))
            return data;
        Map<?, ?> map = (Map<?, ?>) source;
        Collection<?> names = columns == null ? map.keySet()
                : columns instanceof Collection ? (Collection<?>) columns
                : columns instanceof Object[] ? Arrays.asList((Object[]) columns)
                : Arrays.asList(columns.toString().split(","));
        for (Object name : names)
        {
            String key = name.toString().trim();
            data.put(key, map.get(key));
        }
        return data;
    }

    /** The value cut to cols characters, with "..." when it was longer. */
    public static String getPartStr(String value, int cols)
    {
        // A cols of 0 or less keeps the whole value; "abcdef" with 3 gives "abc...".
        return cols > 0 && value.length() > cols ? value.substring(0, cols) + "..." : value;
    }
}
