/*
 * Renders a panel container div whose size and openAll, closeAll and showScroll flags become
 * attributes, with the body inside it. It then emits script that creates window.Panel_<id> through
 * $.panel and attaches a switchAction hook. On Ajax requests panel.js and this script are written
 * inline; otherwise both are registered on the page, with the script wrapped in a jQuery ready
 * handler.
 */
package com.valvalio.web.view.component.panel;

import com.valvalio.common.util.Utility;
import com.valvalio.web.BaseFormComponent;

import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

public abstract class Panel extends BaseFormComponent {

	public abstract String getName(); // 组件名称。

	public abstract String getClassName(); // 类样式

	public abstract String getSwitchAction(); // 面板切换前事件（Boolean ptitle title） 当点击面板变化时运行此脚本。

	public abstract String getWidth();

	public abstract String getHeight();

	public abstract boolean isOpenAll();
	
	public abstract boolean isCloseAll();
	
	public abstract boolean isShowScroll();

	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
		if (cycle.isRewinding()) {
			return;
		}
		// global script
		boolean isAjax = isAjaxServiceRequest(cycle);
		if (isAjax) {
			this.includeScript(writer, "component/panel/panel.js", true, false);
		} else {
			this.getPage().addResAfterBodyBegin("component/panel/panel.js", true, false);
		}

		// 把所有属性取出来。
		String name = this.getName();
		String className = this.getClassName();
		String switchAction = this.getSwitchAction();
		String width = this.getWidth();
		String height = this.getHeight();

		// 参数检验
		if(name==null) {
			// A missing name is reported through Utility.error; name is also the last fallback for
			// the id below.
			Utility.error("Panel:component name is required");
		}
		
		// ID
		String id = null;
		IBinding idBinding = this.getBinding("id");
		if (idBinding != null) {
			id = idBinding.getString();
		}
		if (id == null || "".equals(id)) {
			id = this.getId();
		}
		if (id == null || "".equals(id) || id.startsWith("$")) {
			id = name;
		}

		// A bare number becomes pixels, e.g. width "300" gives "300px"; a value with a unit such
		// as "50%" is kept, and a missing one defaults to "100%". Height follows the same rule.
		if (width != null) {
			if (width.matches("[\\d]+")) {
				width += "px";
			}
		} else {
			width = "100%";
		}
		if (height != null) {
			if (height.matches("[\\d]+")) {
				height += "px";
			}
		} else {
			height = "100%";
		}
		writer.begin("div");
		writer.attributeRaw("id", id);
		writer.attributeRaw("name",name);
		writer.attribute("style", "width:"+width+";height:"+height+";");
		writer.attributeRaw("openAll", this.isOpenAll()+"");
		writer.attributeRaw("closeAll",this.isCloseAll()+"");
		writer.attributeRaw("showScroll",this.isShowScroll()+"");
		writer.attributeRaw("x_panel",id);
		if (className != null && !"".equals(className)) {
			writer.attributeRaw("class", className);
		}
		// An id informal parameter is excluded because the resolved id is already written above.
		this.renderInformalParameters(writer, cycle, new String[] { "id" });
		this.renderBody(writer, cycle);
		writer.end("div");

		StringBuilder script = new StringBuilder();
		script.append("window.Panel_" + id + "=$.panel(\"" + id + "\");\n");
		script.append("window.Panel_" + id + ".switchAction=function(ptitle,title){\n");
		// The hook returns the trimmed expression with a semicolon added if absent, e.g.
		// "check(ptitle,title)" becomes "return check(ptitle,title);"; with no action it returns
		// true.
		if (switchAction != null && !"".equals(switchAction)) {
			switchAction = switchAction.trim();
			script.append("\treturn " + switchAction + (switchAction.endsWith(";") ? "" : ";") + "\n");
		} else {
			script.append("\treturn true;\n");
		}
		script.append("};\n");
		if (isAjax) {
			this.addScriptContent(writer, script.toString());
		} else {
			// Registered under the key Panel_<id> and run on document ready.
			this.getPage().addScriptBeforeBodyEnd("Panel_" + id, "$(function(){\r\n" + script.toString() + "\r\n});");
		}
	}

	@Override
	public void renderBody(IMarkupWriter writer, IRequestCycle cycle) {
		super.renderBody(writer, cycle);
	}

	@Override
	protected void cleanupAfterRender(IRequestCycle cycle) {
		super.cleanupAfterRender(cycle);
	}
}
