/*
 * Content handler whose init builds a JavaScript snippet declaring releaseNumber, provinceCode and
 * the resource path variables, plus a subsys_cfg object literal built from SystemCfg. It then
 * serves that snippet as text/javascript with a Cache-Control max-age header.
 */
package com.valvalio.web;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.config.SystemCfg;

import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/** 
 * 类功能 
 *
 * <p>Title: BaseHttpHandlerJSVariable</p> 
 * <p>Description: </p> 
 *
 */
public class BaseHttpHandlerJSVariable extends BaseHttpHandler{
	public int getType() {
		return TYPE_CONTENT;
	}
	
	/**
	 * Null becomes the bare JavaScript null; any other value is wrapped in double quotes as given.
	 */
	private String getScriptValue(String value){
		if(value == null){
			return "null";
		}
		return "\""+value+"\"";
	}
	
	public void init() throws Exception{
		Map<String,String> subsys = SystemCfg.getSubsys();
		StringBuilder sb = new StringBuilder();
		sb.append("var releaseNumber="+getScriptValue(GlobalCfg.getReleaseNumber()));
		sb.append(",provinceCode="+getScriptValue(SystemCfg.provinceCode));
		sb.append(",webResourcePath="+getScriptValue(GlobalCfg.getWebResourcePath()));
		sb.append(",wadeWebResourcePath="+getScriptValue(SystemCfg.wadeWebResourcePath));
		sb.append(",wadeWebResourceVersion="+getScriptValue(SystemCfg.wadeWebResourceVersion)+";\r\n");
		sb.append("var subsys_cfg={");
		// Each map entry becomes "key":"value" and the entries are joined with commas, e.g.
		// {"a":"x","b":"y"}; a null or empty map leaves just {}.
		if (subsys != null && subsys.size()>0) {
			        ArrayList<String> buf = new ArrayList<String>();
				for (Map.Entry<String, String> entry : subsys.entrySet()) {
					buf.add("\""+entry.getKey()+"\":\""+entry.getValue()+"\"");
				}
				sb.append(StringUtils.join(buf.toArray(),","));
		}
		sb.append("};");		
		setContentType("text/javascript");
		setContent(sb.toString());
		getResponse().setHeader("Cache-Control", "max-age=648400");		
	}
}
