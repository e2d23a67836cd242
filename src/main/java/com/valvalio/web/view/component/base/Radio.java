/*
 * Renders a single radio input with class "e_radio" for a required name. The id, value, checked
 * and disabled attributes are written only when present or true.
 */
package com.valvalio.web.view.component.base;

import com.valvalio.web.BaseComponent;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import com.valvalio.common.config.CodeCfg;

public abstract class Radio extends BaseComponent {

    public abstract String getName();

    public abstract String getValue();

    public abstract boolean isDisabled();

    public abstract boolean isChecked();

    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {

        if (cycle.isRewinding()) {
            return;
        }

        String name = getName();

        // A null name throws, but an empty name is rendered.
        if (name == null) {
            throw new ApplicationRuntimeException(CodeCfg.getProperty("Radio.name-is-null"), this, null, null);
        }

        String value = getValue();
        boolean checked = isChecked();
        boolean disabled = isDisabled();

        // There is no fallback to the name here, so an unbound or empty id leaves the id attribute
        // out entirely.
        String id = null;

        IBinding idBinding = getBinding("id");
        if (idBinding != null) {
            id = idBinding.getString();
        }

        writer.beginEmpty("input");

        writer.attribute("name", name);
        if (id != null && !"".equals(id)) {
            writer.attribute("id", id);
        }
        writer.attribute("type", "radio");
        writer.attribute("class", "e_radio");
        // A null or empty value is omitted instead of being written as an empty attribute.
        if (value != null && !"".equals(value)) {
            writer.attribute("value", value);
        }
        if (checked) {
            writer.attribute("checked", "checked");
        }

        if (disabled) {
            writer.attribute("disabled", "disabled");
        }

        // Only name, checked and id are excluded from the informal parameters.
        renderInformalParameters(writer, cycle, new String[] { "name", "checked", "id" });
    }
}
