/*
 * Lazily creates and caches one IAccess implementation whose class name comes from global
 * configuration, so pages call getAccess instead of naming a concrete class. The first caller
 * loads the class by reflection and instantiates it through its no-argument constructor. Later
 * callers get the cached instance without entering the lock.
 */
package com.valvalio.base.util;

import com.valvalio.base.service.interfaces.IAccess;
import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.util.Utility;

import org.apache.log4j.Logger;

public class AccessFactory
{
    /**
     * Fully qualified class name of the implementation, read once when the class initializes; it
     * is also the object locked during creation.
     */
    private static final String accessBean = GlobalCfg.getAccessBeanPath();

    /**
     * Volatile, so a thread that sees a non-null value on the unlocked first check also sees a
     * fully constructed object.
     */
    private static volatile IAccess iAccess = null;

    protected static Logger log = Logger.getLogger(AccessFactory.class.getClass());

    /**
     * 返回iAccess实例
     */

    public static IAccess getAccess()
    {
        if(log.isDebugEnabled())
        {
            log.debug(AccessFactory.class.getName() + " getAccess start:" + iAccess);
        }
        // 双检锁
        if(iAccess == null)
        {
            synchronized(accessBean)
            {
                if(iAccess == null)
                {
                    try
                    {
                        Class accessClz = Class.forName(accessBean);
                        if(log.isDebugEnabled())
                        {
                            log.debug(AccessFactory.class.getName() + " getAccess find class:" + accessClz);
                        }
                        Object obj = accessClz.newInstance();
                        // A class that loads but does not implement IAccess leaves iAccess null
                        // and is reported by Utility.error, which throws.
                        if(obj instanceof IAccess)
                            iAccess = (IAccess) obj;
                        else
                            Utility.error("The Access Bean must implements from IAcess!");

                    }
                    catch(ClassNotFoundException e)
                    {
                        // Each reflection failure prints the root cause's stack trace before
                        // reporting it through Utility.error.
                        Utility.getBottomException(e).printStackTrace();
                        Utility.error(e);
                    }
                    catch(InstantiationException e)
                    {
                        Utility.getBottomException(e).printStackTrace();
                        Utility.error(e);
                    }
                    catch(IllegalAccessException e)
                    {
                        Utility.getBottomException(e).printStackTrace();
                        Utility.error(e);
                    }
                }
            }
        }
        // A failed load has thrown above and cached nothing, so the next call retries creation.
        return iAccess;
    }
}
