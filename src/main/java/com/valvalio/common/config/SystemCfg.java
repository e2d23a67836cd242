/*
 * Reads system.properties once, when the class is initialised, into public static fields and a map
 * of subsystems. Callers read the fields directly, without calling getInstance, so the static
 * block is what ensures they are filled. Each subsys.CODE entry becomes a map entry keyed by CODE.
 */
package com.valvalio.common.config;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * System switches and the framework's resource location, read from system.properties on the class
 * path; subsys.CODE=VALUE entries are the subsystems.
 */
public class SystemCfg
{
    private static SystemCfg instance;

    private static Map<String, String> subsys;

    public static boolean isErrorStackOff;

    public static boolean isPagePreloadOn;

    public static String provinceCode;

    public static String wadeWebResourcePath;

    public static String wadeWebResourceVersion;

    static
    {
        // Runs on first use of the class, so a direct read of a public field already sees the
        // loaded values.
        getInstance();
    }

    private SystemCfg()
    {
    }

    public static synchronized SystemCfg getInstance()
    {
        if (instance == null)
        {
            Properties props = GlobalCfg.load("system.properties");
            isErrorStackOff = Boolean.parseBoolean(props.getProperty("error.stack.off", "false"));
            isPagePreloadOn = Boolean.parseBoolean(props.getProperty("page.preload", "false"));
            provinceCode = props.getProperty("province.code");
            wadeWebResourcePath = props.getProperty("wade.web.resource.path");
            wadeWebResourceVersion = props.getProperty("wade.web.resource.version");
            subsys = new LinkedHashMap<String, String>();
            // Entries are added in whatever order stringPropertyNames returns them.
            for (String name : props.stringPropertyNames())
            {
                if (name.startsWith("subsys."))
                    subsys.put(name.substring("subsys.".length()), props.getProperty(name));
            }
            instance = new SystemCfg();
        }
        return instance;
    }

    public static Map<String, String> getSubsys()
    {
        // Returns the shared map itself, so a change a caller makes is seen by every other caller.
        return subsys;
    }
}
