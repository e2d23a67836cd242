/*
 * Renders a breadcrumb placeholder div and the script that builds the crumb widget in the browser.
 * The crumb data is turned into a JSON array and passed with the leave action as a config object.
 * On an Ajax request the script file and init call are written inline; otherwise both are
 * registered on the page to run once the DOM is ready.
 */
package com.valvalio.web.view.component.crumb;

import com.valvalio.common.data.IDataBus;
import com.valvalio.common.data.IDataset;
import com.valvalio.web.BaseComponent;

import java.util.Iterator;
import java.util.List;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry.IMarkupWriter;
import com.valvalio.web.view.page.AbstractPage;
import org.apache.tapestry.IRequestCycle;

/**
 * 面包屑导航组件
 */
public abstract class Breadcrumb extends BaseComponent{
	
	/** breadcrumb.js的文件路径 */
	private static final String JAVASCRIPT_PATH = "component/crumb/breadcrumb.js";
	
	public abstract String getName();
	public abstract String getLeaveAction();
	public abstract Object getCrumbs();
	
	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
		// Nothing is written during a rewind.
		if(cycle.isRewinding()) return ;

		String name = getName();
		String leaveAction = getLeaveAction();
		//div节点
		writer.begin("div");
		writer.attribute("name", name);
		writer.attribute("class", "e_crumb");
		// The div is empty; the script locates it by its name and fills it.
		writer.end();
		
		String crumbJSON = getCrumbJSONArray(getCrumbs()).toString();
		// When no leave action is set, the config gets the quoted text 'null', not a JavaScript
		// null.
		leaveAction = StringUtils.isEmpty(leaveAction) ? "null" : leaveAction;
		String config = "{crumbs:"+crumbJSON+", leaveAction:'"+leaveAction+"'}";
		
		//启用脚本
		String script = "window.Crumb_"+name+"=new $.breadcrumb('"+name+"', "+config+");";
		if (this.isAjaxServiceRequest(cycle)){
			//include js
			this.includeScript(writer, JAVASCRIPT_PATH, true, false);
			//add script
			this.addScriptContent(writer, script);
		} else {
			// The init script is keyed by name plus "_init", so each breadcrumb name gets its own
			// entry.
			AbstractPage page = this.getPage();
			//add resource
			page.addResAfterBodyBegin(JAVASCRIPT_PATH, true, false);
			//add script
			page.addScriptAfterBodyBegin(name+"_init", "$(function(){\r\n"+script+"\r\n});");
		}
	}

	/**
	 * Accepts an IDataBus whose data is a JSON array, a List or an IDataset; any other type, null
	 * included, gives an empty array. Each element becomes one JSONObject.
	 */
	private JSONArray getCrumbJSONArray(Object crumbData) {
		JSONArray result = new JSONArray();

		Iterator<?> dataIter = null;  
		if (crumbData instanceof IDataBus){
			JSON data = ((IDataBus) crumbData).getData();
			if(data.isArray()) dataIter = ((JSONArray)data).iterator();
		}
		else if (crumbData instanceof List<?>) dataIter = ((List<?>)crumbData).iterator();
		else if (crumbData instanceof IDataset) dataIter = ((IDataset) crumbData).iterator();
		
		if(dataIter != null) {
			while(dataIter.hasNext()){
				Object obj = dataIter.next();
				result.add(JSONObject.fromObject(obj));
			}
		}
		return result;
	}

}
