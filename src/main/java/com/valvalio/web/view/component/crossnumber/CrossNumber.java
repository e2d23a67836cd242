/*
 * Renders a numeric range input with two halves, flagged "_begin" and "_end", each holding
 * increment and decrement buttons and a text field, plus a connector label. The halves are wired
 * to a client-side object stored as window.CrossNumber_<id>. renderComponent resolves the id,
 * emits the init script, then builds each half through createForm, which calls createButton twice;
 * the generated onclick, onkeyup and onchange handlers all call that global object and pass the
 * half's flag. minsize and maxsize serve both as the fields' initial values and as limits in the
 * script settings. The rewind pass writes nothing.
 */
package com.valvalio.web.view.component.crossnumber;

import com.valvalio.common.config.CodeCfg;
import com.valvalio.web.BaseComponent;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

public abstract class CrossNumber extends BaseComponent {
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
     * 设置或读取容许的小数位
     * 类型: String
     * 是否必须:false
     * 默认值:
     * 
     * @return
     */
    public abstract String getDegree();

    /**
     * 设置或读取最小数值
     * 类型: String
     * 是否必须:false
     * 默认值:
     * 
     * @return
     */
    public abstract String getMinsize();

    /**
     * 设置或读取最大数值
     * 类型: String
     * 是否必须:false
     * 默认值:
     * 
     * @return
     */
    public abstract String getMaxsize();

    /**
     * 设置是否可用
     * 
     * @return
     */
    public abstract boolean isDisabled();

    /**
     * 设置是否只读
     * 
     * @return
     */
    public abstract boolean isReadonly();

