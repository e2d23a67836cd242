/*
 * Supplies the single ITips handler shared by FloatMsg components. The class name comes from
 * GlobalCfg "floatmsg.action" and is loaded with this class's class loader, then created with
 * newInstance. Any exception, including a blank name or a class that is not an ITips, leads to an
 * info log and a DefaultFloatMsgAction. Once set, the same instance is returned on every later
 * call.
 */
package com.valvalio.web.view.component.floatmsg;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.util.ITips;

import org.apache.log4j.Logger;

/**
 * 浮动消息类创建工具
 * 
 */
public class FloatMsgCreatorFactory
{

    private static final transient Logger log = Logger.getLogger(FloatMsgCreatorFactory.class);

    /**
     * 浮动消息处理类实例
     */
    private static volatile ITips floatMsg = null;

    private FloatMsgCreatorFactory()
    {

    }

    /**
     * 获取浮动消息处理类，配置类加载失败时使用默认类
     */
    public static ITips getFloatMsg()
    {
        // Double-checked locking on a volatile field, so the handler is created at most once
        // inside the lock.
        if (floatMsg == null)
        {
            synchronized (FloatMsgCreatorFactory.class)
            {
                if (floatMsg == null)
                {
                    String floatMsgClazz = GlobalCfg.getProperty("floatmsg.action",
                            "com.valvalio.web.view.component.floatmsg.impl.DefaultFloatMsgAction");
                    try
                    {
                        // A null or empty name is sent into the catch path, so it falls back
                        // exactly like a failed load.
                        if ("".equals(floatMsgClazz) || floatMsgClazz == null)
                        {
                            throw new ClassNotFoundException("FloatMsgAction is empty");
                        }
                        Class<?> clazz = FloatMsgCreatorFactory.class.getClassLoader().loadClass(floatMsgClazz);
                        // The configured class needs an accessible no-argument constructor. A cast
                        // failure is also caught by the Exception handler.
                        floatMsg = (ITips)clazz.newInstance();
                    }
                    catch (Exception e)
                    {
                        if (log.isInfoEnabled())
                        {
                            log.info("init FloatMsgAction [" + floatMsgClazz + "], use DefaultFloatMsgAction.");
                        }
                        floatMsg = new DefaultFloatMsgAction();
                    }
                }
            }
        }
        return floatMsg;
    }
}
