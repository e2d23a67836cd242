package com.valvalio.common.util;

/**
 * Creates classes named in settings.
 */
public class ClazzUtil
{
    /**
     * A new instance of the named class, or the default when the name is blank or loading fails.
     */
    public static Object load(String className, Object defaultInstance)
    {
        // A blank or whitespace-only name gives the default without trying to load anything.
        if (className == null || "".equals(className.trim()))
            return defaultInstance;
        try
        {
            // The name is trimmed first. The class needs an accessible no-argument constructor;
            // any failure falls to the default.
            return Class.forName(className.trim()).newInstance();
        }
        catch (Exception e)
        {
            return defaultInstance;
        }
    }
}
