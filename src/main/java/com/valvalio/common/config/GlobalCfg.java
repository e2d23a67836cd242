/*
 * Loads global.properties from the class path once and keeps it in a static Properties that every
 * getter reads. Each getter calls getInstance first, so the file is read on first use, and cleanup
 * clears both fields so the next getter reads it again. load is package-visible, and CodeCfg and
 * SystemCfg use it to read their own files. The typed getters supply defaults, such as UTF-8 for
 * charset, and parse numbers and booleans from the text.
 */
package com.valvalio.common.config;

import com.valvalio.common.BaseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * The application's settings, read from global.properties on the class path (UTF-8).
 */
public class GlobalCfg
{
    private static GlobalCfg instance;

    private static Properties props;

    private GlobalCfg()
    {
    }

    public static synchronized GlobalCfg getInstance()
    {
        if (instance == null)
        {
            // props is filled before instance is set, so once instance is non-null the getters
            // always find a loaded Properties.
            props = load("global.properties");
            instance = new GlobalCfg();
        }
        return instance;
    }

    /**
     * The next getter loads the file again, and any value set through setProperty is lost.
     */
    public static synchronized void cleanup()
    {
        instance = null;
        props = null;
    }

    static Properties load(String file)
    {
        Properties properties = new Properties();
        // Looked up through the current thread's context class loader, so the file must be visible
        // to that loader.
        InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(file);
        if (in == null)
            throw new BaseException("config file " + file + " not found");
        try
        {
            // Read through a UTF-8 Reader, so non-ASCII values can be written as plain text rather
            // than escaped, as Properties.load(InputStream) would need.
            properties.load(new InputStreamReader(in, "UTF-8"));
            in.close();
        }
        catch (IOException e)
        {
            throw new BaseException("config file " + file + " can't be read: " + e.getMessage());
        }
        return properties;
    }

    /** The setting, null when absent. */
    public static String getProperty(String name)
    {
        getInstance();
        return props.getProperty(name);
    }

    public static String getProperty(String name, String def)
    {
        getInstance();
        return props.getProperty(name, def);
    }

    /** Sets a setting at run time; source names who sets it. */
    public static void setProperty(String source, String name, String value)
    {
        getInstance();
        // The change is kept in memory only and is gone after cleanup.
        props.setProperty(name, value);
    }

    public static String getCharset()
    {
        return getProperty("charset", "UTF-8");
    }

    public static String getLanguage()
    {
        return getProperty("language", "zh_CN");
    }

    public static String getReleaseNumber()
    {
        return getProperty("release.number");
    }

    /** The session attribute that holds the visit. */
    public static String getVisitName()
    {
        return getProperty("visit.name", "VISIT");
    }

    public static String getAccessBeanPath()
    {
        return getProperty("access.bean", "com.valvalio.base.service.impl.BaseAccess");
    }

    public static String getFlowConfig()
    {
        return getProperty("flow.config");
    }

    public static String getImpExpAction()
    {
        return getProperty("impexp.action");
    }

    /** The largest upload, in MB. */
    public static int getFileMaxSize()
    {
        // An absent setting gives 30, and text that is not a whole number throws
        // NumberFormatException.
        return Integer.parseInt(getProperty("file.max.size", "30"));
    }

    public static String getWebResourcePath()
    {
        return getProperty("web.resource.path");
    }

    public static boolean isProduction()
    {
        // parseBoolean gives true only for "true" in any case; every other value is false.
        return Boolean.parseBoolean(getProperty("production", "false"));
    }

    public static boolean isOldAjaxJsonData()
    {
        return Boolean.parseBoolean(getProperty("ajax.json.old", "false"));
    }
}
