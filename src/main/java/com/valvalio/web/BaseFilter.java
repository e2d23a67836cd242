/*
 * Servlet filter that passes each request straight down the chain while holding configuration that
 * callers query. It keeps login, logout and error page lists and a set of excluded handler class
 * names, all read once in init from filter init parameters, and a "*", "**" or "*.*" entry
 * switches the matching open flag on. getPageName derives the target page from the request URI or
 * its service parameter. The remaining helpers compare servlet names, page names and class names
 * against these lists and fixed constants.
 */
package com.valvalio.web;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.data.IVisit;
import com.valvalio.web.view.VisitManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.tapestry.Tapestry;

/**
 * @Title:BaseFilter.java
 * @Description:所有请求过滤器
 * 
 */
public class BaseFilter implements Filter {
	private static final String INIT_PAGE_LOGIN = "page-login";

	private static final String INIT_PAGE_LOGOUT = "page-logout";

	private static final String INIT_PAGE_EXCEPTION = "page-error";
	
	private static final String INIT_EXCLUDE_CLAZZ = "exclude-clazz";
	
	private static final String DEFAULT_PAGE_LOGIN = "Home";

	private static final String DEFAULT_PAGE_LOGOUT = "Logout";
	
	private static final String DEFAULT_PAGE_EXCEPTION = "Exception";
	
	private static final String DEFAULT_EXCEPTION_CLAZZ = "com.valvalio.web.BaseHttpHandlerException";
	private static final String DEFAULT_SCRIPT_VARIABLE_CLAZZ = "com.valvalio.web.BaseHttpHandlerJSVariable";

	private static final String IMPEXP_SERVLET_NAME = "impexp";

	private static final String ATTACH_SERVLET_NAME = "attach";

	/**
	 * Each page map maps a page name to itself, plus the default key (e.g. "Home") to the first
	 * configured page, which the get...Page methods return.
	 */
	private Map<String, String> loginPages = new HashMap<String, String>();
	
	private Map<String, String> logoutPages = new HashMap<String, String>();
	
	private Map<String, String> errorPages = new HashMap<String, String>();
	
	private Set<String> excludeClazzs = new HashSet<String>();
	
	/**
	 * Set by a wildcard in any of the three page lists, not only in the login list.
	 */
	private boolean isOpenForPage = false;
	
	private boolean isOpenForHandler = false;	
	
	public void init(FilterConfig config) throws ServletException {
			String loginPages = config.getInitParameter(INIT_PAGE_LOGIN);
			parseInitPageParams(this.loginPages, loginPages, DEFAULT_PAGE_LOGIN);
			String logoutPages = config.getInitParameter(INIT_PAGE_LOGOUT);
			parseInitPageParams(this.logoutPages, logoutPages, DEFAULT_PAGE_LOGOUT);
			String errorPages = config.getInitParameter(INIT_PAGE_EXCEPTION);
			parseInitPageParams(this.errorPages, errorPages, DEFAULT_PAGE_EXCEPTION);
			String excludeClazzs = config.getInitParameter(INIT_EXCLUDE_CLAZZ);
			parseInitHandlerParams(this.excludeClazzs, excludeClazzs);			
	}

	/**
	 * <p>方法说明: 解析白名单配置参数
	 */
	private void parseInitPageParams(Map<String, String> map,String pages,String defpage){
		// For a blank parameter, only the default name is stored, mapped to itself.
		if (Tapestry.isBlank(pages)) {
			map.put(defpage, defpage);
		} else {
			String[] pageArray = pages.split(",");
			int index = 0;
			for (String page : pageArray) {
				if (!Tapestry.isBlank(page)) {
					page = page.trim();
					if("*".equals(page)||"**".equals(page)||"*.*".equals(page)){
						isOpenForPage = true;
					}
					map.put(page, page);
					// Example: login list "Login, Index" gives {Login:Login, Home:Login,
					// Index:Index}, so getLoginPage returns Login; a later entry equal to the
					// default name, as in "Login,Home", overwrites that mapping with Home.
					if(index == 0){
						map.put(defpage, page);
					}
					index++;
				}
			}
		}
	}
	
	/**
	 * <p>方法说明: 解析白名单配置参数
	 */
	public void parseInitHandlerParams(Set<String> set,String clazzs){
		// Entries are not trimmed here, unlike page entries, so "a, b" stores " b" with its space;
		// a wildcard ends the loop, and names after it are not added.
		if (clazzs != null && !"".equals(clazzs)) {
			String[] clazzArray = clazzs.split(",");
			for (String clazz : clazzArray) {
				if (clazz != null && !"".equals(clazz)) {
					if("*".equals(clazz)||"**".equals(clazz)||"*.*".equals(clazz)){
						isOpenForHandler = true;
						break;
					}
					set.add(clazz);
				}
			}
		}
	}		

	@Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException,
			ServletException {
		// No filtering happens here: the request and response go on to the chain unchanged.
		chain.doFilter(req, res);
	}

	@Override
	public void destroy() {
		loginPages = null;
		logoutPages = null;
		errorPages = null;
	}
	
