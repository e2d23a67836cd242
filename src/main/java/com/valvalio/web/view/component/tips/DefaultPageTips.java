/*
 * Remembers which tip contents each staff member asked not to see again, keyed by staff id
 * followed by the MD5 hex digest of the content. hasShowContent checks for that key, and
 * action("noshow") records it. The map is static, so all instances share it, and this class never
 * removes entries.
 */
package com.valvalio.web.view.component.tips;

import com.valvalio.common.data.IData;
import com.valvalio.common.util.ITips;
import com.valvalio.common.util.MD5Util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultPageTips implements ITips {

	private static Map tipsInfos = new ConcurrentHashMap();

	@Override
	public boolean hasShowContent(IData a_param) {
		if (a_param != null) {
			String content = a_param.getString("content");
			String staffId = a_param.getString("staffId");
			String key = staffId + MD5Util.hexdigest(content);
			if (tipsInfos.get(key) != null) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean action(String a_actionType, IData a_param) {
		boolean result = false;
		// Null, empty and unrecognised action types all return false.
		if (a_actionType != null && !"".equals(a_actionType)) {
			if ("noshow".equals(a_actionType)) {
				String content = a_param.getString("content");
				String staffId = a_param.getString("staffId");
				String key = staffId + MD5Util.hexdigest(content);
				// Only the first "noshow" for a key stores its parameters, but every "noshow"
				// returns true.
				if (tipsInfos.get(key) == null) {
					tipsInfos.put(key, a_param);
				}
				result = true;
			} else if ("close".equals(a_actionType)) {
				result = true;
			}
		}
		return result;
	}

}
