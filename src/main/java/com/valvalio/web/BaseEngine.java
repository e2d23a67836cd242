/*
 * Extends the Tapestry engine with configurable page names. Each page getter reads a property from
 * the engine's property source and falls back to a fixed name, "Home", "Main" or "Exception", when
 * that property is blank. getLogin builds the login handler from a class name given by another
 * property.
 */
package com.valvalio.web;

import com.valvalio.common.util.ClazzUtil;
import com.valvalio.web.view.component.login.DefaultLoginImpl;
import com.valvalio.web.view.component.login.ILogin;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.Tapestry;

/**
 * @Title:BaseEngine.java
 * @Description:应用引擎
 */
public class BaseEngine extends org.apache.tapestry.engine.BaseEngine {
	protected static final Log log = LogFactory.getLog(BaseEngine.class);
	private static final String PROPERTY_LOGIN_PAGE = "org.apache.tapestry.page-login";
	private static final String PROPERTY_MAIN_PAGE = "org.apache.tapestry.page-main";
	private static final String PROPERTY_EXCEPTION_PAGE = "org.apache.tapestry.page-exception";
	private static final String PROPERTY_LOGIN_CLASS = "org.apache.tapestry.login-class";

	/**
	 * <p>
	 * Description:获取登录页面
	 */
	public String getLoginPage() {
		String page = getPropertySource().getPropertyValue(PROPERTY_LOGIN_PAGE);
		if (!Tapestry.isBlank(page)) {
			return page;
		}
		return "Home";
	}

	/**
	 * <p>
	 * Description:获取系统主页面
	 */
	public String getMainPage() {
		String page = getPropertySource().getPropertyValue(PROPERTY_MAIN_PAGE);
		if (!Tapestry.isBlank(page)) {
			return page;
		}
		return "Main";
	}

	/**
	 * <p>
	 * Description:获取异常页面
	 */
	public String getExceptionPage() {
		String page = getPropertySource().getPropertyValue(PROPERTY_EXCEPTION_PAGE);
		if (!Tapestry.isBlank(page)) {
			return page;
		}
		return "Exception";
	}

	/**
	 * <p>
	 * Description: 获取登录类
	 */
	public ILogin getLogin() {
		// The property may be absent; ClazzUtil.load receives a DefaultLoginImpl alongside the
		// name and its result is cast to ILogin, so a loaded class that does not implement ILogin
		// fails here with a ClassCastException.
		String clazzName = getPropertySource().getPropertyValue(PROPERTY_LOGIN_CLASS);
		return (ILogin) ClazzUtil.load(clazzName, new DefaultLoginImpl());
	}

}
