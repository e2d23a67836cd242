package com.valvalio.common.util;

import com.valvalio.common.BaseException;
import com.valvalio.common.data.IData;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.web.view.component.base.ValueFormat;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * Error reporting and small text helpers.
 */
public class Utility
{
    private static final Logger log = Logger.getLogger(Utility.class);

    /**
     * Reports an error by throwing it as a BaseException, so the flow stops here.
     */
    public static void error(String message)
    {
        log.error(message);
        // Unchecked, so callers need no throws clause and code after the call never runs.
        throw new BaseException(message);
    }

    /**
     * Reports an error by throwing it: an unchecked one as it is, any other as a BaseException
     * with its message.
     */
    public static void error(Throwable t)
    {
        // Unchecked errors keep their type and stack and are not logged here.
        if (t instanceof RuntimeException)
            throw (RuntimeException) t;
        // A null throwable gives a fixed message instead of a NullPointerException.
        BaseException e = new BaseException(t == null ? "unknown error" : parseExceptionMessage(t));
        e.initCause(t);
        log.error(e.getMessage(), t);
        throw e;
    }

    /** The innermost cause. */
    public static Throwable getBottomException(Throwable t)
    {
        // Stops when the cause is null or is the throwable itself.
        while (t.getCause() != null && t.getCause() != t)
            t = t.getCause();
        return t;
    }

    /** The message of the innermost cause, or its class when it has none; never null. */
    public static String parseExceptionMessage(Throwable t)
    {
        Throwable bottom = getBottomException(t);
        // Throwable.toString gives at least the class name, so the result is never null.
        return bottom.getMessage() != null ? bottom.getMessage() : bottom.toString();
    }

    /** base/path, or base for a blank path. */
    public static String buildFilePath(String base, String path)
    {
        // The path is appended untrimmed: "upload/export" and "a" give "upload/export/a".
        return path == null || "".equals(path.trim()) ? base : base + "/" + path;
    }

    /**
     * A date or time (2012-08-01, 20120801, 2012-08-01 23:02:02 ...) in the given format; an
     * illegal value throws.
     */
    public static String decodeTimestamp(String format, String value) throws Exception
    {
        // ValueFormat picks the input's pattern from its shape, then the date is reformatted:
        // "20120801" with "yyyy-MM-dd" gives "2012-08-01". A new SimpleDateFormat per call, since
        // that class keeps state.
        return new SimpleDateFormat(format).format(new SimpleDateFormat(ValueFormat.getTimestampFormat(value)).parse(value));
    }

    /** "a=1&b=2" as a row. */
    public static IData getURLParams(String query)
    {
        return split(query, "&");
    }

    /** "key1=value1,key2=value2" as a row. */
    public static IData getDataByStr(String str)
    {
        return split(str, ",");
    }

    private static IData split(String str, String separator)
    {
        IData data = new DataMap();
        // String.split takes a regex; "&" and "," match themselves. Trailing empty pieces are
        // dropped.
        for (String pair : str.split(separator))
        {
            int index = pair.indexOf('=');
            // Pieces without '=' or with an empty key are skipped. Only the first '=' splits, so
            // "a=b=c" gives a as "b=c".
            if (index > 0)
                data.put(pair.substring(0, index).trim(), pair.substring(index + 1));
        }
        return data;
    }

    public static InputStream getClassResourceStream(String path)
    {
        // Null when the resource is not found. The path is from the class path root, without a
        // leading slash.
        return Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
    }

    /** A name that no other call gives. */
    public static String getUniqeName()
    {
        // 32 hex characters, with the dashes removed.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
