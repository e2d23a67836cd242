/*
 * Renders a text input for dates, wrapped in styled spans with a calendar button, writes its date
 * settings as attributes, and binds client-side handlers from datefield.js. renderComponent does
 * nothing while the cycle is rewinding. Otherwise it makes the script resource available, inline
 * for Ajax responses and queued on the page for full renders. It then reads most parameters into
 * locals, resolves id and format, and writes the markup before building the event-binding script.
 * A date value or limit that fails to convert under its format stops rendering with an
 * ApplicationRuntimeException whose message comes from CodeCfg.
 */
package com.valvalio.web.view.component.base;

import com.valvalio.common.config.CodeCfg;
import com.valvalio.common.util.Utility;
import com.valvalio.web.BaseComponent;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

/**
 * 日期控件
 * 
 */
public abstract class DateField extends BaseComponent {
	/**
	 * 控件名称
	 * 
	 */
	public abstract String getName();

	/**
	 * 日期格式<br>
	 * 注意：默认格式 yyyy-MM-dd<br>
	 * y 年份 <br>
	 * M 月份<br>
	 * d 天数<br>
	 * H 小时<br>
	 * m 分钟<br>
	 * s 秒
	 * 
	 */
	public abstract String getFormat();

	/**
	 * 日期值(日期型值的格式请与format一致)<br>
	 * 
	 */
	public abstract String getValue();

	/**
	 * 最小日期值<br>
	 * 
	 */
	public abstract String getMin();

	/**
	 * 最大日期值<br>
	 * 
	 */
	public abstract String getMax();

	/**
	 * 最小日期表单名称<br>
	 * 在日期区间内，该渲染对象为小日期
	 * 
	 */
	public abstract String getMinName();

	/**
	 * 最大日期表单名称<br>
	 * 在日期区间内，该渲染对象为大日期
	 * 
	 */
	public abstract String getMaxName();

	/**
	 * 最小日期表单格式<br>
	 * 若min格式与format格式存在差异，请赋值
	 * 
	 */
	public abstract String getMinFormat();

	/**
	 * 最大日期表单格式<br>
	 * 若max格式与format格式存在差异，请赋值
	 * 
	 */
	public abstract String getMaxFormat();

	/**
	 * 字段描述<br>
	 * 如出错后将展现。
	 * 
	 */
	public abstract String getDesc();

	/**
	 * 是否支持时间选择属性<br>
	 * 
	 */
	public abstract boolean getTime();

	/**
	 * 是否禁用<br>
	 * 
	 */
	public abstract boolean isDisabled();

	/**
	 * 是否只读<br>
	 * 
	 */
	public abstract boolean isReadOnly();

	/**
	 * 渲染
	 * 
	 * @see org.apache.tapestry.AbstractComponent#renderComponent(org.apache.tapestry.IMarkupWriter,
	 *      org.apache.tapestry.IRequestCycle)
	 * 
	 */
	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
		// Rewinding is Tapestry's form-submission replay pass, so this component writes no markup
		// or script while its form is rewound.
		if (cycle.isRewinding()) {
			return;
		}
		// 是否是Ajax请求
		boolean isAjax = isAjaxServiceRequest(cycle);
		// 加入外部资源
		if (isAjax) {
			// 在ajax请求中，需引入外部资源.否则，无法调用此controller
			includeScript(writer, "component/base/datefield/datefield.js", true, false);
		} else {
			// A full page render queues the resource on the page. An Ajax fragment gets it written
			// inline in the branch above instead.
			this.getPage().addResAfterBodyBegin("component/base/datefield/datefield.js", true, false);
		}
		IBinding idBinding = null;
		// 获取属性
		String name = this.getName();
		String format = this.getFormat();
		String value = this.getValue();
		String min = this.getMin();
		String max = this.getMax();
		String minName = this.getMinName();
		String maxName = this.getMaxName();
		String minFormat = this.getMinFormat();
		String maxFormat = this.getMaxFormat();
		String desc = this.getDesc();
		boolean time = this.getTime();
		// 必须字段
		if (name == null) {
			// name is the only parameter checked as mandatory here, and it also serves as the id
			// fallback below.
			throw new ApplicationRuntimeException(CodeCfg.getProperty("DateField.name-is-null"), this, null, null);
		}
		// 外部绑定id
		String id = null;
		// 获取id
		idBinding = this.getBinding("id");
		// A blank id binding is ignored. For example, an id bound to spaces with name startDate
		// yields the id startDate.
		if (idBinding != null && !Tapestry.isBlank(idBinding.getString())) {
			id = idBinding.getString();
		}
		if (id == null || "".equals(id)) {
			id = name;
		}

		// 默认yyyy-MM-dd<br>
		// y 年份 <br>
		// M 月份 <br>
		// d 天数 <br>
		// H 小时 <br>
		// m 分钟 <br>
		// s 秒
		if (format == null || "".equals(format)) {
			// The time flag is consulted only when no format is bound: true picks second
			// precision, false picks day precision. An explicit format wins even when time is set.
			if (time) {
				format = "yyyy-MM-dd HH:mm:ss";
			} else {
				format = "yyyy-MM-dd";
			}
		}
		// 输入框
		writer.begin("span");
		// The outer span holds the calendar button and the input. The button's inline handler
		// finds the text input within its parent and triggers a click on it, which reaches the
		// onInputClick handler bound below.
		writer.attributeRaw("class", "e_elements");
		// 控件
		writer
				.printRaw("\r\n<button type=\"button\" class=\"e_button-right\" onclick=\"javascript:$('input[type=text]',this.parentNode).trigger('click');$.event.fix(event).stop();return false;\"><i class=\"e_ico-date\"></i><span></span></button>");
		// 内层两个span
		writer.begin("span");
		writer.attributeRaw("class", "e_input e_input-left");
		writer.begin("span");
		// input
		writer.beginEmpty("input");
		// 日期对象
		writer.attributeRaw("type", "text");
		// name and id go through attribute, which escapes them, while fixed literal values use
		// attributeRaw.
		writer.attribute("name", name);
		writer.attribute("id", id);

