/*
 * Renders a script tag whose src is resolved through BaseUtil.combineResourceFilePath using the
 * wade and outer flags. When caching is off, a timestamp query parameter is appended first, so
 * each render yields a new URL. Nothing is written on rewind.
 */
package com.valvalio.web.view.component.base;

import com.valvalio.web.BaseComponent;
import com.valvalio.web.util.BaseUtil;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

/**
 * 类Script.java的实现描述：脚本
 */
public abstract class Script extends BaseComponent {

    abstract public String getSrc();

    abstract public boolean isCache();

    abstract public boolean isOuter();

    abstract public boolean isWade();

    @Override
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        boolean rewinding = cycle.isRewinding();

        if (!rewinding) {
            String src = getSrc();
            boolean cache = isCache();
            boolean outer = isOuter();
            boolean wade = isWade();

            // "a.js" becomes "a.js?_=<millis>", and "a.js?v=2" becomes "a.js?v=2&_=<millis>".
            if (!cache && src != null) {
                src = src + (src.indexOf("?") > -1 ? "&" : "?");
                src = src + "_=" + System.currentTimeMillis();
            }

            writer.begin("script");

            writer.attribute("src", BaseUtil.combineResourceFilePath(src, wade, outer));
            writer.attribute("type", "text/javascript");

            // type and src are excluded so informal parameters cannot repeat them.
            renderInformalParameters(writer, cycle, new String[] { "type", "src" });

            writer.end();
        }
    }
}