	public String getPageName(HttpServletRequest request) {
		String page = null;
		String uri = request.getRequestURI();
		String contextPath = request.getContextPath();
		String servletPath = request.getServletPath();
		String queryString = request.getQueryString();
		if (contextPath == null)
			contextPath = "";
		// The encoding is set before any getParameter call below, because a servlet container
		// applies the request encoding only to parameters read after it is set.
		String encoding = request.getCharacterEncoding(); // 获取编码
		if (encoding == null) {
			encoding = GlobalCfg.getCharset();
			// NoSuchMethodError and AbstractMethodError are swallowed so that containers lacking
			// setCharacterEncoding keep working with their own decoding.
			try {
				request.setCharacterEncoding(encoding); // 设置编码格式，控制乱码问题
			} catch (UnsupportedEncodingException e) {
				throw new IllegalArgumentException(Tapestry.format("illegal-encoding", encoding));
			} catch (NoSuchMethodError e) {
				// ignore，for servlet 2.2
			} catch (AbstractMethodError e) {
				// ignore，for servlet 2.2
			}
		}
		// A plain GET to the context root or to the bare servlet path, with no query string, goes
		// to the configured login page.
		if ("GET".equals(request.getMethod())
			&& (queryString == null || "".equals(queryString))
			&& (uri.equals(contextPath + "/") || uri
					.equals(contextPath + servletPath))) {

			page = getLoginPage();
		} else {
			String service = request.getParameter("service");

			if (!Tapestry.isBlank(service)) {
				// Ajax requests name their page in a separate "page" parameter.
				if ("ajax".equals(service)) {
					page = request.getParameter("page");
				} else if (service.startsWith("direct/")) {
					// Example: service "direct/0/Shop/Order/submit" first loses its last segment,
					// giving "direct/0/Shop/Order", then keeps the part after the new last slash,
					// "Order"; the "direct/" prefix guarantees a slash, so page is set before the
					// second lookup.
					int index = service.lastIndexOf("/");
					if (index != -1) {
						page = service.substring(0,index);
					}
					index = page.lastIndexOf("/");
					if (index != -1) {
						page = page.substring(index+1);
					}
				} else if (service.startsWith("page/")) {
					// Example: "page/Login" yields "Login"; everything after the first slash is
					// kept, so "page/a/b" yields "a/b".
					int index = service.indexOf("/");
					if (index != -1) {
						page = service.substring(index+1);
					}
				}
			}
		}

		// Null when no rule matches, e.g. a POST without a service parameter, or a service value
		// of any other form.
		return page;
	}
	
	public String getClazzName(HttpServletRequest request) {
		return request.getParameter("clazz");
	}

	public boolean isTapestryAppServlet(String servletName) {
		if (servletName == null || "".equals(servletName)) {
		}

		return false;
	}

	/**
	 * Each of these servlet checks is an exact, case-sensitive comparison with a fixed name; a
	 * null or empty name gives false.
	 */
	public boolean isHandlerServlet(String servletName) {
		if (servletName == null || "".equals(servletName)) {
			return false;
		}
		if ("handler".equals(servletName)) {
			return true;
		}
		return false;
	}

	public boolean isImpExpServlet(String servletName) {
		if (servletName == null || "".equals(servletName)) {
			return false;
		}
		if (IMPEXP_SERVLET_NAME.equals(servletName)) {
			return true;
		}
		return false;
	}

	public boolean isAttachServlet(String servletName) {
		if (servletName == null || "".equals(servletName)) {
			return false;
		}
		if (ATTACH_SERVLET_NAME.equals(servletName)) {
			return true;
		}
		return false;
	}
	
	public IVisit getVisit()
	{
		return VisitManager.getVisit();
	}
	
	/**
	 * Membership uses the map keys, so the default key counts too: isLoginPage("Home") is true
	 * even when "Home" was not itself configured.
	 */
	public boolean isLoginPage(String page)
	{
		return loginPages.containsKey(page);
	}
	
	public boolean isLogoutPage(String page)
	{
		return logoutPages.containsKey(page);
	}
	
	public boolean isExceptionPage(String page)
	{
		return errorPages.containsKey(page);
	}

	public String getLoginPage()
	{
		return loginPages.get(DEFAULT_PAGE_LOGIN);
	}

	public String getLogoutPage()
	{
		return logoutPages.get(DEFAULT_PAGE_LOGOUT);
	}	
	
	public String getErrorPage()
	{
		return errorPages.get(DEFAULT_PAGE_EXCEPTION);
	}
	
	public boolean isOpenForPage()
	{
		return isOpenForPage;
	}
	
	/**
	 * Only the two fixed handler class names match; unlike excludeClazzs, they are not
	 * configurable.
	 */
	public boolean isExceptionClazz(String clazz)
	{
		return (DEFAULT_EXCEPTION_CLAZZ.equals(clazz));
	}
	public boolean isScriptVariableClazz(String clazz)
	{
		return (DEFAULT_SCRIPT_VARIABLE_CLAZZ.equals(clazz));
	}
	/**
	 * Names are matched exactly as stored; a wildcard entry is never in the set, so
	 * isOpenForHandler has to be checked separately.
	 */
	public boolean isExcludeClazz(String clazz)
	{
		return excludeClazzs.contains(clazz);
	}
	
	public String getExceptionClazz()
	{
		return DEFAULT_EXCEPTION_CLAZZ;
	}
	
	public boolean isOpenForHandler()
	{
		return isOpenForHandler;
	}
	
}
