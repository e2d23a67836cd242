/*
 * Page base that times each request from validate to detach, logs lifecycle steps at debug level,
 * and, when it begins rendering, runs the listener named by a "listener" request parameter or
 * request attribute. A BaseContext wrapping the current request and response is built on first use
 * and dropped on detach. Helpers read the client's IP address and MAC header and preload every
 * page named in the application specification.
 */
package com.valvalio.web.view.page;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.web.BaseContext;
import com.valvalio.web.BaseEngine;
import com.valvalio.web.util.BaseUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.event.PageDetachListener;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;
import org.apache.tapestry.event.PageValidateListener;
import org.apache.tapestry.request.RequestContext;

public abstract class ProtectedPage extends AbstractPage implements
        PageDetachListener, PageRenderListener, PageValidateListener
{

    public static final int MESSAGE_TYPE_ERR  = 0;
    public static final int MESSAGE_TYPE_SUC  = 1;
    public static final int MESSAGE_TYPE_HELP = 2;

    /**
     * This field is built lazily from the current request and response on first use, then reused
     * until the page is detached from that request.
     */
    private BaseContext     context           = null;

    public BaseContext getContext()
    {
        if (context == null)
        {
            RequestContext requestContext = getRequestCycle()
                    .getRequestContext();
            context = new BaseContext(requestContext.getRequest(), requestContext
                    .getResponse());
        }
        return context;
    }

    @Override
    protected void prepareForRender(IRequestCycle cycle)
    {
        super.prepareForRender(cycle);
        debug(getPageName() + " prepare for render...");
    }

    public void pageValidate(PageEvent event)
    {
        // Stores the start time in useTime; pageDetached later replaces it with the elapsed time.
        setUseTime(System.currentTimeMillis());
        debug(getPageName() + " validate...");
    }

    public void pageBeginRender(PageEvent event)
    {
        // Skipped while the cycle rewinds, so the listener fires only on the render pass.
        if (!getRequestCycle().isRewinding())
        {
            // The request parameter takes precedence; the request attribute is read only when the
            // parameter is absent.
            String listener = getRequestCycle().getRequestContext()
                    .getParameter("listener");
            if (listener == null)
            {
                listener = (String) getRequestCycle().getRequestContext()
                        .getRequest().getAttribute("listener");
            }

            debug(getPageName() + " page begin render..."
                    + (listener == null ? "" : listener));

            // An empty name counts as no listener. After a redirect the method returns without
            // further work.
            if (listener != null && !"".equals(listener))
            {
                redirectTo(listener);
                return;
            }
        }
    }

    public void loading(IRequestCycle cycle)
    {
        // Calling getPage for every name in the application specification makes the cycle load
        // each page.
        List<?> pages = getEngine().getSpecification().getPageNames();
        for (Object page : pages)
        {
            info("loading page by name [" + page + "]");
            cycle.getPage((String) page);
        }
    }

    @Override
    protected void cleanupAfterRender(IRequestCycle cycle)
    {
        super.cleanupAfterRender(cycle);
        debug(getPageName() + " cleanup after render...");
    }

    @Override
    public void pageEndRender(PageEvent event)
    {
        super.pageEndRender(event);
        debug(getPageName() + " page end render...");
    }

    public void pageDetached(PageEvent event)
    {
        // Start time minus now must be computed before the log reads useTime. For example, a start
        // of 1000 and a detach at 3500 give 2500, logged as "2.5s".
        setUseTime(System.currentTimeMillis() - getUseTime());
        debug(getPageName() + " detached finish, use time: " + getUseTime()
                / 1000.0 + "s");
        // Cleared so the next request builds a fresh context from its own request and response.
        context = null;

    }

    public String getSysInfo(String name, String defval)
    {
        return GlobalCfg.getProperty(name, defval);
    }

    public String getClientIP()
    {
        HttpServletRequest req = getRequestCycle().getRequestContext()
                .getRequest();
        return BaseUtil.getClientIP(req);
    }

    public String getClientMac()
    {
        HttpServletRequest req = getRequestCycle().getRequestContext()
                .getRequest();
        // Returns an empty string, never null, when there is no request or the Client-Mac header
        // is missing or empty.
        if (req == null)
            return "";

        String mac = req.getHeader("Client-Mac");
        if (mac == null || mac.length() == 0)
            return "";

        return mac;
    }

    @Override
    public BaseEngine getEngine()
    {
        // The cast requires the application's engine to be a BaseEngine.
        return (BaseEngine) super.getEngine();
    }

}
