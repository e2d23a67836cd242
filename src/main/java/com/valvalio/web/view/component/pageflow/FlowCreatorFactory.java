/*
 * Picks the FlowConfig implementation named by GlobalCfg, falling back to DefaultFlowConfig, and
 * routes page lookups through it under a class-wide lock.
 */
package com.valvalio.web.view.component.pageflow;

import com.valvalio.common.config.GlobalCfg;

import java.util.Hashtable;

import org.apache.log4j.Logger;

public class FlowCreatorFactory {

    private static final transient Logger log = Logger.getLogger(FlowCreatorFactory.class);

    private static Hashtable<String, FlowConfig> flowPool = new Hashtable<String, FlowConfig>();
    static FlowCreatorFactory creator = null;

    static {
        creator = new FlowCreatorFactory();
    }

    private FlowCreatorFactory() {
    }

    // 取配置的FlowConfig实现，未配置或加载失败时使用DefaultFlowConfig
    static public FlowConfig getFlowConfig() {
        // Checked again inside the class lock so that concurrent first callers do not each choose
        // an implementation.
        if (flowConfig == null) {
            synchronized (FlowCreatorFactory.class) {
                if (flowConfig == null) {
                    String flowConfigClazz = GlobalCfg.getFlowConfig();
                    try {
                        // A null or empty setting is turned into an exception so that it takes the
                        // same fallback path as a class that fails to load or instantiate.
                        if ("".equals(flowConfigClazz) || flowConfigClazz == null) {
                            throw new ClassNotFoundException("action is empty");
                        }
                        Class<?> clazz = FlowCreatorFactory.class.getClassLoader().loadClass(flowConfigClazz);
                        // The configured class needs an accessible no-argument constructor and
                        // must extend FlowConfig; otherwise the fallback applies.
                        flowConfig = (FlowConfig) clazz.newInstance();
                    } catch (Exception e) {
                        if (log.isInfoEnabled()) {
                            log.info("init FlowConfig [" + flowConfigClazz + "], use DefaultFlowConfig.");
                        }
                        flowConfig = new DefaultFlowConfig();
                    }
                }
            }
        }
        return flowConfig;
    }

    private static FlowConfig flowConfig = null; // 缓存

    /**
     * Synchronized, so the pool lookups and file loads inside the chosen create run one at a time.
     */
    static public synchronized FlowConfig create(String page) throws Exception {
        return getFlowConfig().create(page);
    }
}
