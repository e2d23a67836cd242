/*
 * Renders one <button type="button"> inside the base class's wrapper markup. It has a name, an id,
 * an optional "parameters" attribute, an optional icon <i> and the body. A disabled button gets a
 * script call after the markup. Nothing is rendered during rewind, and a null name throws
 * ApplicationRuntimeException.
 */
package com.valvalio.web.view.component.base;

import com.valvalio.web.BaseFormComponent;
import com.valvalio.web.util.BaseUtil;
import com.valvalio.web.view.component.IComponentWraper;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import com.valvalio.common.config.CodeCfg;

public abstract class Button extends BaseFormComponent {

    public abstract String getValue();

    public abstract String getName();

    public abstract String getIco();

    public abstract Object getParameters();

    public abstract Object getKeys();

    public abstract boolean isDisabled();

    @Override
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {

        if (cycle.isRewinding())
            return;

        String name = getName();
        String ico = getIco();
        Object params = getParameters();
        Object keys = getKeys();

        if (name == null) {
            throw new ApplicationRuntimeException(CodeCfg.getProperty("Button.name-is-null"), this, null, null);
        }

        String parameters = null;
        // String parameters get a leading "&" if they lack one: "a=1" becomes "&a=1". An empty
        // string becomes "&", which is then written.
        if (params instanceof String) {
            parameters = params.toString();
            parameters = (parameters.startsWith("&") ? "" : "&") + parameters;
        } else {
            // Other types, including null, are built by BaseUtil.getParameters from params and
            // keys.
            parameters = BaseUtil.getParameters(params, keys);
        }

        renderBeginWrap(writer, cycle, IComponentWraper.COMPONENT_TYPE_BUTTON);

        String id = null;
        IBinding idBinding = getBinding("id");
        if (idBinding != null)
            id = idBinding.getString();
        // A missing or empty id binding falls back to the name.
        if (id == null || "".equals(id)) {
            id = name; //默认使用name作为ID
        }

        writer.begin("button");
        writer.attributeRaw("name", name);
        writer.attributeRaw("id", id);
        writer.attributeRaw("type", "button");

        if (parameters != null && !"".equals(parameters))
            writer.attributeRaw("parameters", parameters);
        // name and id are excluded so informal parameters cannot write them a second time.
        renderInformalParameters(writer, cycle, new String[] { "name", "id" });

        if (ico != null && !"".equals(ico)) {
            writer.begin("i");
            writer.attributeRaw("class", "e_ico-" + ico);
            writer.end("i");
        }

        renderBody(writer, cycle);
        renderBodyWrap(writer, cycle, IComponentWraper.COMPONENT_TYPE_BUTTON);

        writer.end("button");
        renderEndWrap(writer, cycle, IComponentWraper.COMPONENT_TYPE_BUTTON);

        // The script addresses the button by the same id written above, so both must stay the
        // same.
        if (isDisabled()) {
            addScriptContent(writer, "$.disabledButton(\"" + id + "\",true)");
        }

    }

}
