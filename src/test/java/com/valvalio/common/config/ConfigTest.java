/*
 * Checks the static configuration readers. It covers message texts with placeholders and defaults,
 * global settings read and set at run time, XML files read as rows of element attributes, and how
 * an error wrapped around a cause reaches the caller as a BaseException.
 */
package com.valvalio.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valvalio.common.BaseException;
import com.valvalio.common.data.IDataset;
import com.valvalio.common.util.Utility;

import org.junit.Test;

public class ConfigTest
{
    @Test
    public void codeTextsTakeParametersAndDefaults()
    {
        // The array fills the placeholder of a known key, so the last argument, the default "x",
        // is not used here.
        assertEquals("找不到监听方法[nope]", CodeCfg.getProperty("ajax.service.listener.not.find", new String[] { "nope" }, "x"));
        assertEquals("def", CodeCfg.getProperty("no.such.key", new String[] { "a" }, "def"));
        assertEquals("code", CodeCfg.getProperty("no.such.key", "code"));
        // Without a default, an unknown key gives null rather than an empty string.
        assertNull(CodeCfg.getProperty("no.such.key"));
    }

    @Test
    public void globalSettingsHaveDefaultsAndCanBeSet()
    {
        assertEquals("UTF-8", GlobalCfg.getCharset());
        assertNull(GlobalCfg.getProperty("no.such.key"));
        assertEquals("d", GlobalCfg.getProperty("no.such.key", "d"));
        GlobalCfg.setProperty("ConfigTest", "test.key", "v");
        // After setProperty the same key returns the stored value instead of the default "d".
        assertEquals("v", GlobalCfg.getProperty("test.key", "d"));
    }

    @Test
    public void xmlConfigReadsElementsAsRows()
    {
        IDataset subsys = ModuleCfg.getElements("/module/subsys/*");
        assertTrue(subsys.size() > 0);
        // Rows keep document order, so the first subsys element is expected to carry code "base".
        assertEquals("base", subsys.getData(0).getString("code"));
        IDataset shortcuts = XMLConfig.getElements(XMLConfig.getRoot("develop.xml"), "ShortCutMenus/ShortCutMenu");
        assertEquals("Welcome", shortcuts.getData(0).getString("url"));
        assertTrue(XMLConfig.getNodes(XMLConfig.getRoot("develop.xml"), "Menus/Group").size() > 0);
    }

    @Test
    public void errorsStopTheFlowWithTheirMessage()
    {
        try
        {
            // The expected message is that of the innermost cause, not that of the outer
            // exception.
            Utility.error(new Exception("outer", new ClassNotFoundException("a.B")));
        }
        catch (BaseException e)
        {
            assertEquals("a.B", e.getMessage());
            return;
        }
        // Reached only if error returned normally, which fails the test.
        throw new AssertionError("no exception");
    }
}
