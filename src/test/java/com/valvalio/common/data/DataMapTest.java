/*
 * Exercises DataMap's typed getters and their defaults, its parsing of loose JSON text into nested
 * rows and lists, and the independence of rows in a DatasetList built from another.
 */
package com.valvalio.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.data.impl.DatasetList;

import org.junit.Test;

public class DataMapTest
{
    @Test
    public void missingOrBlankValuesGiveTheDefault()
    {
        DataMap data = new DataMap();
        data.put("n", 5);
        data.put("blank", "");
        data.put("flag", "true");
        assertNull(data.getString("absent"));
        assertEquals("5", data.getString("n"));
        assertEquals("d", data.getString("absent", "d"));
        // getString returns a blank value as it is, while getInt on the same blank value falls
        // back to 7.
        assertEquals("", data.getString("blank", "d"));
        assertEquals(7, data.getInt("blank", 7));
        assertEquals(5, data.getInt("n", 0));
        assertEquals(9L, data.getLong("absent", 9));
        assertTrue(data.getBoolean("flag"));
        assertTrue(data.getBoolean("absent", true));
        // With no default, an absent key reads as false.
        assertFalse(data.getBoolean("absent"));
    }

    @Test
    public void jsonTextWithUnquotedKeysBecomesNestedRows()
    {
        // The keys A, B and C are unquoted; B becomes a nested row and C a list of rows.
        DataMap data = new DataMap("{A:\"1\", B:{TRADE_ID:\"77\"}, C:[{X:1}]}");
        assertEquals("77", data.getData("B").get("TRADE_ID"));
        assertEquals(1, data.getDataset("C").getData(0).getInt("X", 0));
        // toString quotes the keys, so the output is strict JSON even though the input was not.
        assertEquals("{\"TRADE_ID\":\"77\"}", data.getData("B").toString());
    }

    @Test
    public void copiedDatasetKeepsItsOwnRows()
    {
        DatasetList rows = new DatasetList();
        DataMap row = new DataMap();
        row.put("MOD_NAME", "a");
        rows.add(row);
        IDataset copy = new DatasetList(rows);
        // Changing the copy's row must leave the source row as "a", so the rows are copied and not
        // shared.
        copy.getData(0).put("MOD_NAME", "b");
        assertEquals("a", rows.getData(0).get("MOD_NAME"));
        assertEquals("[{\"MOD_NAME\":\"b\"}]", copy.toString());
    }
}
