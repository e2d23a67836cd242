/*
 * Maps request URLs that contain the context root followed by the page pattern. The rest of the
 * path becomes a "?service=service/page" query on the configured target, static resources and ajax
 * service requests pass through, and the request is forwarded on the server. Anything that cannot
 * be mapped is redirected to the configured error address. init refuses to start unless all four
 * init parameters are valid, then publishes the page pattern and an active flag into GlobalCfg.
 */
package com.valvalio.web.servlet;

import com.valvalio.common.config.GlobalCfg;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class RedirectServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;
    protected final static transient Logger log = Logger.getLogger(RedirectServlet.class);

    private String redirectServlet;

    private String contextRoot;

    private String pagePattern;

    private String error;

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        this.redirectServlet = config.getInitParameter("redirect");
        // redirect, contextroot and pagepattern must each start with '/', while error only has to
        // be non-empty. Any bad value throws ServletException, so the servlet never serves
        // requests.
        if(this.redirectServlet==null||"".equals(this.redirectServlet)||this.redirectServlet.charAt(0)!='/'){
        	throw new ServletException("RedirectServlet init-param name 'redirect' is bad value ["+this.redirectServlet+"] in web.xml . eg:[/demo]");
        }
        this.contextRoot = config.getInitParameter("contextroot");
        if(this.contextRoot==null||"".equals(this.contextRoot)||this.contextRoot.charAt(0)!='/'){
        	throw new ServletException("RedirectServlet init-param name 'contextroot' is bad value ["+this.contextRoot+"] in web.xml . eg:[/demo]or[/]");
        }
        this.pagePattern = config.getInitParameter("pagepattern");
        if(this.pagePattern==null||"".equals(this.pagePattern)||this.pagePattern.charAt(0)!='/'){
        	throw new ServletException("RedirectServlet init-param name 'pagepattern' is bad value ["+this.pagePattern+"] in web.xml . eg:[/page]");
        }
        this.error = config.getInitParameter("error");
        if(this.error==null||"".equals(this.error)){
        	throw new ServletException("RedirectServlet init-param name 'error' is bad value ["+this.error+"] in web.xml . eg:[/demo?service=page/Exception] or [/demo/error.html]");
        }
        // Stored under servlet.redirect.pagepattern and servlet.redirect.iswork, with
        // "RedirectServlet@init" as the first argument.
        GlobalCfg.setProperty("RedirectServlet@init", "servlet.redirect.pagepattern", this.pagePattern);
        GlobalCfg.setProperty("RedirectServlet@init", "servlet.redirect.iswork", "true");
    }

    public void destroy() {
        super.destroy();
        this.redirectServlet = null;
        this.pagePattern = null;
        this.contextRoot = null;
    }

    public String decode(HttpServletRequest request, HttpServletResponse response,
            boolean isStaticResource) throws IOException, ServletException {
        String url = request.getRequestURL().toString();
        String service = "";
        String page = "";
        String redirect = "";
        if (url == null) {
            return null;
        }
        // A root of "/" is dropped to avoid a double slash: "/" with "/page" gives "/page", while
        // "/demo" with "/page" gives "/demo/page".
        String path = "/".equals(this.contextRoot) ? "" : this.contextRoot;
        String type = request.getParameter("service");
        boolean isAjaxUrl = type != null
                && type.equals(GlobalCfg.getProperty("service.ajax.name", "ajax"));
        path += this.pagePattern;
        // Matches the first occurrence anywhere in the full request URL, scheme and host included.
        // The text after it is what gets mapped.
        int index = url.indexOf(path);
        if (index != -1) {
            url = url.substring(index + path.length());
            if (isStaticResource) {
                return url;
            }
            // An ajax request is recognised when the "service" parameter equals service.ajax.name
            // (default "ajax"). It is forwarded to the bare redirect path, and the forward keeps
            // its request parameters.
            if (isAjaxUrl) {
                return this.redirectServlet;
            }
            // split drops trailing empty strings. "/Login" gives ["", "Login"] and maps to
            // page/Login, and an empty remainder gives [""] and maps to page/Home. "/a/b" has
            // three parts and "/" has none, so both return null.
            String[] params = url.split("/");
            switch (params.length) {
                case 1:
                    service = params[0];
                    page = "Home";
                    break;
                case 2:
                    service = params[0];
                    page = params[1];
                    break;
                default:
                    return null;
            }
            if (service == null || "".equals(service)) {
                service = "page";
            }
            if (page == null || "".equals(page)) {
                page = "Home";
            }
            // With redirect "/demo" and remainder "/Login", the result is
            // "/demo?service=page/Login".
            redirect = "?service=" + service + "/" + page;
            return this.redirectServlet + redirect;
        }
        else {
            return null;
        }
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException,
            ServletException {
        this.doService(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        this.doService(request, response);
    }

    protected void doService(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        String url = request.getRequestURL().toString();
        // getRequestURL leaves out the query string, so the suffix test sees only the path. The
        // test is case-sensitive, so ".JS" is not treated as static.
        boolean isStaticResource = url.endsWith(".js") || url.endsWith(".css")
                || url.endsWith(".gzjs") || url.endsWith(".gzcss") || url.endsWith(".gif")
                || url.endsWith(".jpg") || url.endsWith(".ico") || url.endsWith(".png")
                || url.endsWith(".html");
        String redirecturl = decode(request, response, isStaticResource);
        if (isStaticResource && log.isDebugEnabled()) {
            log.debug("is static url resource [" + url + "]");
        }
        if (redirecturl == null) {
            if (log.isDebugEnabled()) {
                log.debug("url redirect failed [" + url + "]");
            }
            // The message parameter is joined with '&' when the error address already has a query,
            // as in "/demo?service=page/Exception&message=@servlet.redirect.error.msg". Success is
            // a server-side forward instead, so the browser keeps the original URL.
            response.sendRedirect(this.error + (this.error.indexOf('?') < 0 ? "?" : "&") + "message=@servlet.redirect.error.msg");
        }
        else {
            if (log.isDebugEnabled()) {
                log.debug("url redirect from [" + url + "] to [" + redirecturl + "].");
            }
            request.getRequestDispatcher(redirecturl).forward(request, response);
        }
    }
}
