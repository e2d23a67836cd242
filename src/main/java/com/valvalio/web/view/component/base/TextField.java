/*
 * Renders one input element for a form field and first makes sure the client-side textfield script
 * is on the page: inline in the writer output for Ajax requests, otherwise in the page's
 * after-body resources. The name binding is required and is also the fallback id. The disabled and
 * readonly flags decide which attribute is written and whether an Enter-key handler is attached,
 * and informal parameters come last.
 */
package com.valvalio.web.view.component.base;

import com.valvalio.common.config.CodeCfg;
import com.valvalio.web.BaseComponent;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

public abstract class TextField extends BaseComponent {

    /**
     * 获取文本框类型（text、hidden）
     * 
     * @return 文本框类型（text、hidden）
     */
    public abstract String getType();

    /**
     * 获取文本框的默认值
     * 
     * @return 文本框的默认值
     */
    public abstract String getValue();

    /**
     * 获取文本框名称
     * 
     * @return 文本框名称
     */
    public abstract String getName();

    /**
     * 获取回车按键处理方法
     * 
     * @return 获取回车按键处理方法
     */
    public abstract String getEnterAction();

    /**
     * 判断文本框是否禁用
     * 
     * @return 文本框是否禁用
     */
    public abstract boolean isDisabled();

    /**
     * 判断文本框是否只读
     * 
     * @return 文本框是否只读
     */
    public abstract boolean isReadonly();

    /**
     * 初始化模版（自动加载文本框脚本文件textfield.js）
     * 
     * @param writer
     *        模版书写对象
     * @param cycle
     *        服务请求对象
     */
    @Override
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        // During rewind nothing is written, neither the script nor the input.
        if (cycle.isRewinding())
            return;

        // 文本框脚本文件引用
        boolean isAjax = isAjaxServiceRequest(cycle);
        if (isAjax)
            this.includeScript(writer, "component/base/textfield/textfield.js", true, false);
        else
            this.getPage().addResAfterBodyBegin("component/base/textfield/textfield.js", true, false);

        // 文本框名称
        String name = this.getName();
        // Only null is rejected, with the CodeCfg text for key TextField.name-is-null; an empty
        // name still renders.
        if (name == null)
        {
            throw new ApplicationRuntimeException(CodeCfg.getProperty("TextField.name-is-null"), this, null, null);
        }
        String id = null;
        IBinding idBinding = getBinding("id");
        if (idBinding != null)
            id = idBinding.getString();
        // Without an id binding, or with a null or empty one, the id copies the name, e.g. name
        // custName gives id custName.
        if (id == null || "".equals(id))
            id = name;
        // input 标签设置
        writer.beginEmpty("input");
        // Only the exact value hidden yields a hidden input; a null, blank or any other type
        // renders as text.
        writer.attributeRaw("type", !Tapestry.isBlank(getType()) && "hidden".equals(getType()) ? "hidden" : "text");
        writer.attribute("name", name);
        writer.attribute("id", id);
        writer.attribute("value", getValue());
        boolean disabled = isDisabled();
        boolean readonly = isReadonly();
        // Disabled takes precedence, so a field that is both disabled and readonly carries only
        // the disabled attribute.
        if (disabled)
        {
            writer.attributeRaw("disabled", "true");
        } else
        {
            if (readonly)
            {
                writer.attributeRaw("readonly", "true");
            }
        }
        String enterAction = getEnterAction();
        // Editable fields get a keypress handler: on key code 13 it runs enterAction, if one is
        // set, before moving focus to the next required field, then stops the event and returns
        // false.
        if (!disabled && !readonly)
        {
            String script = "var e=$.event.fix(event);" + "if (e.which == 13) {";
            if (enterAction != null)
            {
                script += enterAction + ";";
            }
            script += "$.textfield.focusNextRequiredField(e);";
            script += "e.stop();" + "return false;}";
            writer.attributeRaw("onkeypress", script);
        }
        // These four were already written explicitly above, so they are excluded to keep an
        // informal parameter from adding a second copy.
        renderInformalParameters(writer, cycle, new String[]{
                "name", "value", "type", "id"
        });
    }
}