		// Set when any of min, max, minName, maxName or desc is present. In that case the input is
		// marked datatype=date and desc becomes mandatory.
		boolean isverify = false;
		// 最小日期
		if (StringUtils.isNotEmpty(min)) {
			// 如果有format先转换min
			if (StringUtils.isNotEmpty(minFormat)) {
				try {
					// min is converted from minFormat before output, so the emitted min is what
					// Utility.decodeTimestamp returns for that pattern. Any exception becomes
					// DateField.min-is-illegal.
					min = Utility.decodeTimestamp(minFormat, min);
				} catch (Exception e) {
					throw new ApplicationRuntimeException(CodeCfg.getProperty("DateField.min-is-illegal"), this, null,
							null);
				}
			}
			writer.attribute("min", min);
			isverify = true;
		}
		// 最大日期
		if (StringUtils.isNotEmpty(max)) {
			// 如果有format先转换max
			if (StringUtils.isNotEmpty(maxFormat)) {
				try {
					max = Utility.decodeTimestamp(maxFormat, max);
				} catch (Exception e) {
					throw new ApplicationRuntimeException(CodeCfg.getProperty("DateField.max-is-illegal"), this, null,
							null);
				}
			}
			writer.attribute("max", max);
			isverify = true;
		}
		// 大小日期映射名称
		if (StringUtils.isNotEmpty(minName)) {
			// minName and maxName name companion fields that form a date range with this one. They
			// turn on verification even without min or max.
			writer.attribute("minName", minName);
			isverify = true;
		}
		if (StringUtils.isNotEmpty(maxName)) {
			writer.attribute("maxName", maxName);
			isverify = true;
		}

		// 描述
		if (StringUtils.isNotEmpty(desc)) {
			writer.attribute("desc", desc);
			isverify = true;
		}

		// 是否支持时间选择属性
		writer.attributeRaw("time", time + "");
		// 是否做检验
		if (isverify) {
			// This runs after every step that can set isverify. For example, a field with only
			// maxName set and no desc fails here instead of rendering.
			writer.attributeRaw("datatype", "date");
			if (StringUtils.isEmpty(desc)) {
				throw new ApplicationRuntimeException(CodeCfg.getProperty("DateField.desc-is-null"), this, null, null);
			}
		}

		// format is always written once rendering reaches here, using the default chosen above
		// when none was bound. minFormat and maxFormat appear only when bound.
		writer.attribute("format", format);
		// min的格式
		if (StringUtils.isNotEmpty(minFormat)) {
			writer.attribute("minFormat", minFormat);
		}
		// max的格式
		if (StringUtils.isNotEmpty(maxFormat)) {
			writer.attribute("maxFormat", maxFormat);
		}
		// 是否禁用
		if (isDisabled()) {
			writer.attributeRaw("disabled", "disabled");
		}
		// 只读
		if (isReadOnly()) {
			writer.attributeRaw("readonly", "readonly");
		}

		// 默认日期值
		if (value != null && !"".equals(value)) {
			// 转换日期到format
			try {
				// The value is converted with the effective format, so a value the conversion
				// rejects stops rendering with DateField.value-is-illegal. An empty value writes
				// no value attribute.
				value = Utility.decodeTimestamp(format, value);
			} catch (Exception e) {
				throw new ApplicationRuntimeException(CodeCfg.getProperty("DateField.value-is-illegal"), this, null,
						null);
			}
			writer.attribute("value", value);
		}

		// 渲染非正式的参数 属于input类特有的html属性
		// name,id应用正式属性传递
		// 此次需要额外过虑name,id,datatype
		renderInformalParameters(writer, cycle, new String[] { "name", "id", "datatype" });

		// end("span") closes back through the innermost span, then the two plain end() calls close
		// the e_input span and the outer e_elements span.
		writer.end("span");
		writer.end();
		writer.end();

		// 创建js
		StringBuilder script = new StringBuilder();

		// 绑定事件
		script.append("$(\"#" + id + "\").bind(\"click\",$.datefield.events.onInputClick);");
		// Each handler is bound through an id selector, so the id has to be unique on the page and
		// usable inside a jQuery selector.
		script.append("\r\n$(\"#" + id + "\").bind(\"keydown\",$.datefield.events.onInputKeyDown);");
		script.append("\r\n$(\"#" + id + "\").bind(\"change\",$.datefield.events.onInputChange);");
		script.append("\r\n$(\"#" + id + "\").bind(\"blur\",$.datefield.events.onInputBlur);");
		script.append("\n");
		// 添加脚本
		if (isAjax) {
			// Ajax fragments call $.datefield.init() inline themselves. Full pages instead wrap
			// the bindings in a jQuery ready callback registered under the key id + "_init".
			script.append("$.datefield.init();\n");
			this.addScriptContent(writer, script.toString());
		} else {
			this.getPage().addScriptBeforeBodyEnd(id + "_init", "$(function(){\r\n" + script.toString() + "});");
		}
	}
}
