/*
 * Runs a handler class named by the "clazz" parameter and a public no-argument method named by the
 * "method" parameter. The class is loaded, checked to implement IHttpHandler, created fresh for
 * each request and given a BaseContext, and the method is invoked by reflection after any Priv
 * check. Loaded classes and resolved methods are kept in two static concurrent maps that all
 * requests and threads share. After the call, the handler's type chooses the output: either its
 * own content or the context's ajax data bus, which may be gzipped. Any exception is written back
 * in that same format.
 */
package com.valvalio.web.servlet;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.config.SystemCfg;
import com.valvalio.common.data.IDataBus;
import com.valvalio.common.priv.Priv;
import com.valvalio.common.util.Utility;
import com.valvalio.web.BaseContext;
import com.valvalio.web.view.handler.IHttpHandler;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class HttpHandlerServlet extends HttpServlet {

    private static final long serialVersionUID = -8409261208694167591L;
    protected final static transient Logger log = Logger.getLogger(HttpHandlerServlet.class);

    public final static String SERVLET_NAME = "handler";

    /**
     * Read once when the class loads, so a later change to gzip.ajax has no effect here. Only the
     * exact text "true" turns compression on.
     */
    private final static boolean isGzipAjax = "true".equals(GlobalCfg.getProperty("gzip.ajax",
            "false"));

    /**
     * Class cache keyed by the raw "clazz" value. Entries are added only after the IHttpHandler
     * check passes, so a rejected name is loaded and checked again on every request.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Class<IHttpHandler>> cacheClass = new ConcurrentHashMap<String, Class<IHttpHandler>>(
            10000);

    /**
     * Method cache keyed by "class@method". One Method can serve all threads because invoke takes
     * the target instance as an argument.
     */
    private static Map<String, Method> cacheMethod = new ConcurrentHashMap<String, Method>(10000);

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    public void service(ServletRequest req, ServletResponse res) throws ServletException,
            IOException {
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) res;
        BaseContext context = new BaseContext(request, response);
        String clazzName = context.getParameter("clazz", "");
        String methodName = context.getParameter("method", "");
        IHttpHandler handler = null;
        long start = System.currentTimeMillis();
        String contentType = null;
        String charset = null;
        // Stays TYPE_AJAX until a handler exists, so failures before that point, such as an
        // unknown class, are reported as ajax data.
        int type = IHttpHandler.TYPE_AJAX;
        try {
            if ("".equals(clazzName)) {
                Utility.error("parameter \"clazz\" is null");
            }
            if ("".equals(methodName)) {
                Utility.error("parameter \"method\" is null");
            }
            Class<IHttpHandler> instance = cacheClass.get(clazzName);
            if (instance == null) {
                // Initialization is false, so static initializers run only when newInstance first
                // uses the class, not during lookup.
                Class<?> loaded = Class.forName(clazzName, false,
                        HttpHandlerServlet.class.getClassLoader());
                if (!IHttpHandler.class.isAssignableFrom(loaded)) {
                    throw new ServletException("HttpHandlerServlet: class" + "\"" + clazzName
                            + "\"" + " is not an IHttpHandler");
                }
                instance = (Class<IHttpHandler>) loaded;
                cacheClass.put(clazzName, instance);
            }

            // A new instance per request keeps handler fields out of shared state. newInstance
            // needs an accessible no-argument constructor, and its failures go to the catch block.
            handler = instance.newInstance();
            // The type is read before the method runs so the catch block can answer in the
            // handler's format even when the invocation throws.
            type = handler.getType();
            handler.setContext(context);

            Method method = cacheMethod.get(clazzName + "@" + methodName);
            if (method == null) {
                // getMethod finds only public methods with no parameters, inherited ones included.
                // When there is none it throws NoSuchMethodException, which ends as an error
                // response.
                method = instance.getMethod(methodName);
                if (method != null) {
                    cacheMethod.put(clazzName + "@" + methodName, method);
                }
            }

            if (method == null) {
                throw new ServletException("HttpHandlerServlet: method" + "\"" + methodName + "\""
                        + " not found");
            }

            // A Priv annotation with an empty privs string grants access. A non-empty one goes to
            // handler.hasPriv, and a refusal throws before the method runs, so the denial is
            // written like any other error.
            if (method.isAnnotationPresent(Priv.class)) {
                Priv priv = method.getAnnotation(Priv.class);
                String privs = priv.privs();
                if (privs.length() > 0 && !handler.hasPriv(privs)) {
                    throw new ServletException("权限拒绝[" + privs + "]，请与系统管理员联系！");
                }
                method.invoke(handler);
            }
            else {
                method.invoke(handler);
            }

            // Read after the invocation so the method itself can set the type and charset of what
            // it produced.
            contentType = handler.getContentType();
            charset = handler.getCharset();
            // TYPE_CONTENT: the handler renders plain content; otherwise the ajax data bus is returned
            if (type == IHttpHandler.TYPE_CONTENT) {
                writeContent(request, response, handler.getContent(), contentType, charset);
            }
            else {
                writeAjaxData(request, response, getAjaxString(context), contentType, charset);
            }
        }
        catch (Exception e) {
            // The error output uses the default text/plain type and the configured charset,
            // because the handler's own settings are not passed here.
            if (type == IHttpHandler.TYPE_CONTENT) {
                writeContent(request, response, getErrorMsg(e));
                return;
            }
            IDataBus bus = context.getAjax();
            setErrorInfo(bus, e);
            writeAjaxData(request, response, bus.toString());
            return;
        }
        finally {
            // handler is null when loading or creating the class failed, so those requests are not
            // logged. Otherwise the log gets the start time, the "class@method" key and the
            // elapsed milliseconds, whatever the outcome.
            if (handler != null) {
                handler.sendLog(start, clazzName + "@" + methodName,
                        (System.currentTimeMillis() - start), null);
            }
        }
    }

    public void destroy() {
    }

    public void writeContent(HttpServletRequest request, HttpServletResponse response,
            String content) throws IOException {
        writeContent(request, response, content, null, null);
    }

    /**
     * A null or empty contentType or charset falls back to text/plain and GlobalCfg.getCharset().
     * The body is encoded with the same charset the header names, and a null body is sent empty.
     */
    public void writeContent(HttpServletRequest request, HttpServletResponse response,
            String content, String contentType, String charset) throws IOException {
        if (contentType == null || "".equals(contentType)) {
            contentType = "text/plain";
        }
        if (charset == null || "".equals(charset)) {
            charset = GlobalCfg.getCharset();
        }
        response.setContentType(contentType + ";charset=" + charset);
        if (content == null) {
            content = "";
        }
        response.getOutputStream().write(content.getBytes(charset));
    }

    private String getAjaxString(BaseContext ctx) throws Exception {
        return ctx.getAjax().toString();
    }

    public void writeAjaxData(HttpServletRequest request, HttpServletResponse response,
            String outData) throws IOException {
        writeAjaxData(request, response, outData, null, null);
    }

    public void writeAjaxData(HttpServletRequest request, HttpServletResponse response,
            String outData, String contentType, String charset) throws IOException {
        // This is a substring test, so a value such as "gzip, deflate" allows compression.
        String encoding = request.getHeader("Accept-Encoding");
        boolean canGzip = false;
        if (encoding != null && (encoding.indexOf("gzip") > -1)) {
            canGzip = true;
        }
        if (contentType == null || "".equals(contentType)) {
            contentType = "text/plain";
        }
        if (charset == null || "".equals(charset)) {
            charset = GlobalCfg.getCharset();
        }
        response.setContentType(contentType + ";charset=" + charset);
        if (outData == null) {
            outData = "";
        }
        // Compression needs both client acceptance and the gzip.ajax setting. close() writes the
        // gzip trailer and also closes the response stream.
        if (canGzip && isGzipAjax) {
            response.setHeader("Content-Encoding", "gzip");
            GZIPOutputStream gz = new GZIPOutputStream(response.getOutputStream());
            gz.write(outData.getBytes(charset));
            gz.close();
        }
        else {
            response.getOutputStream().write(outData.getBytes(charset));
        }
    }

    private String getErrorMsg(Exception e) {
        return Utility.parseExceptionMessage(e);
    }

    private void setErrorInfo(IDataBus bus, Exception e) {
        String message = getErrorMsg(e);
        int index = message.indexOf(":svc:");
        if (index != -1) {
            message = message.substring(0, index);
            message = message.replaceFirst("@svc@", "●");
        }
        index = message.indexOf("●");
        if (index != -1) {
            bus.getContext().setResultCode(message.substring(0, index));
            bus.getContext().setResultInfo(message.substring(index + 1));
        }
        else {
            bus.getContext().setResultCode("-1");
            bus.getContext().setResultInfo(message);
        }
        if (!SystemCfg.isErrorStackOff) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            bus.getContext().setErrorInfo(sw.toString());
        }
    }
}
