/*
 * Renders a textarea inside an e_editor span and emits a CKEDITOR.replace call that turns it into
 * a rich-text editor. renderComponent skips the rewind pass, requires name, queues ckeditor.js on
 * the page and resolves id. It then writes the textarea with its default value. Only positive
 * sizes and non-empty settings are collected into a DataMap, whose string form becomes the second
 * argument of CKEDITOR.replace.
 */
package com.valvalio.web.view.component.base;

import com.valvalio.common.config.CodeCfg;
import com.valvalio.common.data.IData;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.web.BaseComponent;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

/**
 * 编辑器
 * 
 */
public abstract class Editor extends BaseComponent {
	/**
	 * 控件名称
	 * 
	 */
	public abstract String getName();

	/**
	 * 默认值
	 * 
	 */
	public abstract String getValue();

	/**
	 * 宽度
	 * 
	 */
	public abstract int getWidth();

	/**
	 * 高度
	 * 
	 */
	public abstract int getHeight();

	/**
	 * 工具条
	 * 
	 */
	public abstract String getToolbar();

	/**
	 * Skin
	 * 
	 */
	public abstract String getSkin();

	/**
	 * 语言
	 * 
	 */
	public abstract String getLang();

	/**
	 * 是否bbcode方式
	 * 
	 */
	public abstract boolean isBbcode();

	/**
	 * 渲染
	 * 
	 * @see org.apache.tapestry.AbstractComponent#renderComponent(org.apache.tapestry.IMarkupWriter,
	 *      org.apache.tapestry.IRequestCycle)
	 * 
	 */
	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
		// Nothing is rendered during the rewind pass.
		if (cycle.isRewinding()) {
			return;
		}
		// 获取属性
		String name = this.getName();

		// 必须字段
		if (name == null) {
			// name is mandatory and is the id fallback.
			throw new ApplicationRuntimeException(CodeCfg.getProperty("Editor.name-is-null"), this, null, null);
		}
		// The script is queued on the page for Ajax requests as well, with no inline include
		// branch.
		this.getPage().addResAfterBodyBegin("component/ckeditor/ckeditor.js", true, false);
		IBinding idBinding = null;

		// 外部绑定id
		String id = null;
		// 获取id
		idBinding = this.getBinding("id");
		if (idBinding != null && !Tapestry.isBlank(idBinding.getString())) {
			id = idBinding.getString();
		}
		// A blank or missing id binding falls back to name.
		if (id == null || "".equals(id)) {
			id = name;
		}

		// 输入框
		writer.printRaw("<span class=\"e_editor\">");

		writer.begin("textarea");

		writer.attributeRaw("id", id);
		writer.attributeRaw("name", name);
		writer.attributeRaw("cols", "80");
		writer.attributeRaw("rows", "10");
		// The __ckeditor marker is written raw. width and height are filtered from informal
		// parameters because they feed the editor config, not the textarea's HTML.
		writer.attributeRaw("__ckeditor", "true");
		// 渲染非正式的参数 属于该类特有的html属性
		// 此次需要额外过虑
		renderInformalParameters(writer, cycle, new String[] { "name", "id", "width", "height" });

		// 默认值
		String value = this.getValue();
		if (value != null && !"".equals(value)) {
			// print escapes the value, so any markup in it becomes plain textarea content.
			writer.print(value);
		}

		writer.end("textarea");
		writer.printRaw("</span>");
		// 配置信息
		int width = getWidth();
		int height = getHeight();
		String toolbar = this.getToolbar();
		String skin = this.getSkin();
		String lang = this.getLang();
		boolean isBbcode = this.isBbcode();
		IData config = new DataMap();

		// 宽度
		if (width > 0) {
			// A width of 0 or less leaves sizing to CKEditor. A positive width also pins the
			// resize range: for example, width 600 sets both min and max resize width to 600, so
			// the editor cannot be resized horizontally.
			config.put("width", width);
			config.put("resize_maxWidth", width);
			config.put("resize_minWidth", width);
		}
		// 高度
		if (height > 0) {
			// Height sets only a maximum resize height and no minimum.
			config.put("height", height);
			config.put("resize_maxHeight", height);
		}
		// 工具条
		if (toolbar != null && !"".equals(toolbar)) {
			config.put("toolbar", toolbar);
		}
		// Skin
		if (skin != null && !"".equals(skin)) {
			config.put("skin", skin);
		}
		// 语言
		if (lang != null && !"".equals(lang)) {
			config.put("lang", lang);
		}
		// BBCode
		if (isBbcode) {
			// bbcode is added as an extra plugin only when the flag is true.
			config.put("extraPlugins", "bbcode");
		}

		// 创建js
		StringBuilder scripts = new StringBuilder();
		scripts.append("CKEDITOR.replace(\"" + id + "\"");
		// With no settings the call is just CKEDITOR.replace("id"). Otherwise it relies on
		// DataMap.toString producing a JavaScript object literal.
		if (config.size() > 0) {
			scripts.append("," + config.toString());
		}
		scripts.append(");");
		// Added after the textarea has been written, so the element precedes the call in the
		// output.
		this.addScriptContent(writer, scripts.toString());
	}

}
