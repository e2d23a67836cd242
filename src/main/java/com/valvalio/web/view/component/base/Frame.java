/*
 * Renders a frame or iframe element for a form, then emits a script that fills in its real src.
 * The tag is written with src about:blank and with page, listener, params and subsys attributes
 * where they are not blank. The script reads the params attribute back from the element,
 * URL-encodes each value, and passes subsystem, page, listener and the encoded query to
 * $.redirect.buildUrl to set src. Subclasses add attributes through writerFrameAttributes, which
 * runs after the fixed attributes and before the optional ones.
 */
package com.valvalio.web.view.component.base;

import com.valvalio.web.BaseFormComponent;

import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

public abstract class Frame extends BaseFormComponent
{
    public abstract String getType();

    public abstract String getPageName();

    public abstract String getListenerName();

    public abstract String getParams();
    
    public abstract String getSubsys();

    @Override
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle)
    {
        // Nothing is written during a rewind, so the frame only appears on the render pass.
        if (cycle.isRewinding())
        {
            return;
        }
        String page = getPageName();
        String listener = getListenerName();
        String params = getParams();
        String subsys = getSubsys();
        String type = getType();

        String id = null;

        IBinding idBinding = getBinding("id");
        if (idBinding != null && !Tapestry.isBlank(idBinding.getString()))
        {
            id = idBinding.getString();
        }
        else
        {

            id = this.getId();
        }
        // Each $ in the id becomes F-, e.g. an id a$b renders as aF-b, and that same id is put
        // into the '#'+id selector of the script below.
        id = id.replaceAll("\\$", "F-");
        // Any type other than exactly frame, including null, falls back to iframe.
        type = "frame".equals(type) ? "frame" : "iframe";
        IBinding idBind = getBinding("id");
        if (idBind != null && !Tapestry.isBlank(idBind.getString()))
        {
            id = idBind.getString().replaceAll("\\$", "F-");
        }
        // An iframe gets an open tag and a matching end tag; a frame is written as an empty
        // element with no body.
        if("iframe".equals(type.toLowerCase()))
        {
            writer.begin(type);
        }
        else
        {
            writer.beginEmpty(type);
        }
        writer.attributeRaw("id", id);
        writer.attributeRaw("name", id);
        writer.attributeRaw("src", "about:blank");
        writer.attributeRaw("frameborder", "no");
        writerFrameAttributes(writer);
        if (!Tapestry.isBlank(page))
        {
            writer.attributeRaw("page", page);
        }
        if (!Tapestry.isBlank(listener))
        {
            writer.attributeRaw("listener", listener);
        }
        if (!Tapestry.isBlank(params))
        {
            writer.attributeRaw("params", params);
        }
        if (!Tapestry.isBlank(subsys))
        {
            writer.attributeRaw("subsys", subsys);
        }
        // These run after the attributes are written, so attributes keep the raw values; in the
        // script a blank value becomes the literal null and others are single-quoted, e.g. page
        // Home becomes 'Home'.
        subsys = Tapestry.isBlank(subsys) ? "null" : "'" + subsys + "'";
        page = Tapestry.isBlank(page) ? "null" : "'" + page + "'";
        listener = Tapestry.isBlank(listener) ? "null" : "'" + listener + "'";
        // Informal parameters may not replace id, name or src, which the script relies on.
        renderInformalParameters(writer, cycle, new String[]
                { "id", "name","src" });
        if("iframe".equals(type.toLowerCase()))
        {
            writer.end(type);
        }
        StringBuilder buff = new StringBuilder();
        buff.append("var elem=$('#" + id + "');");
        buff.append("var params=elem.attr('params');");
        buff.append("var p='';");
        // Example: params a=1&b gives p = &a=1&b=, each value passed through encodeURIComponent;
        // an empty or absent params attribute leaves p as null.
        buff.append("if (params != null && params != '') {");
        buff.append("$.each(params.split('&'), function(idx,item){");
        buff.append("var index = item.indexOf('=');");
        buff.append("if (index != -1){p += '&'+item.substring(0, index) + '=' + encodeURIComponent(item.substring(index + 1));}");

        buff.append("else {p += '&'+item+'=';}");
        buff.append("});}");
        buff.append("else {p=null;}");
        buff.append("elem.attr('src', $.redirect.buildUrl(" + subsys + "," + page + "," + listener + ",p));\n");
        buff.append("elem=null;params=null;p=null;");
        addScriptContent(writer, buff.toString());
    }
    
    /**
     * Hook for subclasses to write extra attributes on the open frame tag; the default writes
     * nothing.
     */
    protected void writerFrameAttributes(IMarkupWriter writer)
    {
        
    }
}
