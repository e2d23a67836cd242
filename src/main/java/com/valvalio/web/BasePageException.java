/*
 * Abstract error page. Before rendering, it copies the message and backPage request parameters
 * into abstract setters, and a message starting with "@" is looked up as a CodeCfg key.
 * setException breaks a throwable into ExceptionDescription entries for the template and sets the
 * message from it. Those entries are dropped when the page detaches.
 */
package com.valvalio.web;

import com.valvalio.common.config.CodeCfg;
import com.valvalio.common.util.Utility;

import java.io.OutputStream;

import org.apache.log4j.Logger;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.html.HTMLWriter;
import org.apache.tapestry.util.exception.ExceptionAnalyzer;
import org.apache.tapestry.util.exception.ExceptionDescription;


public abstract class BasePageException extends BasePage
{
    protected static final transient Logger log = Logger.getLogger(BasePageException.class);
    public BasePageException()
    {
    }

    abstract public void setMessage(String str);

    abstract public void setBackPage(String page);

    public void pageBeginRender(PageEvent event)
    {
        IRequestCycle cycle = event.getRequestCycle();
        String message = cycle.getRequestContext().getParameter("message");
        if (message != null && !"".equals(message))
        {
            if (message.startsWith("@"))
            {
                // The text after "@" is the code key; when the key is unknown, a fixed default
                // text is used.
                message = CodeCfg.getProperty(message.substring(1), "未定义的异常");
            }
            setMessage(message);
        }
        String backPage = cycle.getRequestContext().getParameter("backPage");
        if (backPage != null && !"".equals(backPage))
        {
            setBackPage(backPage);
        }
    }

    /**
     * Does not call super.pageDetached, so the context and config handling in BasePage does not
     * run here; only the exceptions are reset.
     */
    public void pageDetached(PageEvent event)
    {
        exceptions = null;
    }

    private ExceptionDescription[] exceptions = null;

    public ExceptionDescription[] getExceptions()
    {
        return exceptions;
    }

    /**
     * Follows getCause down to the innermost throwable: A caused by B caused by C gives C. The
     * argument must not be null.
     */
    public Throwable getCause(Throwable throwable)
    {
        Throwable cause = throwable;
        while (cause.getCause() != null)
        {
            cause = cause.getCause();
        }
        return cause;
    }

    public void setException(Throwable cause)
    {
        ExceptionAnalyzer analyzer = new ExceptionAnalyzer();
        exceptions = analyzer.analyze(cause);
        setMessage(Utility.parseExceptionMessage(cause));
        if (log.isDebugEnabled())
        {
            // The stack trace goes to standard error, and only when debug logging is on.
            cause.printStackTrace();
        }
    }

    public IMarkupWriter getResponseWriter(OutputStream out)
    {
        return new HTMLWriter(out, getOutputEncoding());
    }

}
