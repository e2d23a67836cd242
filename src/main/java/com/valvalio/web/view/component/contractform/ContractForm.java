package com.valvalio.web.view.component.contractform;

import com.valvalio.web.BaseFormComponent;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

/**
 * 合同面板
 * 
 */
public abstract class ContractForm extends BaseFormComponent {

    /**
     * 标题
     * <p/>
     * 设置或读取标题
     * 类型: String
     * 是否必须:是
     * 默认值:无
     * 
     * @return
     */
    public abstract String getTitle();

    /**
     * 是否展开
     * <p/>
     * 设置或读取是否展开标题
     * 类型: boolean
     * 是否必须:false
     * 默认值:false
     * 
     * @return
     */
    public abstract boolean isOpen();


    /**
     * While the request cycle is rewinding only the body is rewound, so the wrapper markup and the
     * init script are written only once, on the render pass.
     */
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        if (cycle.isRewinding()) {
            renderBody(writer, cycle);
            return;
        }

        // 判断是不是ajax申请
        boolean isAjax = isAjaxServiceRequest(cycle);

        // An ajax response has no page head to hook into, so the script is written inline; a full
        // page registers it once through the page instead.
        if (isAjax) {
            this.includeScript(writer, "component/contractform/contractform.js", true, false);
        } else {
            getPage().addResAfterBodyBegin("component/contractform/contractform.js", true, false);
        }

        // A non-blank "id" binding wins over the component id; an id starting with "$" is rejected
        // because it has no stable client-side name.
        String id = null;
        IBinding idBinding = getBinding("id");
        if (idBinding != null && !Tapestry.isBlank(idBinding.getString()))
            id = idBinding.getString();

        if (id == null || "".equals(id))
            id = getId();

        if (id == null || "".equals(id) || id.startsWith("$"))
            throw new ApplicationRuntimeException("ContractForm:component id is required");

        // 标题
        String title = getTitle();

        writer.begin("div");

        writer.attributeRaw("id", id);
        writer.attribute("title", title);
        writer.attributeRaw("x-contractform", id);
        writer.attributeRaw("open", isOpen() ? "true" : "false");


        this.renderInformalParameters(writer, cycle);

        // The id is concatenated into raw markup and script without escaping, so it must not
        // contain quotes or angle brackets; the title is escaped.
        writer.printRaw("\t<div id=\"" + id + "_contractform\" title=\"" + StringEscapeUtils.escapeHtml(title) + "\" x-contractform-ct=\"contractform\">\r\n");
        writer.printRaw("\t\t<div class=\"c_box\">\r\n");
        writer.printRaw("\t\t\t<div class=\"c_title\">\r\n");
        writer.printRaw("\t\t\t\t<div class=\"text\">" + StringEscapeUtils.escapeHtml(title) + "</div>\r\n");
        writer.printRaw("\t\t\t\t<div id=\"" + id + "_clickBtn\" class=\"op\"><a class=\"form_fold\" href=\"#nogo\"></a></div>\r\n");
        writer.printRaw("\t\t\t</div>\r\n");
        writer.printRaw("\t\t\t<div id=\"" + id + "_formPart\">\r\n");
        writer.printRaw("\t\t\t</div>\r\n");
        writer.printRaw("\t\t</div>\r\n");
        writer.printRaw("\t</div>\r\n");

        this.renderBody(writer, cycle);

        writer.end("div");


        // 动态加载的脚本处理
        StringBuilder script = new StringBuilder();
        // The client object is stored as window.<id>, so the id must also be a valid script
        // identifier, e.g. "form1" gives window.form1.
        script.append("window." + id + "=$.contractform(\"" + id + "\");\n");
        if (isAjax) {
            this.addScriptContent(writer, script.toString());
        } else {
            this.getPage().addScriptBeforeBodyEnd("ContractForm_" + id, script.toString());
        }
    }

    /**
     * The body is wrapped in a hidden container named from getId(), not the resolved id, so with
     * an "id" binding this name can differ from the outer div's id.
     */
    public void renderBody(IMarkupWriter writer, IRequestCycle cycle) {

        //子内容
        writer.printRaw("\t<div id=\"" + getId() + "_content\" x-contractform-ct=\"content\" style=\"display: none\">");
        super.renderBody(writer, cycle);
        writer.printRaw("\t</div>\r\n");


    }
}
