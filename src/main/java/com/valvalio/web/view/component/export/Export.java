/*
 * Renders an export control and wires it to a client-side object created with $.Export. It first
 * makes export.js available and registers a script that stores that object as window.Export_<id>.
 * It then writes a hidden "exporting" label, a main button carrying the export settings as
 * attributes, and an attached second button. Both buttons' onclick call showExportConfig with the
 * service name, the configured location and a query string built from params, model, config, posX
 * and posY. During an AJAX request the script file and init script are written into the response;
 * otherwise they are handed to the page.
 */
package com.valvalio.web.view.component.export;

import com.valvalio.common.config.CodeCfg;
import com.valvalio.common.config.GlobalCfg;
import com.valvalio.web.BaseComponent;
import com.valvalio.web.util.BaseUtil;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

public abstract class Export extends BaseComponent
{
    public abstract String getName();

    public abstract Object getParams();

    public abstract String getServiceName();

    public abstract String getFtpSite();

    public abstract String getAfterAction();

    public abstract String getBeforeAction();

    public abstract String getAction();

    public abstract String getModel();

    public abstract String getConfig();

    public abstract String getPosX();

    public abstract String getPosY();

    public abstract String getFileType();

    public abstract String getFileName();

    public abstract String getFilePath();

    public abstract String getCond();

    @Override
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle)
    {
        if (cycle.isRewinding())// 如果是表单回发数据，不需要进行渲染
        {
            return;
        }
        // This one check decides for both the script file and the init script whether they go
        // inline into the writer or to the page.
        boolean isAjax = isAjaxServiceRequest(cycle);
        if (isAjax)
        {
            this.includeScript(writer, "component/export/export.js", true, false);
        }
        else
        {
            this.getPage().addResAfterBodyBegin("component/export/export.js", true, false);
        }
        String name = getName();
        // With no name, the component id is used with every "$" replaced by "_", e.g. "$Export_0"
        // becomes "_Export_0".
        if (StringUtils.isBlank(name))
        {
            name = getId();
            if (name != null && name.indexOf("$") != -1)
            {
                name = name.replaceAll("\\$", "_");
            }
        }
        String id = null;
        // An explicit "id" binding wins; null or empty falls back to name. With name "exp1" and no
        // id binding, the ids are "exportingexp1", "exportButtonexp1", "exportConfigexp1" and the
        // global is window.Export_exp1.
        IBinding idBinding = this.getBinding("id");
        if (idBinding != null)
        {
            id = idBinding.getString();
        }
        if (id == null || "".equals(id))
        {
            id = name;
        }
        StringBuilder script = new StringBuilder();
        script.append("window.Export_" + id + "=$.Export('" + id + "');");
        if (isAjax)
        {
            addScriptContent(writer, script.toString());
        }
        else
        {
            getPage().addScriptAfterBodyBegin("Export_" + id, script.toString());
        }
        // The label span starts hidden with display:none, and its text comes from CodeCfg.
        writer.begin("span");
        writer.attribute("id", "exporting" + id);
        writer.attribute("class", "e_label l_ml e_label-left");
        writer.attribute("style", "display:none");
        writer.begin("span");
        writer.print(CodeCfg.getProperty("com.valvalio.web.view.component.export.Export.toexprot"));
        writer.end();
        writer.end();
        writer.begin("button");
        writer.attribute("id", "exportButton" + id);
        writer.attribute("type", "button");
        // imMode and timerMode default to "false" when GlobalCfg has no value.
        writer.attribute("imMode", GlobalCfg.getProperty("im.mode", "false"));
        writer.attribute("timerMode", GlobalCfg.getProperty("timer.mode", "false"));
        writer.attribute("partId", this.getCond());// 添加页面条件区域字段
        writer.attribute("beforeAction", this.getBeforeAction());
        writer.attribute("afterAction", this.getAfterAction());
        writer.attribute("action", this.getAction());
        // Informal parameters are rendered except type and id, which are written explicitly on
        // this button.
        this.renderInformalParameters(writer, cycle, new String[]
            {"type", "id"});

        if (StringUtils.isNotBlank(getFileName()))
        {
            writer.attribute("fileName", getFileName());
        }
        if (StringUtils.isNotBlank(getFileType()))
        {
            writer.attribute("fileType", getFileType());
        }
        writer.attribute("ftpSite", this.getFtpSite());
        writer.attribute("filePath", this.getFilePath());
        // A String param is used as-is, and any other object goes through BaseUtil.getParameters.
        // Each non-blank model, config, posX or posY is then appended as "&key=value". For
        // example, params "a=1" with model "m" gives "a=1&model=m"; with null params and model "m"
        // the result is "&model=m".
        String params = "";
        if (getParams() != null)
        {
            if (getParams() instanceof String)
            {
                params = String.valueOf(getParams());
            }
            else
            {
                params = BaseUtil.getParameters(getParams());
            }
        }
        if (StringUtils.isNotBlank(getModel()))
        {
            params = params + "&model=" + getModel();
        }
        if (StringUtils.isNotBlank(getConfig()))
        {
            params = params + "&config=" + getConfig();
        }
        if (StringUtils.isNotBlank(getPosX()))
        {
            params = params + "&posX=" + getPosX();
        }
        if (StringUtils.isNotBlank(getPosY()))
        {
            params = params + "&posY=" + getPosY();
        }
        // The arguments are the service name, GlobalCfg "import.export.location" (default
        // "impExp") and the params string, each in single quotes.
        writer.attribute("onclick", "window.Export_" + id + ".showExportConfig('" + getServiceName() + "','"
                + GlobalCfg.getProperty("import.export.location", "impExp") + "','" + params + "');");
        writer.attribute("class", "l_ml e_button-left");
        writer.begin("i");
        writer.attribute("class", "e_ico-export");
        writer.end();
        writer.begin("span");
        writer.print(CodeCfg.getProperty("com.valvalio.web.view.component.export.Export.exprot"));
        writer.end();
        writer.end();
        // The attached button gets the same onclick and informal parameters but no icon or label,
        // so both buttons open the same dialog.
        writer.begin("button");
        writer.attribute("id", "exportConfig" + id);
        writer.attribute("type", "button");
        writer.attribute("onclick", "window.Export_" + id + ".showExportConfig('" + getServiceName() + "','"
                + GlobalCfg.getProperty("import.export.location", "impExp") + "','" + params + "');");
        this.renderInformalParameters(writer, cycle, new String[]
            {"type", "id"});
        writer.attribute("class", "e_button-attach");
        writer.end();
    }
}
