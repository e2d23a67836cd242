/*
 * Renders a numeric spinner: a text input with increment and decrement buttons, driven by a
 * per-field object window.Flip_<id> built with $.Flip from flip.js. renderComponent skips the
 * rewind pass, makes flip.js available, requires name and resolves id. It registers the script
 * from createScript before writing any markup. createButton writes the buttons, whose handlers
 * call clickAction and keyUpAction with "up" or "down". The input's change handlers call the same
 * object, so the object name built from id has to match in both markup and script.
 */
package com.valvalio.web.view.component.base;

import com.valvalio.common.config.CodeCfg;
import com.valvalio.web.BaseComponent;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

/**
 * 单步微调
 * 
 */
public abstract class Flip extends BaseComponent {
	/**
	 * 控件名称
	 * 
	 */
	public abstract String getName();

	/**
	 * Value
	 * 
	 */
	public abstract String getValue();

	/**
	 * Inserted unquoted into the script settings as degree, so it has to be a JavaScript literal.
	 */
	public abstract String getDegree();

	/**
	 * Written raw as the minsize attribute and, when not blank, unquoted as minData in the
	 * settings.
	 */
	public abstract String getMinsize();

	/**
	 * Written raw as the maxsize attribute and, when not blank, unquoted as maxData in the
	 * settings.
	 */
	public abstract String getMaxsize();

	/**
	 * Disables the input and both buttons, adds e_dis to the buttons and is passed to the script.
	 */
	public abstract boolean isDisabled();

	public abstract boolean isReadonly();

	/**
	 * When not blank, replaces the default e_input classes on the inner span.
	 */
	public abstract String getClassName();

	/**
	 * Passed to the settings as a quoted string under beforeAction; afterAction works the same
	 * way.
	 */
	public abstract String getBeforeAction();

	public abstract String getAfterAction();

	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
		if (cycle.isRewinding()) {
			return;
		}
		// 是否是Ajax请求
		boolean isAjax = isAjaxServiceRequest(cycle);
		// 加入外部资源
		if (isAjax) {
			// 在ajax请求中，需引入外部资源.否则，无法调用此controller
			includeScript(writer, "component/base/flip/flip.js", true, false);
		} else {
			// A full page render queues flip.js on the page, while Ajax responses include it
			// inline above.
			this.getPage().addResAfterBodyBegin("component/base/flip/flip.js", true, false);
		}
		// 获取属性
		String name = this.getName();
		// 必须字段
		if (name == null) {
			// name is required and is the id fallback.
			throw new ApplicationRuntimeException(CodeCfg.getProperty("Flip.name-is-null"), this, null, null);
		}
		// 外部绑定id
		IBinding idBinding = null;
		String id = null;
		// 获取id
		idBinding = this.getBinding("id");
		// A blank id binding is ignored in favour of name.
		if (idBinding != null && !Tapestry.isBlank(idBinding.getString())) {
			id = idBinding.getString();
		}
		if (id == null || "".equals(id)) {
			id = name;
		}

		// The script is produced before the markup. Ajax responses get it inline ahead of the
		// spinner, and full pages register it under the key Flip_<id>.
		if (isAjax) {
			addScriptContent(writer, createScript(id));
		} else {
			// 创建js
			this.getPage().addScriptAfterBodyBegin("Flip_" + id, createScript(id));
		}

		// 输入框
		writer.begin("span");
		writer.attributeRaw("class", "e_elements");

		// The add button gets flag up and the id flip_add_<id>. The delete button gets flag down
		// and the id flip_down_<id>.
		createButton(writer, "e_button-right", "e_ico-add", id, "up");
		createButton(writer, "e_button-center", "e_ico-delete", id, "down");

