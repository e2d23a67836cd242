/*
 * Renders a date input with a calendar button that is always read-only, with different client
 * handlers from DateField and no disabled or read-only parameters. renderComponent skips the
 * rewind pass, reads the parameters, requires name, picks a default format from the time flag and
 * resolves id from the id binding or name. It then writes the markup and date attributes, and
 * binds $.datePickerClickEvent and $.datePickerKeyEvent to the input. It includes no script
 * resource itself, so those functions have to be loaded by the page.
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
 * 日期弹出框
 * 
 */
public abstract class DatePopup extends BaseComponent {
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
	 * 渲染
	 * 
	 * @see org.apache.tapestry.AbstractComponent#renderComponent(org.apache.tapestry.IMarkupWriter,
	 *      org.apache.tapestry.IRequestCycle)
	 * 
	 */
	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
		// Nothing is written during Tapestry's rewind pass, so this component contributes only on
		// the render pass.
		if (cycle.isRewinding()) {
			return;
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
			// name is required and doubles as the id when no usable id is bound.
			throw new ApplicationRuntimeException(CodeCfg.getProperty("DatePopup.name-is-null"), this, null, null);
		}

		// 默认yyyy-MM-dd<br>
		// y 年份 <br>
		// M 月份 <br>
		// d 天数 <br>
		// H 小时 <br>
		// m 分钟 <br>
		// s 秒
		if (format == null || "".equals(format)) {
			// This applies only when format is unbound or empty. For example, time=true gives
			// "yyyy-MM-dd HH:mm:ss", otherwise "yyyy-MM-dd".
			if (time) {
				format = "yyyy-MM-dd HH:mm:ss";
			} else {
				format = "yyyy-MM-dd";
			}
		}

		// 外部绑定id
		String id = null;
		// 获取id
		idBinding = this.getBinding("id");
		// An id binding that is null or blank falls back to name.
		if (idBinding != null && !Tapestry.isBlank(idBinding.getString())) {
			id = idBinding.getString();
		}
		if (id == null || "".equals(id)) {
			id = name;
		}

		// 输入框
		writer.begin("span");
		// The same span and button structure as DateField: the button triggers a click on the text
		// input in its parent span.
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
		writer.attribute("type", "text");
		writer.attribute("name", name);
		writer.attribute("id", id);
		writer.attribute("format", format);
		// The input is always read-only, which leaves setting the date to the picker script.
		// readonly is filtered from informal parameters below so it is not written twice.
		writer.attribute("readonly", "true");

		// Any limit, companion field name or desc turns on date verification, and that in turn
		// makes desc mandatory.
		boolean isverify = false;
		// 最小日期
		if (StringUtils.isNotEmpty(min)) {
			// 如果有format先转换min
			if (StringUtils.isNotEmpty(minFormat)) {
				try {
					// min is converted from minFormat only when minFormat is bound. Otherwise it
					// is written as given.
					min = Utility.decodeTimestamp(minFormat, min);
				} catch (Exception e) {
					throw new ApplicationRuntimeException(CodeCfg.getProperty("DatePopup.min-is-illegal"), this, null,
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
					throw new ApplicationRuntimeException(CodeCfg.getProperty("DatePopup.max-is-illegal"), this, null,
							null);
				}
			}
			writer.attribute("max", max);
			isverify = true;
		}
		// 大小日期映射名称
		if (StringUtils.isNotEmpty(minName)) {
			// The companion range field names also count toward verification, even with no min or
			// max.
			writer.attribute("minName", minName);
			isverify = true;
		}
		if (StringUtils.isNotEmpty(maxName)) {
			writer.attribute("maxName", maxName);
			isverify = true;
		}

		// The source formats are written only when bound, so the client can tell converted limits
		// from the main format.
		if (StringUtils.isNotEmpty(minFormat)) {
			writer.attribute("minFormat", minFormat);
		}
		if (StringUtils.isNotEmpty(maxFormat)) {
			writer.attribute("maxFormat", maxFormat);
		}

		// 描述
		if (StringUtils.isNotEmpty(desc)) {
			writer.attribute("desc", desc);
			isverify = true;
		}

		// 是否支持时间选择属性
		writer.attribute("time", time + "");
		// 是否做检验
		if (isverify) {
			// Checked after every step that can set isverify. For example, only minName set with
			// an empty desc throws DatePopup.desc-is-null.
			writer.attribute("datatype", "date");
			if (StringUtils.isEmpty(desc)) {
				throw new ApplicationRuntimeException(CodeCfg.getProperty("DatePopup.desc-is-null"), this, null, null);
			}
		}

		// 默认日期值
		if (value != null && !"".equals(value)) {
			// 转换日期到format
			try {
				// The default value is converted with the effective format. A conversion exception
				// becomes DatePopup.value-is-illegal.
				value = Utility.decodeTimestamp(format, value);
			} catch (Exception e) {
				throw new ApplicationRuntimeException(CodeCfg.getProperty("DatePopup.value-is-illegal"), this, null,
						null);
			}
			writer.attribute("value", value);
		}

		// 渲染非正式的参数 属于input类特有的html属性
		// name,id应用正式属性传递
		// 此次需要额外过虑name,id,datatype,readonly
		renderInformalParameters(writer, cycle, new String[] { "name", "id", "datatype", "readonly" });

		// end("span") closes back through the innermost span, then the e_input span and the outer
		// e_elements span are closed.
		writer.end("span");
		writer.end();
		writer.end();

		// 创建js
		StringBuilder script = new StringBuilder();

		// 绑定事件
		script.append("$(\"#" + id + "\").bind(\"click\",$.datePickerClickEvent);");
		// Only click and keydown are bound, and both target the input by its id selector.
		script.append("\n$(\"#" + id + "\").bind(\"keydown\",$.datePickerKeyEvent);");
		// 添加脚本
		if (isAjaxServiceRequest(cycle)) {
			// Ajax responses get the script inline. Full pages register it under the bare id as
			// the key, with no ready wrapper.
			this.addScriptContent(writer, script.toString());
		} else {
			this.getPage().addScriptBeforeBodyEnd(id, script.toString());
		}
	}

}
