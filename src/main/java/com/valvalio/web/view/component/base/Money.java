/*
 * Renders a text input for money amounts plus a script function regCheck_<id> that cleans the
 * typed value. The function strips everything but digits, dot and minus, cuts decimals beyond the
 * scale, keeps a single dot and moves any minus to the front; onchange, onpropertychange and
 * oninput all call it with getScale(). When an enter action is bound, a second function calls it
 * when Enter is pressed.
 */
package com.valvalio.web.view.component.base;

import com.valvalio.web.BaseComponent;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

public abstract class Money extends BaseComponent
{
	public abstract String getValue();
	public abstract String getName();
	public abstract boolean isDisabled();
	public abstract String getEnterAction();
	
	/**
	 * 取小数点后保留的位数
	 * */
	public abstract int getScale();
	
	/**
	 * Body of regCheck_<id>; its final brace closes the header built in renderComponent. With
	 * scale 2, -12a.345 becomes -12.345, then is cut to -12.34; 1-2 becomes -12.
	 */
	private static final String script = "\t\tvar val = ele.value;"+
										"\t\tvar reg= /[^0-9.\\-]/g;"+
										"\t\tif(reg.test(val)){"+
										"\t\t\tval = val.replace(/[^0-9.\\-]/g, '');"+
										"\t\t}"+
										"\t\tif(val.indexOf('.')>=0 && val.length-val.indexOf('.')>scale+1){"+
										"\t\t\tval = val.substr(0, val.indexOf('.')+scale+1);"+
										"\t\t}"+
										"\t\tif(val.indexOf('.')!=val.lastIndexOf('.')){"+
										"\t\t\tval = val.substr(0, val.lastIndexOf('.'));"+
										"\t\t}"+
										"\t\tif(val.indexOf('-')!=-1 && val.lastIndexOf('-')!=0){"+
										"\t\t\tval = val.replace(/\\-/g, '');"+
										"\t\t\tval = '-' + val;"+
										"\t\t}"+
										"\t\tif(ele.value!=val){"+
										"\t\t\tele.value=val;"+
										"\t\t}"+
										"\t}";

	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle)
	{
		if (cycle.isRewinding()){
            return;
        }
		
		String name = this.getName();
		// A null name aborts rendering with an exception; an empty name is not rejected here.
		if (name == null)
        {
            throw new ApplicationRuntimeException(Tapestry.format("invalid-field-name", "Money"), this,
                    null, null);
        }
		String id = null;

        IBinding idBinding = this.getBinding("id");

        if (idBinding != null && !Tapestry.isBlank(idBinding.getString()))
        {
            id = idBinding.getString();
        }

        // Without a non-blank id binding the field name serves as the id, which also names both
        // script functions.
        if (id == null || "".equals(id))
        {
            id = name;
        }
		
		//插入脚本
		addScriptContent(writer, new StringBuilder("function regCheck_").append(id).append("(ele, scale){")
										.append(script)
										.toString());
		
		// The enter action is inserted as script source; the handler calls it with the input as
		// this, and only if $.isFunction says it is a function.
		if(StringUtils.isNotBlank(getEnterAction())){
			//设置enter监听
			addScriptContent(writer, new StringBuilder("function MONEY_ENTERACTION_").append(id).append("(e){")
											.append("if(e.keyCode==13){")
											.append("if($.isFunction(").append(getEnterAction()).append(")){")
												.append(getEnterAction()).append(".call(e.target);")
											.append("}")
										.append("}")
										.append("}")
										.toString());
		}
		
		//开始渲染input
		writer.beginEmpty("input");
		writer.attributeRaw("name", name);
		writer.attributeRaw("id", id);
		// The value is escaped by attribute, unlike the raw name and id.
		writer.attribute("value", this.getValue());
		if(this.isDisabled()){
			writer.attributeRaw("disabled", "disabled");
		}
		//增加输入校验事件
		writer.attributeRaw("onchange", "javascript:regCheck_" + id + "(this, " + this.getScale() + ")");
		writer.attributeRaw("onpropertychange", "javascript:regCheck_" + id + "(this, " + this.getScale() + ")");
		writer.attributeRaw("oninput", "javascript:regCheck_" + id + "(this, " + this.getScale() + ")");
		if(StringUtils.isNotBlank(getEnterAction())){
			writer.attributeRaw("onkeydown", "MONEY_ENTERACTION_" + id + "(event)");
		}
		// Informal parameters may not replace name, id or value.
		this.renderInformalParameters(writer, cycle, new String[]
		{ "name", "id", "value"});
	}
}
