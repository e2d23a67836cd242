package com.valvalio.common.config;

import java.text.MessageFormat;
import java.util.Properties;

/**
 * Message texts, read from code.properties on the class path (UTF-8); {0}, {1} ... are
 * parameters.
 */
public class CodeCfg
{
    private static CodeCfg instance;

    private static Properties props;

    private CodeCfg()
    {
    }

    /**
     * Loads the file only on first use. Synchronized so that two threads can't both load it.
     */
    public static synchronized CodeCfg getInstance()
    {
        if (instance == null)
        {
            props = GlobalCfg.load("code.properties");
            instance = new CodeCfg();
        }
        return instance;
    }

    /** The text, null when absent. */
    public static String getProperty(String key)
    {
        // Ensures props is loaded before it is read.
        getInstance();
        return props.getProperty(key);
    }

    public static String getProperty(String key, String def)
    {
        getInstance();
        return props.getProperty(key, def);
    }

    /**
     * Returns null when the key is absent.
     */
    public static String getProperty(String key, String[] params)
    {
        return getProperty(key, params, null);
    }

    /** The text with its parameters filled in, def when absent. */
    public static String getProperty(String key, String[] params, String def)
    {
        // MessageFormat treats a single quote as an escape, so a literal quote in the text must be
        // doubled. For example, "{0} not found" with {"x"} gives "x not found". def is returned as
        // is, not formatted.
        String text = getProperty(key);
        return text == null ? def : MessageFormat.format(text, (Object[]) params);
    }
}
