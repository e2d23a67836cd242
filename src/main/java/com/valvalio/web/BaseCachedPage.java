package com.valvalio.web;

/** 
 * 类功能 
 *
 * <p>Title: 缓存页面基类</p> 
 * <p>Description: </p> 
 *
 */
public class BaseCachedPage extends BasePage {
	/**
	 * Pages extending this class opt in to browser caching; the base page setting is overridden to
	 * true.
	 */
	@Override
	public boolean enableBrowserCache() {
		return true;
	}
}
