/*
 * Base page that adds log helpers, a timing field, redirection to named listeners, and per-render
 * collections of resource paths and keyed scripts placed right after the body opens or right
 * before it closes. Components fill these collections while the page renders. The getters hand out
 * the live collections, and detach empties them before calling the superclass, so a reused page
 * instance starts each request with none.
 */
package com.valvalio.web.view.page;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.web.util.BaseUtil;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.tapestry.IActionListener;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.html.BasePage;

public abstract class AbstractPage extends BasePage
{
    protected final static transient Logger log    = Logger
                                                           .getLogger(AbstractPage.class);
    /**
     * A single static configuration object is shared by every page and returned by getGlobal.
     */
    protected static transient GlobalCfg   global = GlobalCfg.getInstance();

    /**
     * Holds -1 until set. ProtectedPage first stores a start timestamp here, then replaces it with
     * the elapsed milliseconds.
     */
    private long                           useTime = -1;

    /**
     * Resource URLs and scripts that the page and its components register while it renders; the
     * Body component writes them, and they are cleared when the page is detached.
     */
    private final Set<String>              resAfterBodyBegin = new LinkedHashSet<String>();

    /**
     * Linked sets keep insertion order and drop repeats, so a path added twice is written once, in
     * the position of its first add.
     */
    private final Set<String>              resBeforeBodyEnd = new LinkedHashSet<String>();

    /**
     * A LinkedHashMap keeps the first insertion order, so replacing a key's script leaves its
     * position unchanged.
     */
    private final Map<String, String>      scriptAfterBodyBegin = new LinkedHashMap<String, String>();

    private final Map<String, String>      scriptBeforeBodyEnd = new LinkedHashMap<String, String>();

    public void debug(String message)
    {
        if (log.isDebugEnabled())
            log.debug(message);
    }

    public void info(String message)
    {
        if (log.isInfoEnabled())
            log.info(message);
    }

    public void error(String message)
    {
        if (log.isEnabledFor(Level.ERROR))
            log.error(message);
    }

    /**
     * path 可为 "wade,outer,路径" 形式
     * 
     * @param path
     */
    public void addResAfterBodyBegin(String path)
    {
        // Null or empty paths are ignored.
        if (path == null || "".equals(path))
            return;

        // Only a value that splits into exactly three comma-separated parts is read as flags plus
        // path, and each flag counts as true only when it is exactly "true". For example,
        // "true,false,/a.js" gives wade=true, outer=false and path "/a.js". Any other value, such
        // as a plain "/a.js", is passed whole to the one-argument combineResourceFilePath.
        String[] values = path.split(",");
        if (values.length == 3)
        {
            String wade = values[0];
            String outer = values[1];
            resAfterBodyBegin.add(BaseUtil.combineResourceFilePath(
                values[2], "true".equals(wade), "true".equals(outer)));
        }
        else
        {
            resAfterBodyBegin.add(BaseUtil.combineResourceFilePath(path));
        }
    }

    public void addResAfterBodyBegin(String path, boolean outer_res)
    {

        if (path == null || "".equals(path))
            return;

        // Encodes the call as the three-part string with wade false. For example, ("x.js", true)
        // becomes "false,true,x.js".
        this.addResAfterBodyBegin("false," + outer_res + "," + path);
    }

    public void addResAfterBodyBegin(String path, boolean wade_res,
            boolean outer_res)
    {
        if (path == null || "".equals(path))
            return;

        this.addResAfterBodyBegin(wade_res + "," + outer_res + "," + path);
    }

    /**
     * path 可为 "wade,outer,路径" 形式
     * 
     * @param path
     */
    public void addResBeforeBodyEnd(String path)
    {
        // Same parsing as addResAfterBodyBegin, but into the before-body-end set.
        if (path == null || "".equals(path))
            return;
        String[] values = path.split(",");
        if (values.length == 3)
        {
            String wade = values[0];
            String outer = values[1];
            resBeforeBodyEnd.add(BaseUtil.combineResourceFilePath(
                values[2], "true".equals(wade), "true".equals(outer)));
        }
        else
        {
            resBeforeBodyEnd.add(BaseUtil.combineResourceFilePath(path));
        }
    }

    public void addResBeforeBodyEnd(String path, boolean outer_res)
    {

        if (path == null || "".equals(path))
            return;

        this.addResBeforeBodyEnd("false," + outer_res + "," + path);
    }

    public void addResBeforeBodyEnd(String path, boolean wade_res,
            boolean outer_res)
    {
        if (path == null || "".equals(path))
            return;

        this.addResBeforeBodyEnd(wade_res + "," + outer_res + "," + path);
    }

    public void redirectTo(String event)
    {
        // Looks up the listener by name on this page and fires it at once in the current request
        // cycle.
        IActionListener listener = (IActionListener) getListeners()
                .getListener(event);
        listener.actionTriggered(this, this.getRequestCycle());
    }

    public void redirectTo(String pageName, String eventName)
    {
        IRequestCycle cycle = this.getRequestCycle();
        // The target page is activated before its listener fires, so that page is the one
        // rendered. A null or empty eventName only activates it.
        BasePage page = (BasePage) cycle.getPage(pageName);
        cycle.activate(page);

        if (eventName != null && !"".equals(eventName))
        {
            IActionListener listener = (IActionListener) page.getListeners()
                    .getListener(eventName);
            listener.actionTriggered(page, page.getRequestCycle());
        }
    }

    /**
     * Registers a script under a key; a later script under the same key replaces it.
     */
    public void addScriptAfterBodyBegin(String key, String script)
    {
        scriptAfterBodyBegin.put(key, script);
    }

    public void addScriptBeforeBodyEnd(String key, String script)
    {
        scriptBeforeBodyEnd.put(key, script);
    }

    public Set<String> getResAfterBodyBegin()
    {
        // Returns the field itself, not a copy, so additions made through it appear in the page's
        // output.
        return resAfterBodyBegin;
    }

    public Set<String> getResBeforeBodyEnd()
    {
        return resBeforeBodyEnd;
    }

    public Map<String, String> getScriptAfterBodyBegin()
    {
        return scriptAfterBodyBegin;
    }

    public Map<String, String> getScriptBeforeBodyEnd()
    {
        return scriptBeforeBodyEnd;
    }

    public void detach()
    {
        // Clears all four collections first, then lets the superclass finish detaching.
        resAfterBodyBegin.clear();
        resBeforeBodyEnd.clear();
        scriptAfterBodyBegin.clear();
        scriptBeforeBodyEnd.clear();
        super.detach();
    }

    public void cleanupParametersAfterRender(IRequestCycle cycle)
    {
        // Forwards to cleanupAfterRender, so subclass overrides of that method run here too.
        cleanupAfterRender(cycle);
    }

    public long getUseTime()
    {
        return useTime;
    }

    public void setUseTime(long useTime)
    {
        this.useTime = useTime;
    }

    @Override
    public GlobalCfg getGlobal()
    {
        return global;
    }

}
