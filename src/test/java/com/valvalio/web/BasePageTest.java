/*
 * Checks BasePage's lookup of a value in a list of rows by matching columns, and its rewriting of
 * a URL so that only parameter values are encoded.
 */
package com.valvalio.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class BasePageTest
{
    /**
     * An empty anonymous subclass is enough to reach the inherited methods.
     */
    private final BasePage page = new BasePage()
    {
    };

    private static Map<String, Object> row(Object... pairs)
    {
        Map<String, Object> row = new HashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2)
            row.put((String) pairs[i], pairs[i + 1]);
        return row;
    }

    @Test
    public void translateFindsTheFirstMatchingRow()
    {
        // The first element is not a map and is passed over; the last row has a null NAME.
        List<?> rows = Arrays.asList("not a map", row("CODE", "1", "TYPE", "a", "NAME", "one"), row("CODE", "2", "TYPE", "a", "NAME", "two"),
                row("CODE", "3", "NAME", null));
        // Row one has TYPE a but CODE 1, so the first row matching both keys is row two.
        assertEquals("two", page.translate(rows, new String[] { "CODE", "TYPE" }, new String[] { "2", "a" }, "NAME", "none"));
        assertEquals("none", page.translate(rows, "CODE", "9", "NAME", "none"));
        // A matching row whose NAME is null gives the default, not null.
        assertEquals("none", page.translate(rows, "CODE", "3", "NAME", "none"));
        // Key and value arrays of different lengths match nothing.
        assertEquals("none", page.translate(rows, new String[] { "CODE" }, new String[] { "1", "a" }, "NAME", "none"));
        // With only a column name, the value from the first map row is returned.
        assertEquals("one", page.translate(rows, "NAME"));
        assertNull(page.translate(rows, "MISSING"));
    }

    @Test
    public void encodeUrlEncodesOnlyValues() throws Exception
    {
        // Values are form-encoded as UTF-8, a parameter without "=" is dropped, and each kept pair
        // ends with "&".
        assertEquals("a.do?x=1+2&n=%E4%B8%AD&", page.encodeUrl("a.do?x=1 2&y&n=中"));
        // Text without "?" is taken as the whole query and gets a leading "?".
        assertEquals("?q=a&", page.encodeUrl("q=a&b"));
        assertEquals("", page.encodeUrl(""));
    }
}