		// 内层两个span
		writer.begin("span");
		// A blank className falls back to "e_input e_input-left".
		writer.attributeRaw("class", StringUtils.isNotBlank(this.getClassName()) ? this.getClassName()
				: "e_input e_input-left");
		writer.begin("span");
		// input
		writer.begin("input");
		writer.attributeRaw("type", "text");
		writer.attributeRaw("name", name);
		writer.attributeRaw("id", id);
		// minsize and maxsize are written raw and filtered from informal parameters so they are
		// not written twice.
		writer.attributeRaw("minsize", this.getMinsize());
		writer.attributeRaw("maxsize", this.getMaxsize());
		if (StringUtils.isNotBlank(this.getValue())) {
			writer.attribute("value", this.getValue());
		}
		if (this.isDisabled()) {
			writer.attributeRaw("disabled", "true");
		}
		if (this.isReadonly()) {
			writer.attributeRaw("readOnly", "readOnly");
		}
		// onchange runs the numeric check. onpropertychange, used by older Internet Explorer, and
		// oninput both report every edit through valueChanged.
		writer.attributeRaw("onchange", "window.Flip_" + id + ".justIfNumeric()");
		writer.attributeRaw("onpropertychange", "window.Flip_" + id + ".valueChanged()");
		writer.attributeRaw("oninput", "window.Flip_" + id + ".valueChanged()");

		// 渲染非正式的参数 属于input类特有的html属性
		// name,id应用正式属性传递
		// 此次需要额外过虑name,type,id,minsize,maxsize
		renderInformalParameters(writer, cycle, new String[] { "name", "type", "id", "minsize", "maxsize" });

		writer.end();// input

		writer.end(); // span
		writer.end(); // span

		writer.end("span");// elements
	}

	/**
	 * 创建增减按钮
	 */
	private void createButton(IMarkupWriter writer, String btnClass, String iClass, String id, String flag) {
		String btnId = "";
		// Any flag other than "up" yields the down id. For example, flag "down" with id qty gives
		// flip_down_qty.
		if ("up".equals(flag)) {
			btnId = "flip_add_" + id;
		} else {
			btnId = "flip_down_" + id;
		}

		writer.begin("button");
		writer.attributeRaw("type", "button");
		writer.attributeRaw("id", btnId);
		if (this.isDisabled()) {
			writer.attributeRaw("disabled", "true");
		}
		// The flag tells the shared window.Flip_<id> object which direction was pressed.
		writer.attributeRaw("onclick", "window.Flip_" + id + ".clickAction('" + flag + "')");
		writer.attributeRaw("onkeyup", "window.Flip_" + id + ".keyUpAction('" + flag + "')");
		writer.attributeRaw("class", btnClass + (this.isDisabled() ? " e_dis" : ""));
		writer.begin("i");
		writer.attributeRaw("class", iClass);
		writer.end();// end i
		writer.begin("span");
		writer.end();// end span
		writer.end("button");
	}

	/**
	 * 创建script
	 */
	private String createScript(String id) {
		// For example, id qty with minsize 0 and maxsize 10, not disabled or read-only, gives
		// window.Flip_qty=$.Flip('qty',{isDisabled:"false",isReadOnly:"false",minData:0,maxData:10});
		// note that the two flags are emitted as strings.
		StringBuilder script = new StringBuilder();
		StringBuilder setting = new StringBuilder();
		setting.append("{");
		setting.append("isDisabled:\"" + this.isDisabled() + "\",");
		setting.append("isReadOnly:\"" + this.isReadonly() + "\"");
		if (StringUtils.isNotBlank(getMinsize())) {
			setting.append(",minData:" + getMinsize());
		}
		if (StringUtils.isNotBlank(getMaxsize())) {
			setting.append(",maxData:" + getMaxsize());
		}
		if (StringUtils.isNotBlank(this.getDegree())) {
			setting.append(",degree:" + getDegree());
		}
		if (StringUtils.isNotBlank(this.getBeforeAction())) {
			setting.append(",beforeAction:\"" + getBeforeAction() + "\"");
		}
		if (StringUtils.isNotBlank(this.getAfterAction())) {
			setting.append(",afterAction:\"" + getAfterAction() + "\"");
		}
		if (StringUtils.isNotBlank(this.getValue())) {
			// Only the initial value is passed through escapeJavaScript before being quoted.
			setting.append(",initValue:\"" + StringEscapeUtils.escapeJavaScript(this.getValue()) + "\"");
		}
		setting.append("}");
		script.append("window.Flip_" + id + "=$.Flip('" + id + "'," + setting.toString() + ");");
		return script.toString();
	}
}
