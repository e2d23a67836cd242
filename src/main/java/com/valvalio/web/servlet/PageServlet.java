/*
 * Starts the Tapestry application after loading global and code configuration, recording the
 * release number, building the form component wrapper named in configuration and setting the
 * subsystem code to this servlet's name. When page preload is enabled, a shared load flag gates
 * service. Until a request to /preload has completed, other paths get only the text "0". After
 * that, /preload answers "1" and other paths are served normally.
 */
package com.valvalio.web.servlet;

import com.valvalio.common.config.CodeCfg;
import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.config.SystemCfg;
import com.valvalio.web.view.VisitManager;
import com.valvalio.web.view.component.ComponentWraperFactory;
import com.valvalio.web.view.component.DefaultComponentWraper;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.tapestry.ApplicationServlet;

public class PageServlet extends ApplicationServlet {

    private static final long serialVersionUID = 1L;
    protected final static transient Logger log = Logger.getLogger(PageServlet.class);
    private String releaseNo = null;
    /**
     * Volatile, so the value written by the thread that finished preloading is seen by every other
     * request thread.
     */
    private volatile boolean load = false;
    private final static String PRELOAD_SERVLET_PATH = "/preload";

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        GlobalCfg.getInstance();
        CodeCfg.getInstance();
        this.releaseNo = GlobalCfg.getReleaseNumber();
        if (log.isDebugEnabled()) {
            log.info("use product mode " + SystemCfg.isPagePreloadOn);
        }
        // The wrapper class comes from "ui.component.form.wraper" and defaults to
        // DefaultComponentWraper.
        String wraperImplClass = GlobalCfg.getProperty("ui.component.form.wraper",
                DefaultComponentWraper.class.getName());
        ComponentWraperFactory.create(wraperImplClass);
        VisitManager.setSubSysCode(config.getServletName());
    }

    protected String getLoadingInfo() {
        return load ? "1" : "0";
    }

    protected void doService(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        if (SystemCfg.isPagePreloadOn) {
            if (!load) {
                // Before preload finishes, only /preload reaches Tapestry. The reply's byte length
                // in the configured charset is declared up front, and the connection is closed
                // afterwards.
                if (!PRELOAD_SERVLET_PATH.equals(request.getServletPath())) {
                    String info = getLoadingInfo();
                    response.setContentType("text/plain;charset=" + GlobalCfg.getCharset());
                    response.setContentLength(info.getBytes(GlobalCfg.getCharset()).length);
                    response.setCharacterEncoding(GlobalCfg.getCharset());
                    response.setHeader("Connection", "close");
                    response.getWriter().write(info);
                    response.getWriter().flush();
                    return;
                }
                else {
                    request.setAttribute("listener", "loading");
                    super.doService(request, response);
                    // Set only after doService returns normally, so if the preload pass throws,
                    // the next /preload request runs it again.
                    load = true;
                }
            }
            else {
                if (PRELOAD_SERVLET_PATH.equals(request.getServletPath())) {
                    String info = getLoadingInfo();
                    response.setContentType("text/plain;charset=" + GlobalCfg.getCharset());
                    response.setContentLength(info.getBytes(GlobalCfg.getCharset()).length);
                    response.setCharacterEncoding(GlobalCfg.getCharset());
                    response.setHeader("Connection", "close");
                    response.getWriter().write(info);
                    response.getWriter().flush();
                    return;
                }
                else {
                    super.doService(request, response);
                }
            }
        }
        else {
            super.doService(request, response);
        }
    }

    public String getReleaseNo() {
        return this.releaseNo;
    }

    public void destroy() {
        // GlobalCfg.cleanup runs after Tapestry's own shutdown.
        super.destroy();
        this.releaseNo = null;
        GlobalCfg.cleanup();
    }
}
