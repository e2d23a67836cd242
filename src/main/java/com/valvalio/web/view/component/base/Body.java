/*
 * Hooks into Tapestry's Body at two points: after its own script output for the after-begin group,
 * and after the rendered content for the before-end group. One helper writes both groups the same
 * way, resources first and then the inline scripts.
 */
package com.valvalio.web.view.component.base;

import com.valvalio.web.view.page.AbstractPage;

import java.util.Map;
import java.util.Set;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

/**
 * The page body. Beside Tapestry's scripts it writes what the page and its components registered:
 * the after-begin resources and scripts right after &lt;body&gt;, the before-end ones right
 * before &lt;/body&gt;.
 */
public abstract class Body extends org.apache.tapestry.html.Body
{
    protected void writeScript(IMarkupWriter writer)
    {
        // The page's registered items come after Tapestry's own script block.
        super.writeScript(writer);
        // The page must be an AbstractPage; any other page type fails with a ClassCastException.
        AbstractPage page = (AbstractPage) getPage();
        writeRegistered(writer, page.getResAfterBodyBegin(), page.getScriptAfterBodyBegin());
    }

    public void renderBody(IMarkupWriter writer, IRequestCycle cycle)
    {
        super.renderBody(writer, cycle);
        // A rewind produces no markup, so the before-end group is skipped.
        if (!cycle.isRewinding())
        {
            AbstractPage page = (AbstractPage) getPage();
            writeRegistered(writer, page.getResBeforeBodyEnd(), page.getScriptBeforeBodyEnd());
        }
    }

    private void writeRegistered(IMarkupWriter writer, Set<String> resources, Map<String, String> scripts)
    {
        for (String path : resources)
        {
            // Only .js/.gzjs and .css/.gzcss paths are written, in the set's iteration order; any
            // other path is skipped without notice.
            if (path.endsWith(".js") || path.endsWith(".gzjs"))
                writer.printRaw("\r\n<script src=\"" + path + "\" type=\"text/javascript\"></script>");
            else if (path.endsWith(".css") || path.endsWith(".gzcss"))
                writer.printRaw("\r\n<link href=\"" + path + "\"  rel=\"stylesheet\" type=\"text/css\"  media=\"screen\"/>");
        }
        // Without scripts no empty script element is written.
        if (scripts.isEmpty())
            return;
        // All scripts share one element, each on its own line in the map's value order; the CDATA
        // markers sit inside JavaScript comments.
        writer.printRaw("\r\n<script language=\"javascript\" type=\"text/javascript\">\n//<![CDATA[\n");
        for (String script : scripts.values())
            writer.printRaw(script + "\n");
        writer.printRaw("//]]>\n</script>");
    }
}
