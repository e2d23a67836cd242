/*
 * Renders an anchor whose href does nothing. The anchor carries a "parameters" attribute and an
 * "active" flag, and any click handler it has runs only while the link is active. Type "a", the
 * default, shows an optional icon plus the value text. Type "image" shows an image span. Any other
 * type returns before writing anything. Parameters are either a string prefixed with "&" or are
 * built by BaseUtil from params and keys.
 */
package com.valvalio.web.view.component.base;

import com.valvalio.web.BaseComponent;
import com.valvalio.web.util.BaseUtil;

import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

/**
 * 重定向组件
 */
public abstract class Redirect extends BaseComponent {

    private static final String REDIRECT_TYPE_HREF = "a";

    private static final String REDIRECT_TYPE_IMAGE = "image";

    public abstract String getValue();

    public abstract String getType();

    public abstract String getIco();

    public abstract Object getParameters();

    public abstract Object getKeys();

    public abstract String getTitle();

    public abstract String getImgsrc();

    public abstract String getOnclick();

    public abstract int getCols();

    public abstract boolean isDisabled();

    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        if (cycle.isRewinding()) {
            return;
        }

        String value = getValue();

        String type = getType();

        String ico = getIco();
        String imgsrc = getImgsrc();

        Object params = getParameters();

        Object keys = getKeys();

        String onclick = getOnclick();

        String title = getTitle();

        int cols = getCols();

        boolean disabled = isDisabled();

        String css = null;

        // The class binding is read by hand so a disabled link can append "e_dis" to it. For the
        // same reason, "class" is excluded from the informal parameters below.
        IBinding cls = getBinding("class");

        if (cls != null) {
            String classStr = cls.getString();
            if (!"".equals(classStr)) {
                css = classStr;
            }
        }

        // The type is matched case-insensitively, so "IMAGE" is treated as "image".
        type = (type == null ? REDIRECT_TYPE_HREF : type.toLowerCase());

        String parameters = null;

        if (params instanceof String) {
            parameters = params.toString();
            // "id=5" becomes "&id=5", and "&id=5" is left unchanged.
            parameters = (parameters.startsWith("&") ? "" : "&") + parameters;
        }
        else {
            parameters = BaseUtil.getParameters(params, keys);
        }

        // An unknown type still pays for building the parameters, but no markup is written.
        if (!REDIRECT_TYPE_HREF.equals(type) && !REDIRECT_TYPE_IMAGE.equals(type)) {
            return;
        }

        writer.begin(REDIRECT_TYPE_HREF);

        writer.attributeRaw("href", "javascript:void(0)");
        writer.attribute("parameters", parameters);
        // Without a title, the value doubles as the tooltip.
        writer.attribute("title", title == null ? value : title);

        if (disabled) {
            if (css != null) {
                writer.attributeRaw("class", css + " e_dis");
            }
            else {
                writer.attributeRaw("class", "e_dis");
            }
        }
        else {
            if (css != null) {
                writer.attributeRaw("class", css);
            }
        }

        // This attribute is the value the onclick guard compares against "false".
        writer.attribute("active", !disabled);

        if (onclick != null) {
            // A disabled link swallows the click by returning false. The guard is only attached
            // when an onclick is given.
            writer.attributeRaw("onclick", "if($(this).attr('active')=='false'){return false;}else{" + onclick + "}");
        }

        renderInformalParameters(writer, cycle, new String[] { "class" });

        // The body is rendered first inside the anchor, ahead of the image or text.
        renderBody(writer, cycle);

        if (REDIRECT_TYPE_IMAGE.equals(type)) {

            // A null imgsrc becomes an empty src attribute.
            writer.printRaw("<span class=\"e_pic\"><img src=\"" + (imgsrc == null ? "" : imgsrc) + "\" /></span>");
        }
        else {
            if (ico != null && !"".equals(ico)) {
                // For example, ico "save" writes <i class="e_ico-save"></i>.
                writer.printRaw("<i " + "class=\"e_ico-" + ico + "\"" + "></i>");
            }

            writer.printRaw("<span>");

            if (value != null) {
                // The value goes through getPartStr with cols and is written raw, without
                // escaping.
                writer.printRaw(BaseUtil.getPartStr(value, cols));
            }

            writer.printRaw("</span>");
        }

        writer.end();

    }
}
