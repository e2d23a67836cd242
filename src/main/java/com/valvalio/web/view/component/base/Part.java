/*
 * Renders a page region that can be targeted for partial re-rendering. Its id comes from an "id"
 * binding, or from the component id, and must not be empty or start with "$". The "partids"
 * request parameter selects one of three modes. Mode 1 wraps the body in the configured element
 * carrying the id and component path, mode 2 writes the body with no wrapper, and mode 3 wraps it
 * in a "__part_<id>" tag. The id check and mode choice run on every pass, but output happens only
 * when the cycle is not rewinding.
 */
package com.valvalio.web.view.component.base;

import com.valvalio.web.BaseComponent;
import com.valvalio.web.BaseContext;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IPage;
import org.apache.tapestry.IRequestCycle;

/**
 * 类Part.java的实现描述：用于展示部分
 */
public abstract class Part extends BaseComponent {

    public abstract String getElement();

    @Override
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {

        String id = null;

        // An explicit id binding wins over the component's own id.
        IBinding idBinding = getBinding("id");
        if (idBinding != null) {
            id = idBinding.getString();
        }

        if (id == null || "".equals(id)) {
            id = getId();
        }

        // This check throws on rewind as well as on render.
        if (id == null || "".equals(id) || id.startsWith("$")) {
            throw new ApplicationRuntimeException("Part:component id is required");
        }

        else {
            BaseContext ctx = getContext();
            int renderTag = 1;
            // 1：非嵌套渲染 2：嵌套但非最内嵌套渲染 3：最内嵌套

            // find the partids and define render style
            String partids = ctx.getParameter("partids");

            if (partids != null && !"".equals(partids)) {
                // This is a plain substring test on the raw parameter. For example, id "list"
                // matches "main.list", and also matches "mylist2".
                if (partids.indexOf(id) > -1) {
                    renderTag = 2;
                }
                // Each comma-separated entry is a dotted path, and only entries with a dot are
                // checked. The last segment is compared with getId(), not with the resolved id.
                // For "main.list" and component id "list", the mode becomes 3 unless the container
                // is a page, and the loop stops at that first match.
                String[] parts = partids.split(",");
                for (String partId : parts) {
                    String[] ids = partId.split("\\.");
                    if (ids.length > 1) {
                        if (ids[ids.length - 1].equals(getId())) {
                            if (!(getContainer() instanceof IPage)) {
                                renderTag = 3;
                            }
                            break;
                        }
                    }
                }
            }

            if (!cycle.isRewinding()) {
                if (renderTag == 1) {
                    writer.begin(getElement());
                    writer.attribute("id", id);
                    writer.attributeRaw("_comp_path", getComponentPath());
                    // The id is excluded because it was already written above.
                    renderInformalParameters(writer, cycle, new String[] { "id" });
                }
                else if (renderTag == 3) {
                    writer.begin("__part_" + id);
                }

                // In mode 2 the body is written with no surrounding tag.
                renderBody(writer, cycle);

                if (renderTag == 1) {
                    writer.end();
                }
                else if (renderTag == 3) {
                    writer.end();
                }
            }
        }
    }

}
