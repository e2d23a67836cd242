/*
 * Renders an input of type password for a required field name. The id comes from an "id" binding,
 * falling back to the name. The value is written unless it is exactly the empty string, and
 * disabled is added when set. Informal parameters follow, minus those already written.
 */
package com.valvalio.web.view.component.base;

import com.valvalio.web.BaseComponent;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import com.valvalio.common.config.CodeCfg;

/**
 * 类Password.java的实现描述：口令
 */
public abstract class Password extends BaseComponent {

    abstract public String getValue();

    abstract public String getName();

    abstract public boolean isDisabled();

    @Override
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        if (cycle.isRewinding()) {
            return;
        }

        String name = getName();

        // Only a null name throws, so an empty name is still rendered.
        if (name == null) {
            throw new ApplicationRuntimeException(CodeCfg.getProperty("Password.name-is-null"), this, null, null);
        }

        String id = null;

        IBinding idBinding = getBinding("id");
        if (idBinding != null) {
            id = idBinding.getString();
        }

        // An unbound or empty id falls back to the name, so name "pwd" gives id "pwd".
        if (id == null || "".equals(id)) {
            id = name;
        }

        writer.beginEmpty("input");

        writer.attribute("name", name);
        writer.attribute("id", id);

        // Only the exact empty string is skipped, so value="" is never emitted.
        if (!"".equals(getValue())) {
            writer.attribute("value", getValue());
        }

        writer.attributeRaw("type", "password");

        if (isDisabled()) {
            writer.attributeRaw("disabled", "true");
        }

        // Excluding these names stops informal parameters from writing name, id, value, type or
        // disabled a second time.
        renderInformalParameters(writer, cycle, new String[] { "name", "id", "value", "type", "disabled" });

    }
}
