/*
 * Tapestry component that renders a tip box the user can dismiss, and also answers its own
 * callback requests. A normal render asks the shared ITips whether this user has suppressed the
 * content, writes the markup hidden if so, and registers a script that creates window.Tips_<id>. A
 * request with wade_renderType=1 goes to doAction instead, which returns only a boolean Ajax
 * result.
 */
package com.valvalio.web.view.component.tips;

import com.valvalio.common.config.CodeCfg;
import com.valvalio.common.data.IData;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.util.Utility;
import com.valvalio.web.BaseComponent;

import javax.servlet.http.HttpServletRequest;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

public abstract class Tips extends BaseComponent {

	/**
	 * 消息内容
	 */
	public abstract String getContent();

	/**
	 * 操作链接文本
	 */
	public abstract String getLinkVal();

	/**
	 * 显示操作链接
	 */
	public abstract boolean isShowLink();

	/**
	 * 显示关闭按钮
	 */
	public abstract boolean isShowClose();

	/**
	 * 自定义数据
	 */
	public abstract String getCustomData();

	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
		// During form rewind nothing may be written.
		if (cycle.isRewinding()) {
			return;
		}
		String type = cycle.getRequestContext().getRequest().getParameter("wade_renderType");
		// "1" marks a tips callback from the client, not a page render.
		if ("1".equals(type)) {
			doAction(writer, cycle);
			return;
		}
		boolean isAjax = isAjaxServiceRequest(cycle);
		if (isAjax) {
			includeScript(writer, "component/tips/tips.js", true, false);
		} else {
			getPage().addResAfterBodyBegin("component/tips/tips.js", true, false);
		}
		String id = getId();
		if (id == null || "".equals(id)){ Utility.error("Tips:component id is required"); }
		String linkVal = getLinkVal();
		// An unbound or empty link text falls back to the configured default text.
		if (linkVal == null || "".equals(linkVal)){ linkVal = CodeCfg.getProperty("com.valvalio.web.view.component.tips.Tips.linkval"); }
		String content = getContent();
		String customData = getCustomData();

		IData data = new DataMap();
		data.put("content", content);
		// These keys match the ones doAction builds, so hasShowContent here and a later "noshow"
		// compute the same staffId+digest key.
		data.put("staffId", getVisit().get("login_userId"));

		data.put("customData", customData);
		boolean hasShow = PageTipsCreatorFactory.getTips().hasShowContent(data);

		writer.begin("div");
		writer.attributeRaw("id", id);
		writer.attributeRaw("class", "c_tip");
		writer.attributeRaw("x_tips", id);
		// Content this user has suppressed is still rendered, but starts hidden.
		if (hasShow) {
			writer.attributeRaw("style", "display:none;");
		} else {
			writer.attributeRaw("style", "");
		}
		writer.attributeRaw("hasShow", "false");
		// id is excluded because it was already written above.
		renderInformalParameters(writer, cycle, new String[] { "id" });
		writer.printRaw("	<div x_tips_type=\"fn\" class=\"fn\">\n");
		writer.printRaw("		<a x_tips_fn=\"delete\" href=\"#nogo\" class=\"delete\"");
		if (!isShowLink()) {
			writer.printRaw(" style=\"display:none;\"");
		}
		writer.printRaw(">" + linkVal + "</a>\n");
		writer.printRaw("		<a x_tips_fn=\"close\" href=\"#nogo\" class=\"close\"");
		if (isShowClose()) {
			writer.printRaw(" style=\"\"");
		} else {
			writer.printRaw(" style=\"display:none;\"");
		}
		writer.printRaw("></a>\n");
		writer.printRaw("		<input x_tips_fn=\"custom\" type=\"hidden\" value=\"" + customData + "\"/>\n");
		writer.printRaw("	</div>\n");
		writer.printRaw("	<div x_tips_type=\"content\" class=\"content\">");
		// Content goes through printRaw, so any markup in it is rendered as HTML.
		writer.printRaw(content + "</div>\n");
		writer.end("div");

		StringBuilder script = new StringBuilder();
		script.append("window.Tips_" + id + "=$.tips(\"" + id + "\");\n");

		if (isAjax) {
			addScriptContent(writer, script.toString());
		} else {
			// Non-Ajax pages wrap the script in a jQuery ready handler, so it runs after the
			// markup and tips.js are present.
			getPage().addScriptBeforeBodyEnd("Tips_" + id, "$(function(){\r\n" + script.toString() + "\r\n});");
		}
	}

	/**
	 * Handles the callback request. It reads actionType, ct (the content) and cd (the custom
	 * data). "hasShow" is answered by hasShowContent, and any other type goes to action(); for
	 * example, "noshow" records the suppression so later renders of the same content for this user
	 * start hidden. The boolean is returned as {result: ...}, and setRenderContent(false) stops
	 * the normal markup.
	 */
	public void doAction(IMarkupWriter writer, IRequestCycle cycle) {
		HttpServletRequest request = cycle.getRequestContext().getRequest();
		String actionType = request.getParameter("actionType");
		IData data = new DataMap();
		data.put("content", request.getParameter("ct"));
		data.put("staffId", getVisit().get("login_userId"));
		data.put("customData", request.getParameter("cd"));
		boolean actionResult = false;
		if ("hasShow".equals(actionType)) {
			actionResult = PageTipsCreatorFactory.getTips().hasShowContent(data);
		} else {
			actionResult = PageTipsCreatorFactory.getTips().action(actionType, data);
		}
		IData result = new DataMap();
		result.put("result", actionResult);
		getContext().setAjax(result);
		setRenderContent(false);
	}
}