    /**
     * 设置css样式
     * 
     * @return
     */
    public abstract String getClassName();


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
            this.includeScript(writer, "component/crossnumber/crossnumber.js", true, false);
        } else {
            getPage().addResAfterBodyBegin("component/crossnumber/crossnumber.js", true, false);
        }

        String name = getName();

        // The name feeds the input names, so it is required; a missing or blank id binding falls
        // back to it.
        if (null == name) {
            throw new ApplicationRuntimeException(CodeCfg.getProperty("CrossNumber.name-is-null"), this, null, null);
        }

        String id = null;
        IBinding idBinding = getBinding("id");
        if (idBinding != null && !Tapestry.isBlank(idBinding.getString())) {
            id = idBinding.getString();
        }

        if (null == id || "".equals(id)) {
            id = name;
        }

        // The init script is added before any markup is written; it depends only on the id and the
        // bound parameters.
        if (isAjax) {
            this.addScriptContent(writer, this.createScript(id));
        } else {
            getPage().addScriptBeforeBodyEnd(id + "_init", this.createScript(id));
        }

        writer.begin("span");
        writer.attributeRaw("class", "e_elapse");

        //起始值
        this.createForm(writer, cycle, "e_elapseFrom", id, name, "_begin");

        //结束值
        this.createForm(writer, cycle, "e_elapseTo", id, name, "_end");

        // The connector label reuses the date range component's configuration key, so both range
        // components show the same text.
        writer.printRaw("\t<span class=\"e_elapseConnector\">" + CodeCfg.getProperty("com.valvalio.web.view.component.crossdate.CrossDate.connector") + "</span>\r\n");

        writer.end("span");

    }

    /**
     * formFlag selects the half: "_begin" takes minsize as its initial value, and any other flag
     * takes maxsize. With name "amount" and id "amt", the begin field gets name "amount_begin" and
     * id "amt_begin".
     */
    private void createForm(IMarkupWriter writer, IRequestCycle cycle, String formClass, String id, String name, String formFlag) {
        String initValue = "";
        if ("_begin".equals(formFlag)) {
            initValue = getMinsize();
        } else {
            initValue = getMaxsize();
        }

        // 形成元素部分
        writer.begin("span");
        writer.attributeRaw("class", formClass);

        writer.begin("span");
        writer.attributeRaw("class", "e_elements");

        // 加减按钮
        writer.begin("span");
        writer.attributeRaw("class", "e_flip");
        this.createButton(writer, "e_flipAdd", id, "add", formFlag);
        this.createButton(writer, "e_flipReduce", id, "reduce", formFlag);
        writer.end(); //flip end

        // 数值框
        writer.begin("span");
        // A non-blank className replaces the default classes entirely rather than adding to them.
        writer.attributeRaw("class", StringUtils.isNotBlank(getClassName()) ? getClassName() : "e_input e_input-left");

        writer.begin("span");

        writer.begin("input");
        writer.attributeRaw("type", "text");
        writer.attributeRaw("name", name + formFlag);
        writer.attributeRaw("id", id + formFlag);

        if (null != initValue && "" != initValue) {
            writer.attribute("value", initValue); // 初始值
        }

        if (isReadonly()) {
            writer.attributeRaw("readOnly", "readOnly");
        }

        // Checking on change is handed to the global object, which is told which half changed.
        writer.attributeRaw("onchange", "window.CrossNumber_" + id + ".justIfNumeric('" + formFlag + "')");

        // Informal parameters are written after the fixed attributes, with name, type and id
        // passed as the names to skip.
        this.renderInformalParameters(writer, cycle, new String[]{"name", "type", "id"});  //平行参数

        writer.end(); //input end

        writer.end(); //span end

        writer.end(); //input-left end

        writer.end(); //e_elements end

        writer.end(); //formClass end
    }

    /**
     * 创建按钮
     * 
     * @param writer
     * @param btnClass
     * @param id
     * @param flag
     * @param formFlag
     */
    private void createButton(IMarkupWriter writer, String btnClass, String id, String flag, String formFlag) {
        // Button ids combine direction, id and half, for example "flip_up_amt_begin" and
        // "flip_down_amt_end".
        String btnId = "";
        if ("add".equals(flag)) {
            btnId = "flip_up_" + id + formFlag;
        } else {
            btnId = "flip_down_" + id + formFlag;
        }

        writer.begin("button");
        writer.attributeRaw("type", "button");
        writer.attributeRaw("id", btnId);

        // The disabled state is marked in two ways: the disabled attribute and the extra e_dis
        // class.
        if (this.isDisabled())
            writer.attributeRaw("disabled", "true");

        writer.attributeRaw("onclick", "window.CrossNumber_" + id + ".clickAction('" + flag + "','" + formFlag + "')");
        writer.attributeRaw("onkeyup", "window.CrossNumber_" + id + ".keyUpAction('" + flag + "','" + formFlag + "')");
        writer.attributeRaw("class", btnClass + (this.isDisabled() ? " e_dis" : ""));

        writer.end("button");
    }

    /**
     * 创建脚本数据
     * 
     * @param id
     * @return
     */
    private String createScript(String id) {
        // Builds the init call with a literal settings object. The booleans and limits are quoted
        // as strings, while degree is inserted unquoted as raw script. For example, disabled
        // false, readonly false, minsize "0", a blank maxsize and degree "2" give
        // {isDisabled:"false",isReadOnly:"false",minData:"0",degree:2}.
        StringBuilder script = new StringBuilder();

        StringBuilder setting = new StringBuilder();
        setting.append("{");

        setting.append("isDisabled:\"" + this.isDisabled() + "\",");
        setting.append("isReadOnly:\"" + this.isReadonly() + "\"");

        if (StringUtils.isNotBlank(this.getMinsize()))
            setting.append(",minData:\"" + this.getMinsize() + "\"");

        if (StringUtils.isNotBlank(this.getMaxsize()))
            setting.append(",maxData:\"" + this.getMaxsize() + "\"");

        if (StringUtils.isNotBlank(this.getDegree())) {
            setting.append(",degree:" + this.getDegree());
        }
        setting.append("}");

        // The id becomes part of a global variable name and of a single-quoted string, so it must
        // be valid in a JavaScript identifier and contain no single quotes.
        script.append("window.CrossNumber_" + id + "=$.CrossNumber('" + id + "'," + setting.toString() + ");");

        return script.toString();
    }
}
