/*
 * Renders a textarea for a required name, with its id taken from an "id" binding or falling back
 * to the name. At most one of disabled or readonly is written. The value becomes the element's
 * content, escaped unless raw output is requested.
 */
package com.valvalio.web.view.component.base;

import com.valvalio.web.BaseComponent;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import com.valvalio.common.config.CodeCfg;

/**
 * 类TextArea.java的实现描述：多行文本输入框
 */
public abstract class TextArea extends BaseComponent {

    abstract public String getValue();

    abstract public String getName();

    abstract public boolean isDisabled();

    abstract public boolean isReadonly();

    abstract public boolean isRaw();

    @Override
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        if (cycle.isRewinding()) {
            return;
        }

        String name = getName();

        if (name == null) {
            // Only a null name throws, so an empty name is still rendered.
            throw new ApplicationRuntimeException(CodeCfg.getProperty("TextArea.name-is-null"), this, null, null);
        }

        String id = null;

        IBinding idBinding = getBinding("id");
        if (idBinding != null) {
            id = idBinding.getString();
        }

        // An unbound or empty id falls back to the name, so name "memo" gives id "memo".
        if (id == null || "".equals(id)) {
            id = name;
        }

        writer.begin("textarea");

        writer.attribute("name", name);
        writer.attribute("id", id);

        // When both flags are true, only disabled is written.
        if (isDisabled()) {
            writer.attributeRaw("disabled", "true");
        }
        else if (isReadonly()) {
            writer.attributeRaw("readonly", "true");
        }

        // Only name and id are excluded from the informal parameters.
        renderInformalParameters(writer, cycle, new String[] { "name", "id" });

        // With raw set, the value is written verbatim, so any markup in it becomes page markup.
        // Otherwise print escapes it.
        if (isRaw()) {
            writer.printRaw(getValue());
        }
        else {
            writer.print(getValue());
        }

        writer.end("textarea");
    }
}
