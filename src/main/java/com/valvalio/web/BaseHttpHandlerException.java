/*
 * Ajax handler whose Exception method passes the "message" parameter, defaulting to "handler
 * error", to Utility.error.
 */
package com.valvalio.web;

import com.valvalio.common.util.Utility;

/** 
 * 类功能 
 *
 * <p>Title: BaseHttpHandlerException</p> 
 * <p>Description: </p> 
 *
 */
public class BaseHttpHandlerException extends BaseHttpHandler {
	@Override
	public int getType() {
		return TYPE_AJAX;
	}

	public void Exception() throws Exception {
		String message = getParameter("message", "handler error");
		Utility.error(message);
	}
}
