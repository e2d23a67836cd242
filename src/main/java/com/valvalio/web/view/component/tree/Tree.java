/*
 * Tapestry form component that writes an empty container div plus the script that builds a
 * client-side tree through $.tree. Bound parameters are gathered into a JavaScript object literal.
 * The page, listener, componentId, clazz and method entries name where node data comes from, and
 * if all are empty no init call is emitted. Ajax renders put their scripts inline. Full-page
 * renders register a config script after body begin and an init script before body end.
 */
package com.valvalio.web.view.component.tree;

import com.valvalio.common.data.IData;
import com.valvalio.common.util.Utility;
import com.valvalio.web.BaseFormComponent;

import org.apache.tapestry.IActionListener;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

public abstract class Tree extends BaseFormComponent {

	/**
	 * 执行JAVA操作的页面
	 */
	public abstract String getPageName();

	/**
	 * 执行JAVA操作的方法名
	 */
	public abstract Object getListenerName();

	/**
	 * 执行JAVA操作的组件id
	 */
	public abstract String getComponentId();

	/**
	 * 执行JAVA操作的类
	 */
	public abstract String getClassName();

	/**
	 * 执行JAVA操作的方法名
	 */
	public abstract String getMethodName();

	/**
	 * 节点图标路径
	 */
	public abstract String getIconDir();

	/**
	 * 是否使用复选框
	 */
	public abstract boolean isShowCheckBox();

	/**
	 * 复选框的名称
	 */
	public abstract String getCheckBoxName();

	/**
	 * 复选框的类型，checkbox或radio
	 */
	public abstract String getCheckBoxType();

	/**
	 * 是否使用查询
	 */
	public abstract boolean isSearch();

	/**
	 * 是否图片显示为文件夹
	 */
	public abstract boolean isFolder();

	/**
	 * 是否使用异步加载
	 */
	public abstract boolean isAsync();

	/**
	 * 组件所用的参数值
	 */
	public abstract Object getParams();

	/**
	 * 勾选复选框后的处理事件
	 */
	public abstract String getCheckBoxAction();

	/**
	 * 单击文字的后的处理事件
	 */
	public abstract String getTextAction();

	/**
	 * 节点加载后的事件
	 */
	public abstract String getInitAfterAction();

	/**
	 * 展开节点后的事件
	 */
	public abstract String getExpandAfterAction();

	/**
	 * 路径展开的参数ID
	 */
	public abstract String getExpandPath();

	/**
	 * 是否初始化
	 */
	public abstract boolean isInit();

	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
		// Nothing is output during form rewind.
		if (cycle.isRewinding()){ return; }

		boolean isAjax = isAjaxServiceRequest(cycle);

		if (isAjax) {
			includeScript(writer, "component/tree/tree.js", true, false);
		} else {
			getPage().addResAfterBodyBegin("component/tree/tree.js", true, false);
		}

		String id = null;
		IBinding idBinding = getBinding("id");
		if (idBinding != null) {
			id = idBinding.getString();
		}
		// An explicit, non-empty "id" binding wins; otherwise the component id is used.
		if (id == null || "".equals(id)){ id = getId(); }
		String page = getPageName();
		String listener = null;
		String componentId = getComponentId();
		String clazz = getClassName();
		String method = getMethodName();
		boolean init = isInit();
		Object listenerName = getListenerName();
		// The listener may be bound as an IActionListener, which is reduced to its method name, or
		// as a plain String. Any other type leaves it null.
		if (listenerName != null) {
			if (listenerName instanceof IActionListener) {
				listener = getListenerMethodName((IActionListener) listenerName);
			} else if (listenerName instanceof String) {
				listener = (String) listenerName;
			}
		}
		// With no data source at all, init is forced off even when the init parameter is true.
		if (("".equals(listener) || listener == null) && ("".equals(componentId) || componentId == null) && ("".equals(clazz) || clazz == null) && ("".equals(method) || method == null)) {
			init = false;
		}
		String iconDir = getIconDir();
		boolean showCheckBox = isShowCheckBox();
		String checkBoxName = getCheckBoxName();
		String checkBoxType = getCheckBoxType();
		boolean search = isSearch();
		boolean folder = isFolder();
		boolean async = isAsync();
		String checkBoxAction = getCheckBoxAction();
		String textAction = getTextAction();
		String initAfterAction = getInitAfterAction();
		String expandAfterAction = getExpandAfterAction();
		String expandPath = getExpandPath();

