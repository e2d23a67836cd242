/*
 * Decides for each request whether a valid session visit is required, based on the servlet it
 * targets, then either continues the chain or redirects through doError. A visit is ensured before
 * the decision, and it is stored and removed from VisitManager in the finally block whether the
 * request passed, was refused or threw. Import/export and attachment servlets always need a valid
 * visit. Page requests skip the check when no page is named, when isOpenForPage() is true, or for
 * login, exception and logout pages. Handler requests skip it when isOpenForHandler() is true,
 * when no clazz is given, or for exception, script-variable and excluded classes.
 */
package com.valvalio.web.servlet;

import com.valvalio.common.data.IVisit;
import com.valvalio.common.data.impl.Visit;
import com.valvalio.web.BaseFilter;
import com.valvalio.web.view.VisitManager;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SessionVerifyFilter extends BaseFilter {

    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest hreq = (HttpServletRequest) req;
        HttpServletResponse hres = (HttpServletResponse) res;
        loadVisit(hreq);
        try {
            // Slashes are stripped, so "/handler" becomes "handler" for the servlet-name checks.
            String servletName = hreq.getServletPath().replaceAll("/", "");
            boolean isHandlerServlet = isHandlerServlet(servletName);
            boolean isImpExpServlet = isImpExpServlet(servletName);
            boolean isAttachServlet = isAttachServlet(servletName);
            String page = getPageName(hreq);
            if (isImpExpServlet || isAttachServlet) {
                // No tag is passed here, while page and handler requests pass the page or class
                // name.
                if (isLegalSession(hreq, hres, null)) {
                    super.doFilter(req, res, chain);
                }
                else {
                    doError(hreq, hres, chain);
                }
                return;
            }
            if (!isHandlerServlet) {
                // Requests that name no page pass unchecked.
                if (page == null || "".equals(page)) {
                    super.doFilter(req, res, chain);
                    return;
                }
                if (isOpenForPage()) {
                    super.doFilter(req, res, chain);
                    return;
                }
                if (isLoginPage(page) || isExceptionPage(page) || isLogoutPage(page)) {
                    super.doFilter(req, res, chain);
                }
                else {
                    if (isLegalSession(hreq, hres, page)) {
                        super.doFilter(req, res, chain);
                    }
                    else {
                        doError(hreq, hres, chain);
                    }
                }
            }
            else {
                if (isOpenForHandler()) {
                    super.doFilter(req, res, chain);
                    return;
                }
                String clazz = getClazzName(hreq);
                if (clazz == null || "".equals(clazz)) {
                    super.doFilter(req, res, chain);
                }
                else {
                    if (isExceptionClazz(clazz) || isScriptVariableClazz(clazz)
                            || isExcludeClazz(clazz)) {
                        super.doFilter(req, res, chain);
                    }
                    else {
                        if (isLegalSession(hreq, hres, clazz)) {
                            super.doFilter(req, res, chain);
                        }
                        else {
                            doError(hreq, hres, chain);
                        }
                    }
                }
            }
        }
        catch (IOException ex) {
            throw ex;
        }
        catch (ServletException ex) {
            throw ex;
        }
        finally {
            storeVisit(hreq);
            VisitManager.removeVisit();
        }
    }

    /**
     * A new Visit is created only when the request has none. It is marked clean with clearDirty
     * and registered with VisitManager before any check reads it.
     */
    public void loadVisit(HttpServletRequest request) {
        IVisit visit = VisitManager.getVisit(request);
        if (visit == null) {
            visit = new Visit();
            visit.clearDirty();
            VisitManager.setVisit(visit);
        }
    }

    public void storeVisit(HttpServletRequest request) {
        VisitManager.storeVisit(request);
    }

    /**
     * A request counts as legal only when a visit exists and its isValidate() is true.
     */
    public boolean isLegalSession(HttpServletRequest request, HttpServletResponse response,
            String reqTag) {
        IVisit visit = getVisit();
        if (visit == null || !visit.isValidate()) {
            return false;
        }
        return true;
    }

    public void doError(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        // Per request, from the servlet it came to: the filter instance is shared by all requests
        String servletName = request.getServletPath().replaceAll("/", "");
        // Tapestry and unrecognised servlets go to the configured error page through a relative
        // "?service=page/" URL. The handler servlet instead goes to the exception handler class,
        // so the error reaches the client as a handler response.
        if (isTapestryAppServlet(servletName)) {
            response.sendRedirect("?service=page/" + getErrorPage());
        }
        else if (isHandlerServlet(servletName)) {
            response
                    .sendRedirect("handler?clazz=com.valvalio.web.BaseHttpHandlerException&method=Exception");
        }
        else {
            response.sendRedirect("?service=page/" + getErrorPage());
        }
    }

}
