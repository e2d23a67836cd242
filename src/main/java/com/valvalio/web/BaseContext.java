/*
 * Wraps one servlet request and response, and copies every request parameter into a single IData
 * map when it is built, so later lookups read from that map. Grouped lookups select keys by a
 * "group_" prefix, and getPagination builds a Pagination from such a group. createData then joins
 * the parsed JSON parameter of a given id with that pagination into an IDataBus. A separate reply
 * bus is created lazily, and each setAjax variant swaps in a new bus, so only the last call before
 * the reply is read takes effect.
 */
package com.valvalio.web;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.IDataBus;
import com.valvalio.common.data.IDataset;
import com.valvalio.common.data.IVisit;
import com.valvalio.common.data.impl.DataBus;
import com.valvalio.common.data.impl.DataContext;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.data.impl.Pagination;
import com.valvalio.web.view.VisitManager;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/** 
 * 类功能 
 *
 * <p>Title: BaseContext</p> 
 * <p>Description: </p> 
 *
 */
public class BaseContext implements Serializable {
	private static final long serialVersionUID = 2183673974949194L;

	private HttpServletRequest request = null;

	private HttpServletResponse response = null;

	/**
	 * Filled once from the request parameters; getData and getCurrentData return this same
	 * instance, so changes made through either are seen by all later lookups.
	 */
	private IData currentData = new DataMap();
	
	/**
	 * Reply bus; it stays null until getAjax or a setAjax call, and each setter replaces it rather
	 * than merging into it.
	 */
	private IDataBus ajax = null;

	/**
	 * <p>方法说明: 构造函数
	 * @param request
	 * @param response
	 */
	public BaseContext(HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
		this.response = response;
		// Must run after the two assignments above, because putDataByRequest is handed the request
		// that was just stored.
		initialize();
	}

	/**
	 * <p>方法说明: 初始化方法
	 */
	protected void initialize() {
		// 将参数放入currentData
		putDataByRequest(request);
	}
	
	/**
	 * <p>方法说明: 创建数据总线，IDataBus 包含了DataContext
	 * @param uiid
	 * @return
	 */
	public IDataBus createData(String uiid) {
		// The JSON array is built first, then the pagination from the "pagin" parameter group; the
		// DataContext always has paging switched on, with count, start, end and needCount copied
		// from that Pagination.
		JSONArray data = processJson(uiid);		
		Pagination pagination = getPagination();
		DataContext dataContext = new DataContext();
		
		String service = currentData.getString("service","");
		// Example: service "page/Order" with listener "save" gives the attribute
		// "page/Order|save"; with no listener it becomes "page/Order|".
		if(!"".equals(service)){
			dataContext.setAttr("com.valvalio.common.pageName",service+"|"+currentData.getString("listener",""));
		}
		
		dataContext.setDataCount(pagination.getCount());
		dataContext.setDataPagin(true);
		dataContext.setPaginStart(pagination.getStart());
		dataContext.setPaginEnd(pagination.getEnd());
		dataContext.setNeedCount(pagination.isNeedCount());
		return new DataBus(dataContext, data);
	}	
	
	/**
	 * <p>方法说明: 创建HttpSession对象
	 * @return
	 */
	public HttpSession getSession(){
		// getSession() with no argument creates a session when none exists yet.
		return request.getSession();
	}
	
	/**
	 * <p>方法说明: 创建HttpServletResponse对象
	 * @return
	 */
	public HttpServletResponse getResponse(){
		return response;
	}
	
	/**
	 * <p>方法说明: 创建HttpServletRequest对象
	 * @return
	 */
	public HttpServletRequest getRequest(){
		return request;
	}	
	
	/**
	 * currentData
	 * @return the currentData
	 */
	public IData getCurrentData() {
		return currentData;
	}
	
	/**
	 * <p>方法说明: 将请求参数放入currentData
	 * @param request
	 */
	@SuppressWarnings("unchecked")
	protected void putDataByRequest(HttpServletRequest request) {
		// A parameter with several values is flattened to one string, e.g. ids=1&ids=2 is stored
		// as "[1, 2]", so callers always see a single String per name.
		Enumeration<String> fields = request.getParameterNames();//浏览器提交的表单名称
		while (fields.hasMoreElements()) {
			String field = fields.nextElement();
			String[] values = request.getParameterValues(field);
			if (values.length > 1) {
				currentData.put(field, Arrays.toString(values));
			}else{
				currentData.put(field, values[0]);
			}
		}
	}
	
	public IData getData() {
		return currentData;
	}
	
	/**
	 * <p>方法说明: 获取分组数据
	 * @param group
	 * @return
	 */
	public IData getData(String group,boolean istrim){
		IData element = new DataMap();
		String[] names = currentData.getNames();
		for(int i =0;i<names.length;i++){
			// Keeps only keys that start with the group plus an underscore; e.g. group "pg" with
			// istrim true turns "pg_current"=3 into "current"=3, while istrim false keeps
			// "pg_current". A key that is exactly "pg" does not match.
			if(names[i].startsWith(group+"_")){
				element.put(istrim?names[i].substring((group+"_").length()):names[i], currentData.getString(names[i]));
			}
		}
		return element;
	}
	
