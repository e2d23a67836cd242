package com.valvalio.web;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.data.IData;
import com.valvalio.common.data.IDataInput;
import com.valvalio.common.data.IDataset;
import com.valvalio.common.data.IVisit;
import com.valvalio.common.data.impl.DataHelper;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.web.view.VisitManager;
import com.valvalio.web.view.handler.IHttpHandler;

import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSON;

import org.apache.log4j.Logger;

/**
 * @Title: BaseHttpHandler.java
 * @Description: 创建ajax和文件处理类HttpRequestHandler基类
 */
public abstract class BaseHttpHandler implements IHttpHandler {
	protected static final transient Logger log = Logger.getLogger(BaseHttpHandler.class);
	
	/**
	 * <p>成员变量:全局静态获取实例
	 */
	protected static transient GlobalCfg global = GlobalCfg.getInstance();

	/** 返回数据格式 0:JSON 1:JS */
	int type = TYPE_AJAX;

	/** MIME 类型 */
	String contentType = null;

	/** 文件字符编码 */
	String charset = null;

	/** 处理动作上下文 */
	BaseContext context = null;

	/** 返回字符串 */
	String content = null;

	/**
	 * the context to set
	 * 
	 * @param context
	 *            the context to set
	 */
	public void setContext(BaseContext context) {
		this.context = context;
	}

	/**
	 * the context to get
	 * 
	 * @return the context
	 */
	public BaseContext getContext() {
		return context;
	}

	/**
	 * <p>
	 * 方法说明: 创建HttpServletRequest对象
	 * 
	 * @return
	 */
	public HttpServletRequest getRequest() {
		return context.getRequest();
	}

	/**
	 * <p>
	 * 方法说明: 创建HttpServletResponse对象
	 * 
	 * @return
	 */
	public HttpServletResponse getResponse() {
		return context.getResponse();
	}

	/**
	 * <p>
	 * 方法说明: 创建HttpSession对象
	 * 
	 * @return
	 */
	public HttpSession getSession() {
		return context.getSession();
	}

	/**
	 * <p>
	 * 方法说明: 是否启用浏览器有效期缓存
	 * 
	 * @return the enableBrowserCache to get
	 */
	public boolean enableBrowserCache() {
		return false;
	}

	public String getEtag() {
		return GlobalCfg.getReleaseNumber();
	}

	/**
	 * <p>
	 * 方法说明: 获取max-age有效期
	 */
	public int getMaxAge() {
		// Ten thousand and eighty seconds: 60 * 24 * 7, about 2.8 hours, not one week.
		return 60 * 24 * 7;
	}

	/**
	 * <p>
	 * 方法说明: 使用浏览器缓存文件
	 */
	public boolean isUseBrowserCache() {
		boolean isCached = false;
		if (enableBrowserCache()) {
			HttpServletRequest request = getRequest();
			HttpServletResponse response = getResponse();
			// A weak ETag built from the release number, so a new release makes every cached copy
			// stale.
			String etag = "W/\"" + getEtag() + "\"";
			response.setHeader("Etag", etag);
			response.setHeader("Cache-Control", "max-age=" + getMaxAge());
			String match = request.getHeader("If-None-Match");
			// A match replies 304 and echoes the client's If-Modified-Since value; the caller
			// should skip writing a body when this returns true.
			if (match != null && !"".equals(match) && etag.equals(match)) {
				isCached = true;
				response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
				// 兼容性问题
				response.setHeader("Last-Modified", request.getHeader("If-Modified-Since"));
			} else {
				Calendar calendar = Calendar.getInstance();
				// Clearing the milliseconds gives a whole-second timestamp for Last-Modified.
				calendar.set(Calendar.MILLISECOND, 0);
				// 兼容性问题
				response.setDateHeader("Last-Modified", calendar.getTimeInMillis());
			}
		}
		return isCached;
	}

	public IVisit getVisit() {
		return VisitManager.getVisit();
	}

	/**
	 * content to get
	 * 
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * type to get
	 * 
	 * @return the type
	 */
	public abstract int getType();

	/**
	 * contentType to get
	 * 
	 * @return the contentType
	 */
	public String getContentType() {
		return contentType;
	}

	/**
	 * contentType to set @param contentType the contentType to set
	 */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * charset to get
	 * 
	 * @return the charset
	 */
	public String getCharset() {
		return charset;
	}

	/**
	 * charset to set @param charset the charset to set
	 */
	public void setCharset(String charset) {
		this.charset = charset;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * <p>
	 * 方法说明: 判断程序开发状态
	 */
	public boolean isProduction() {
		return GlobalCfg.isProduction();
	}

	public String getParameter(String name, String def) throws Exception {
		return getContext().getParameter(name, def);
	}

	public String getParameter(String name) throws Exception {
		return getContext().getParameter(name);
	}

	/**
	 * <p>
	 * 方法说明: 获取分组数据
	 * 
	 * @param group
	 * @return
	 */
	public IData getData(String group, boolean istrim) throws Exception {
		return getContext().getData(group, istrim);
	}

	/**
	 * <p>
	 * 方法说明: 获取分组数据
	 * 
	 * @param group
	 * @return
	 */
	public IData getData(String group) throws Exception {
		return getData(group, true);
	}

	/**
	 * <p>
	 * 方法说明: 获取所有参数
	 * 
	 * @return the data to get
	 */
	public IData getData() throws Exception {
		return getContext().getData();
	}

	/**
	 * <p>
	 * 方法说明: 包含了X_ 开头的参数data,包含了pagin参数
	 * 
	 * @return
	 */
	public IDataInput createDataInput() {
		return createDataInput(null, true);
	}
	
	/**
	 * <p>方法说明: 包含了pagin参数，不包含X_ 开头的参数data
	 * @param params
	 * @return
	 */
	public IDataInput createDataInput(IData params){
		return DataHelper.createDataInput(getVisit(), params,null);
	}	

	/**
	 * <p>
	 * 方法说明: 生成定制参数
	 * 
	 * @param conds
	 * @param istrim
	 * @return
	 */
	public IDataInput createDataInput(String conds, boolean istrim) {
		IData params = new DataMap();
		if (conds != null && !"".equals(conds)) {
			String[] cond = conds.split(",");
			for (String c : cond) {
				// Groups are merged in the order given; a later group overwrites keys with the
				// same trimmed name.
				params.putAll(getContext().getData(c, istrim));
			}
		} else {
			params.putAll(getContext().getData());
		}
		// X_PAGENAME is filled with the concrete handler class name, so the data input tells which
		// handler built it.
		return DataHelper.createDataInput(getVisit(), params, null, new String[]{"X_PAGENAME"}, new String[]{this.getClass().getName()});
	}

	/**
	 * <p>
	 * 方法说明: 转换成JSON
	 * 
	 */
	public void setAjax(IData data) {
		getContext().setAjax(data);
	}

	public void setAjax(IDataset dataset){
		getContext().setAjax(dataset);
	}

	public void setAjax(String name, String value) {
		getContext().setAjax(name, value);
	}

	public void setAjax(JSON json) {
		getContext().setAjax(json);
	}

	/**
	 * <p>
	 * 方法说明: 判断访问链接是否存在权限项
	 */
	public boolean hasPriv(String privs) {
		// Grants every privilege; subclasses override this to check permissions.
		return true;
	}

	/**
	 * <p>
	 * 方法说明: 发送日志
	 */
	public void sendLog(long start, String key, long cost, String content) {

	}
}
