/*
 * Fills ${…} placeholders in a template buffer with values from an IData. The placeholder offsets
 * and key names for each cache key are worked out once and reused on later calls. The cache is
 * keyed by the caller's key, not by the template text.
 */
package com.valvalio.web.view.component.dynamic;

import com.valvalio.common.data.IData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 模板数据渲染
 */
public class ModelRender {
	private static final Map<String, List<Integer>> indexsMap = new ConcurrentHashMap<String, List<Integer>>();
	private static final Map<String, List<String>> keysMap = new ConcurrentHashMap<String, List<String>>();
	
	private ModelRender(){
	}
	private static void initModel(String key,StringBuilder model) {
		if (indexsMap.get(key+"_indexs") != null
				&& keysMap.get(key+"_keys") != null) {
			return;
		}
		List<Integer> indexs = new ArrayList<Integer>();
		List<String> keys = new ArrayList<String>();

		int start = 0;
		int end = 0;
		while ((start = model.indexOf("${", end)) > -1) {
			indexs.add(start);
			// For "a${x}b": start is 1, end is the index of '}' (4) plus 1, so 5, and the key is
			// "x".
			indexs.add(end = model.indexOf("}", start) + 1);
			keys.add(model.substring(start + 2, end - 1).trim());
		}
		indexsMap.put(key+"_indexs", indexs);
		keysMap.put(key+"_keys", keys);
	}
	public static void renderModel(String key,StringBuilder model,IData idata){
		initModel(key, model);
		List<Integer> indexs = indexsMap.get(key+"_indexs");
		List<String> keys = keysMap.get(key+"_keys");
		// Offsets come in (start, end) pairs, so placeholder i/2 spans indexs[i-1] to indexs[i].
		// Going from last to first means each replacement leaves the offsets of earlier
		// placeholders unchanged.
		for(int i=indexs.size()-1;i>0;i-=2){
			String k = keys.get(i/2);
			String v = "";
			// "${name=title}" looks up "title" and, when a value is found, writes name="value"; an
			// empty value writes nothing.
			if(k.indexOf("=")>0)
			{
				String[] strs = k.split("=");
				v=strs[0];
				k=strs[1];
			}
			String value = "";
			if(idata!=null)
				value = idata.getString(k,"");
			// "ognl:foo" becomes "ognl:page.foo", while "ognl:page.foo" is left as it is.
			if(value.startsWith("ognl:") && value.startsWith("ognl:page.")==false)
				value=value.substring(0,5)+"page."+value.substring(5);
			if(keys.get(i/2).indexOf("=")>0 && !"".equals(value))
				value = v+"=\""+value+"\"";
			model.replace(indexs.get(i-1), indexs.get(i), value);
		}
	}
}
