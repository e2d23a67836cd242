/*
 * Renders a date-range picker: an outer span holding a "from" half and a "to" half, each a
 * calendar button beside a text input, then a connector label and the hidden body, and finally
 * registers a script that binds the client-side widget to the outer span's id. On Ajax requests
 * the script file and the init call go straight to the writer; otherwise both are queued on the
 * page. On the rewind pass nothing is written, so the body is not rewound either.
 */
package com.valvalio.web.view.component.crossdate;

import com.valvalio.common.config.CodeCfg;
import com.valvalio.web.BaseComponent;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

/**
 * 起止时间组件
 * 
 */
public abstract class CrossDate extends BaseComponent {
    /**
     * 设置或读取名字
     * 类型: String
     * 是否必须:是
     * 默认值:无
     * 
     * @return
     */
    public abstract String getName();

    /**
     * 组件的渲染
     * 
     * @param writer
     * @param cycle
     */
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        if (cycle.isRewinding()) {
            return;
        }

        // 判断是不是ajax申请
        boolean isAjax = isAjaxServiceRequest(cycle);
        if (isAjax) {
            this.includeScript(writer, "component/crossdate/crossdate.js", true, false);
        } else {
            getPage().addResAfterBodyBegin("component/crossdate/crossdate.js", true, false);
        }

        String name = getName();

        // A name is required even though it is used only as the fallback id; the error text comes
        // from a configured message key.
        if (null == name) {
            throw new ApplicationRuntimeException(CodeCfg.getProperty("CrossDate.name-is-null"), this, null, null);
        }

        // A blank id binding counts as absent. For example, name "period" with no id gives id
        // "period", and the two halves become "period_span_begin" and "period_span_end".
        String id = null;
        IBinding idBinding = getBinding("id");
        if (idBinding != null && !Tapestry.isBlank(idBinding.getString())) {
            id = idBinding.getString();
        }

        if (null == id || "".equals(id)) {
            id = name;
        }

        writer.begin("span");
        writer.attributeRaw("id", id);
        writer.attributeRaw("class", "e_elapse");

        // 开始时间实例化
        writer.begin("span");
        writer.attributeRaw("class", "e_elapseFrom");

        writer.begin("span");
        writer.attributeRaw("class", "e_elements");
        writer.attributeRaw("id", id + "_span_begin");
        // The button passes its click on to the text input in the same span, so the picker opens
        // as if the input had been clicked, and then stops the event.
        writer.printRaw("\r\n<button type=\"button\" class=\"e_button-right\" onclick=\"javascript:$('input[type=text]',this.parentNode).trigger('click');$.event.fix(event).stop();return false;\"><i class=\"e_ico-date\"></i><span></span></button>");

        writer.begin("span");
        writer.attributeRaw("class", "e_input e_input-left");

        writer.begin("span");
        // beginEmpty is not pushed onto the writer's element stack, so the end("span") that
        // follows closes the inner span, not the input.
        writer.beginEmpty("input");
        writer.attributeRaw("type", "text");
        writer.end("span");

        writer.end(); //input-left end
        writer.end(); //elements end
        writer.end(); //elapseFrom end


        // 结束时间实例化
        writer.begin("span");
        writer.attributeRaw("class", "e_elapseTo");

        writer.begin("span");
        writer.attributeRaw("class", "e_elements");
        writer.attributeRaw("id", id + "_span_end");
        writer.printRaw("\r\n<button type=\"button\" class=\"e_button-right\" onclick=\"javascript:$('input[type=text]',this.parentNode).trigger('click');$.event.fix(event).stop();return false;\"><i class=\"e_ico-date\"></i><span></span></button>");

        writer.begin("span");
        writer.attributeRaw("class", "e_input e_input-left");

        writer.begin("span");
        writer.beginEmpty("input");
        writer.attributeRaw("type", "text");
        writer.end("span");

        writer.end(); //input-left
        writer.end(); //elements
        writer.end(); //elapseTo

        // The connector label text is read from configuration and written unescaped after both
        // halves.
        writer.printRaw("\t<span class=\"e_elapseConnector\">" + CodeCfg.getProperty("com.valvalio.web.view.component.crossdate.CrossDate.connector") + "</span>\r\n");

        // The body goes inside the outer span, in a hidden div whose id is built from the same
        // resolved id.
        this.renderBody(writer, cycle, id);

        writer.end("span");

        // 动态加载的脚本处理
        StringBuilder script = new StringBuilder();
        // The id is spliced into a global variable name and into a quoted string, so it must be
        // valid inside a JavaScript identifier and must contain no double quotes.
        script.append("window.CrossDate_" + id + "=$.CrossDate(\"" + id + "\");\n");
        if (isAjax) {
            this.addScriptContent(writer, script.toString());
        } else {
            getPage().addScriptBeforeBodyEnd(id + "_init", script.toString());
        }
    }

    /**
     * Takes the id as an argument rather than reading the component id, so the content div matches
     * the id resolved in renderComponent.
     */
    public void renderBody(IMarkupWriter writer, IRequestCycle cycle, String id) {

        //子内容
        writer.printRaw("\t<div id=\"" + id + "_content\" x-crossdate-ct=\"content\" style=\"display: none\">");
        super.renderBody(writer, cycle);
        writer.printRaw("\t</div>\r\n");

    }
}