	/**
	 * <p>方法说明: 获取分组数据
	 * @param group
	 * @return
	 */
	public IData getData(String group){
		return getData(group,true);
	}
	
	/**
	 * <p>方法说明: 处理Json参数
	 * @param uiid
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected JSONArray processJson(String uiid) {
		JSONArray array = new JSONArray();
		if (currentData.containsKey(uiid)) {
			String json = currentData.getString(uiid);
			// Regex replacement that turns each raw newline into the two characters backslash and
			// n, so a multi-line value still parses as JSON string content.
			json = json.replaceAll("\\n", "\\\\\\n");
			if (json.startsWith("[")) {// 根据返回字串判断是否为JSON数组对象类型
				array = JSONArray.fromObject(json);
				// An empty array gets one empty object so that index 0 exists; unlike the other
				// branches, the result then has one element, not two.
				if (array.size() < 1) {
					array.add(new JSONObject());
				}
			} else if (json.startsWith("{")) {// 根据返回字串判断是否为JSON对象类型
				array.add(JSONObject.fromObject(json));
				array.add(new JSONObject());// 设置上传JSON参数为空参数
			} else {
				// The result is normally a pair of shared and private parts. A plain non-JSON
				// value, e.g. uiid "q" with value "abc", yields [{"q":"abc"},{"q":"abc"}], with
				// the same object in both slots.
				JSONObject data = new JSONObject();
				data.put(uiid, json);
				array.add(data);
				array.add(data);
			}
		} else {
			array.add(new JSONObject());// 初始化新的数据格式
			array.add(new JSONObject());// 初始化新的数据格式
		}
		return array;// 返回data数组(公共参数{},私有参数{})
	}
	
	/**
	 * <p>方法说明: 获取指定参数值
	 * @param name
	 * @return
	 */
	public String getParameter(String name) {
		return request.getParameter(name);
	}

	/**
	 * <p>方法说明: 获取指定参数值
	 * @param name
	 * @param def
	 * @return
	 */
	public String getParameter(String name, String def) {
		String value = request.getParameter(name);
		// The literal text "null" is treated like an absent parameter, so ?x=null returns def.
		return (value == null || "null".equals(value))?def:value;
	}
	
	public Pagination getPagination() {
		return getPagination(null);
	}
	
	public IVisit getVisit()
	{
		return VisitManager.getVisit();
	}
	
	public IVisit getVisit(HttpServletRequest request)
	{
		return VisitManager.getVisit(request);
	}

	public Pagination getPagination(String name) {
		Pagination pagin = new Pagination();
		int defps = Pagination.getDefaultPageSize();
		// An explicit name wins; otherwise the name comes from the "pagin" request parameter. With
		// neither, page 1 is used, a count is requested, and the page size comes from the
		// top-level "pagesize" parameter or the default.
		String paginname = (name == null || "".equals(name))?getParameter("pagin",""):name;
		if (paginname == null || "".equals(paginname)) {
			pagin.setNeedCount(true);
			pagin.setCurrent(1);
			pagin.setPageSize(getData().getInt("pagesize", defps));
		} else {
			// Reads the group's fields; e.g. pagin=pg with pg_current=2, pg_count=57 and
			// pg_needcount=false gives page 2 with count 57 and no recount.
			IData data = getData(paginname,true);
			int current = data.getInt("current", 1);
			boolean needCount = data.getBoolean("needcount", true);
			long count = data.getLong("count", 0);
			int pagesize = data.getInt("pagesize", defps);
			// A known count above zero lets the client skip recounting; a count of 0 or a missing
			// count always forces needCount to true so the total gets computed.
			if (count > 0) {
				pagin.setNeedCount(needCount);
				pagin.setCount(count);
			} else {
				pagin.setNeedCount(true);
			}
			pagin.setCurrent(current);
			pagin.setPageSize(pagesize);
		}
		return pagin;
	}	

	public IDataBus getAjax() {
		// Created lazily as an empty JSON object, so callers never get null even when no setAjax
		// call has run.
		if(ajax == null){
			ajax = new DataBus(new DataContext(),new JSONObject());
		}
		return ajax;
	}
	
	public void setAjax(String name,String value) {
		JSONObject obj = new JSONObject();
		obj.put(name, value);
		ajax = new DataBus(new DataContext(),obj);
	}

	/**
	 * Replaces the reply with an {"rscode":code,"rsinfo":info} object.
	 */
	public void setAjaxCheck(String code, String info) {
		JSONObject obj = new JSONObject();
		obj.put("rscode", code);
		obj.put("rsinfo", info);
		ajax = new DataBus(new DataContext(),obj);
	}
	
	public void setAjax(JSON json) {
		ajax = new DataBus(new DataContext(),json);
	}	
	
	public void setAjax(IData data) {
		ajax = new DataBus(new DataContext(),data);
	}
	
	public void setAjax(IDataset dataset) {
		ajax = new DataBus(new DataContext(),dataset);
	}
	
	/**
	 * Stores the given bus as it is, unlike the other setters, which wrap their data in a new
	 * DataBus with a fresh DataContext.
	 */
	public void setAjax(IDataBus bus) {
		ajax = bus;
	}	
}
