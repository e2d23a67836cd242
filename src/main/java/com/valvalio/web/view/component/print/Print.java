/*
 * Renders a print button and the script behind it. It first checks that a template code and a
 * version are available, either as parameters or inside the url, and then loads print.js. It
 * creates window.Print_<id> via $.print with code, version and beforeAction, and optionally passes
 * params and template params to it. The button's onclick calls printHTML, printPage or printDoc
 * depending on printType and url. Ajax requests get the library and script inline; other requests
 * register them on the page.
 */
package com.valvalio.web.view.component.print;

import com.valvalio.web.BaseComponent;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

public abstract class Print extends BaseComponent {

    public abstract String getName(); // 组件名

    /**
     * 打印的URL，可通过 template_code 和 version 参数带上模版代码和版本号
     */
    public abstract String getUrl();

    public abstract String getSubsys();

    public abstract String getPageName();

    public abstract String getListenerName();

    public abstract String getPrintType(); // 打印类型（HTML 按页面打印，其他按文档打印）

    public abstract String getParams(); // 后台参数

    public abstract String getBeforeAction(); // 打印前动作

    public abstract String getTemplateParams(); // 模版参数

    public abstract String getTitle();

    /**
     * 模版业务代码，未配置时从url的template_code参数中取
     */
    public abstract String getCode();

    /**
     * 模版版本号，未配置时从url的version参数中取
     */
    public abstract String getVersion();

    @Override
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        if (cycle.isRewinding()) {
            return;
        }

        // Code may come from the code parameter or from the url; the url test only looks for the
        // substring template_code anywhere in it.
        if (StringUtils.isBlank(this.getCode())
                && (this.getUrl() == null || this.getUrl().indexOf("template_code") == -1)) {
            throw new ApplicationRuntimeException(
                    "Param code or version @Print must be exist", this, null,
                    null);
        }

        // Same rule for version, with the same exception message as the code check.
        if (StringUtils.isBlank(this.getVersion())
                && (this.getUrl() == null || this.getUrl().indexOf("version") == -1)) {
            throw new ApplicationRuntimeException(
                    "Param code or version @Print must be exist", this, null,
                    null);
        }
        boolean isAjax = this.isAjaxServiceRequest(cycle);
        if (isAjax) {
            this.includeScript(writer, "component/print/print.js", true, false);
        } else {
            this.getPage().addResAfterBodyBegin("component/print/print.js", true, false); // 非ajax加在body开始处
        }
        // A blank name falls back to the component id, and the id falls back to name when there is
        // no non-blank id binding.
        String name = this.getName(); // 组件名
        if (Tapestry.isBlank(name)) {
            name = this.getId();
        }

        String id = null;
        IBinding idBinding = this.getBinding("id");
        if (idBinding != null && !Tapestry.isBlank(idBinding.getString())) {
            id = idBinding.getString();
        }
        if (id == null || "".equals(id)) {
            id = name;
        }

        // Explicit parameters win over url values, e.g. with no code parameter and url
        // "print?template_code=T1&version=2", code is "T1" and version is "2".
        String code = StringUtils.isNotBlank(this.getCode()) ? this.getCode()
                : this.getDataFromUrl(this.getUrl(), "template_code");
        String version = StringUtils.isNotBlank(this.getVersion()) ? this
                .getVersion() : this.getDataFromUrl(this.getUrl(), "version");
        StringBuilder script = new StringBuilder();
        // A null beforeAction is concatenated as the text null.
        script.append("window.Print_" + id + "=$.print('" + id + "','"
                + code + "','" + version + "','"
                + this.getBeforeAction() + "');");
        if (StringUtils.isNotBlank(this.getParams())) {
            script.append("window.Print_" + id + ".updateParams('"
                    + this.getParams() + "');");
        }

        if (StringUtils.isNotBlank(this.getTemplateParams())) {
            script.append("window.Print_" + id + ".addTemplateParams('"
                    + this.getTemplateParams() + "');");
        }
        if (isAjax) {
            this.addScriptContent(writer, script.toString());
        } else {
            this.getPage().addScriptAfterBodyBegin("Print_" + id,
                    script.toString());
        }

        writer.begin("button");
        writer.attribute("id", id);
        writer.attribute("name", name);
        writer.attribute("type", "button");
        // Arguments are built as JavaScript string literals: url, page and listener default to ''
        // when blank, and subsys defaults to undefined.
        String urlStr = StringUtils.isNotBlank(this.getUrl()) ? "'"
                + this.getUrl() + "'" : "''";
        String subSysStr = StringUtils.isNotBlank(this.getSubsys()) ? "'"
                + this.getSubsys() + "'" : "undefined";

        String pageStr = StringUtils.isNotBlank(this.getPageName()) ? "'"
                + this.getPageName() + "'" : "''";
        String listenerStr = StringUtils.isNotBlank(this.getListenerName()) ? "'"
                + this.getListenerName() + "'" : "''";

        // printType HTML with a url calls printHTML(url,''), and HTML without a url calls
        // printPage(subsys,page,listener,''). Any other type, including null, calls
        // printDoc(url,'').
        if ("HTML".equals(this.getPrintType())) {
            if (StringUtils.isNotBlank(this.getUrl())) {
                // 只按业务url打印
                writer.attribute("onclick", "window.Print_" + id
                        + ".printHTML(" + urlStr + ",'')");
            } else {
                writer.attribute("onclick", "window.Print_" + id
                        + ".printPage(" + subSysStr + "," + pageStr + ","
                        + listenerStr + ",'')");
            }
        } else {
            writer.attribute("onclick", "window.Print_" + id
                    + ".printDoc(" + urlStr + ",'')");
        }

        // These attributes are already written, so informal parameters cannot override them.
        this.renderInformalParameters(writer, cycle, new String[]{"onclick",
                "id", "name", "type"});
        writer.begin("i");
        writer.attribute("class", "e_ico-print");
        writer.end("i");
        writer.begin("span");
        // The title is printed raw; when it is blank, the localized label for the print key is
        // used.
        writer.printRaw(StringUtils.isNotBlank(this.getTitle()) ? this
                .getTitle() : this
                .getLabel("com.valvalio.web.view.component.print.Print.print"));
        // Closes the span; the following end closes the button.
        writer.end();

        writer.end();
    }

    /**
     * Splits the url on key=, takes the text after the first match and cuts it at the next &;
     * returns "" when the key is absent. For key version and url "a?version=2&x=1" the split gives
     * ["a?", "2&x=1"], so the result is "2". The url must not be null.
     */
    private String getDataFromUrl(String url, String key) {
        String retValue = "";
        String[] urlDatas = url.split(key + "=");

        if (urlDatas.length >= 2) {
            String valueData = urlDatas[1];
            String[] values = valueData.split("&");
            retValue = values[0];
        }
        return retValue;

    }
}
