/*
 * Lazily builds one shared ITips from the class named by the "page.tips" setting. Double-checked
 * locking on the volatile field means only the first caller builds it and later callers read it
 * without locking.
 */
package com.valvalio.web.view.component.tips;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.util.ITips;

import org.apache.log4j.Logger;

public class PageTipsCreatorFactory {

	private static final transient Logger log = Logger.getLogger(PageTipsCreatorFactory.class);
	private static volatile ITips pageTips = null;

	private PageTipsCreatorFactory() {
	}

	public static ITips getTips() {
		if (pageTips == null) {
			synchronized (PageTipsCreatorFactory.class) {
				if (pageTips == null) {
					String pageTipsClazz = GlobalCfg.getProperty("page.tips", "com.valvalio.web.view.component.tips.impl.DefaultPageTips");
					try {
						if ("".equals(pageTipsClazz) || pageTipsClazz == null){ throw new ClassNotFoundException("Custom pageTips is empty"); }
						Class<?> clazz = PageTipsCreatorFactory.class.getClassLoader().loadClass(pageTipsClazz);
						pageTips = (ITips) clazz.newInstance();
					} catch (Exception e) {
						// Any failure lands here and falls back to DefaultPageTips: an empty name,
						// a class that will not load or instantiate, or a class that is not an
						// ITips (ClassCastException).
						if (log.isInfoEnabled()){ log.info("init PageTips [" + pageTipsClazz + "], use DefaultPageTips."); }
						pageTips = new DefaultPageTips();
					}
				}
			}
		}
		return pageTips;
	}
}
