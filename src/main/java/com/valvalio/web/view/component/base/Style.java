/*
 * Renders a stylesheet link with media "screen", whose href is resolved through
 * BaseUtil.combineResourceFilePath using the wade and outer flags. When caching is off, a
 * timestamp query parameter is appended first, so each render yields a new URL. Nothing is written
 * on rewind.
 */
package com.valvalio.web.view.component.base;

import com.valvalio.web.BaseComponent;
import com.valvalio.web.util.BaseUtil;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

/**
 * 类Style.java的实现描述：样式
 */
public abstract class Style extends BaseComponent {

    abstract public String getHref();

    abstract public boolean isCache();

    abstract public boolean isOuter();

    abstract public boolean isWade();

    @Override
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        boolean rewinding = cycle.isRewinding();

        if (!rewinding) {
            String href = getHref();
            boolean cache = isCache();
            boolean outer = isOuter();
            boolean wade = isWade();

            // "s.css" becomes "s.css?_=<millis>", and "s.css?v=2" becomes "s.css?v=2&_=<millis>".
            if (!cache && href != null) {
                href = href + (href.indexOf("?") > -1 ? "&" : "?");
                href = href + "_=" + System.currentTimeMillis();
            }

            // The element is begun as empty, so no end call follows.
            writer.beginEmpty("link");

            writer.attributeRaw("href", BaseUtil.combineResourceFilePath(href, wade, outer));
            writer.attributeRaw("rel", "stylesheet");
            writer.attributeRaw("type", "text/css");
            writer.attributeRaw("media", "screen");

            // Excluding these four names stops informal parameters from repeating them.
            renderInformalParameters(writer, cycle, new String[] { "href", "rel", "type", "media" });
        }
    }
}