		if (iconDir != null) {
			// The style block is written only when iconDir is non-null, so an empty iconDir still
			// produces relative icon URLs.
			writer.printRaw(TreeFactory.getStyleStr(iconDir));
		}

		writer.begin("div");
		// For id "deptTree", the container is "deptTree_ct" and the script object becomes the
		// global window.deptTree.
		writer.attribute("id", id + "_ct");
		// Informal parameters go onto the container div.
		renderInformalParameters(writer, cycle);
		writer.end("div");

		StringBuilder config = new StringBuilder();
		config.append("{");
		config.append("iconDir:\"" + (iconDir == null ? "" : iconDir) + "\"");
		config.append(",");
		config.append("isShowCheckBox:" + showCheckBox);
		config.append(",");
		// checkBoxName defaults to the tree id, and any checkBoxType other than "radio" becomes
		// "checkbox".
		config.append("checkBoxName:\"" + (checkBoxName != null && !"".equals(checkBoxName) ? checkBoxName : id) + "\"");
		config.append(",");
		config.append("checkBoxType:\"" + (checkBoxType != null && "radio".equals(checkBoxType) ? "radio" : "checkbox") + "\"");
		config.append(",");
		config.append("isSearch:" + search);
		config.append(",");
		config.append("isFolder:" + folder);
		config.append(",");
		config.append("isAsync:" + async);
		// The fixed entries above always come first, so each optional entry can start with a
		// comma. Empty or null optional values are left out.
		if (page != null && !"".equals(page)) {
			config.append(",");
			config.append("page:\"" + page + "\"");
		}
		if (listener != null && !"".equals(listener)) {
			config.append(",");
			config.append("listener:\"" + listener + "\"");
		}
		if (componentId != null && !"".equals(componentId)) {
			config.append(",");
			config.append("componentId:\"" + componentId + "\"");
		}
		if (clazz != null && !"".equals(clazz)) {
			config.append(",");
			config.append("clazz:\"" + clazz + "\"");
		}
		if (method != null && !"".equals(method)) {
			config.append(",");
			config.append("method:\"" + method + "\"");
		}
		if (expandPath != null && !"".equals(expandPath)) {
			config.append(",");
			config.append("expandPath:\"" + expandPath + "\"\n");
		}

		if (checkBoxAction != null && !"".equals(checkBoxAction)) {
			config.append(",");
			config.append("checkBoxAction:\"" + checkBoxAction + "\"\n");
		}
		if (textAction != null && !"".equals(textAction)) {
			config.append(",");
			config.append("textAction:\"" + textAction + "\"\n");
		}
		if (initAfterAction != null && !"".equals(initAfterAction)) {
			config.append(",");
			config.append("initAfterAction:\"" + initAfterAction + "\"\n");
		}
		if (expandAfterAction != null && !"".equals(expandAfterAction)) {
			config.append(",");
			config.append("expandAfterAction:\"" + expandAfterAction + "\"\n");
		}
		config.append("}");

		StringBuilder script = new StringBuilder();
		script.append("window." + id + "=$.tree(\"" + id + "\"," + config.toString() + ");\r\n");

		Object params = getParams();
		// params may be an IData or a URL-style query string parsed by Utility.getURLParams; other
		// types are ignored. The IData's string form is placed directly as $.each's object, so
		// each key/value becomes one setParam call.
		if (params != null) {
			IData paramData = null;
			if (params instanceof IData) {
				paramData = (IData) params;
			} else if (params instanceof String) {
				paramData = Utility.getURLParams((String) params);
			}
			if (paramData != null) {
				script.append("$.each(" + paramData.toString() + ",function(k,v){\n");
				script.append("window." + id + ".setParam(k,v);\n");
				script.append("});\n");
			}
		}

		if (isAjax) {
			StringBuilder init_script = new StringBuilder();
			init_script.append(script.toString());
			// On an Ajax re-render, the tree is emptied before init() runs again.
			if (init) {
				init_script.append("window." + id + ".empty(true);\r\n");
				init_script.append("window." + id + ".init();\r\n");
			}
			addScriptContent(writer, init_script.toString());
		} else {
			// The config runs right after body begin, so window.<id> and its params exist before
			// the ready handler calls init().
			getPage().addScriptAfterBodyBegin(id + "_config", script.toString());
			StringBuilder init_script = new StringBuilder();
			init_script.append("$(function(){\r\n");
			init_script.append("	 window." + id + ".init();\r\n");
			init_script.append("});\r\n");
			if (init) {
				getPage().addScriptBeforeBodyEnd(id + "_init", init_script.toString());
			}
		}
	}
}
