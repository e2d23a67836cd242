/*
 * Writes one empty <input type="checkbox" class="e_checkbox"> with the name, plus id, value,
 * checked and disabled when set. It returns at once during rewind, so it never reads a submitted
 * value back. A null name throws ApplicationRuntimeException.
 */
package com.valvalio.web.view.component.base;

import com.valvalio.web.BaseComponent;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import com.valvalio.common.config.CodeCfg;

public abstract class Checkbox extends BaseComponent {
    public abstract String getName();

    public abstract String getValue();

    public abstract boolean isChecked();

    public abstract boolean isDisabled();

    @Override
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {

        if (cycle.isRewinding())
            return;

        String name = getName();
        if (name == null)
            throw new ApplicationRuntimeException(CodeCfg.getProperty("Checkbox.name-is-null"), this, null, null);

        String value = getValue();
        boolean checked = isChecked();
        boolean disabled = isDisabled();

        String id = null;
        IBinding idBinding = getBinding("id");
        if (idBinding != null)
            id = idBinding.getString();

        writer.beginEmpty("input");
        writer.attributeRaw("name", name);
        // The id attribute is left out when the binding is missing or empty, with no fallback to
        // the name.
        if (id != null && !"".equals(id))
            writer.attributeRaw("id", id);
        writer.attributeRaw("type", "checkbox");
        writer.attributeRaw("class", "e_checkbox");

        if (value != null && !"".equals(value))
            writer.attribute("value", value);
        if (checked)
            writer.attributeRaw("checked", "checked");
        if (disabled) {
            writer.attributeRaw("disabled", "disabled");
        }
        // Only name and checked are excluded. id, type, class, value and disabled can still be
        // written again by informal parameters.
        renderInformalParameters(writer, cycle, new String[] { "name", "checked" });
    }
}
