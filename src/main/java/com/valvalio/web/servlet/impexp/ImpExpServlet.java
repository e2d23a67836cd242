/*
 * Serves asynchronous import/export progress requests, GET or POST alike, through one shared
 * import/export action. Init copies the servlet's init parameters into a map, loads the action
 * class named in global configuration or else DefaultImpExpAction, and gives it the map. Each
 * request picks its work from listenerMethod: refreshStatus starts the service when no id is given
 * and then returns progress, cancel stops it, and initTimer returns timer data. Replies are plain
 * text in the configured charset, gzipped when client and configuration both allow it.
 */
package com.valvalio.web.servlet.impexp;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.data.IData;
import com.valvalio.common.data.IVisit;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.util.AbstractImpExpAction;
import com.valvalio.common.util.Utility;
import com.valvalio.common.util.impl.DefaultImpExpAction;
import com.valvalio.web.BaseContext;
import com.valvalio.web.view.VisitManager;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 异步导入导出servlet，此类可拓展
 */
public class ImpExpServlet extends HttpServlet {
    private static final transient Logger log = Logger.getLogger(ImpExpServlet.class);
    protected IData initConfig = new DataMap();
    /**
     * Created once in init and shared by every request; doService locks on it.
     */
    protected AbstractImpExpAction impExpAction = null;

    public ImpExpServlet() {
    }

    public void init(ServletConfig config) throws ServletException {
        super.init(config);

        // Parameters are gathered first so the full map is ready, and initImpExpAction always
        // leaves impExpAction non-null, which the next line needs.
        this.initConfig(config);
        this.initImpExpAction(initConfig);
        impExpAction.initConfig(initConfig);
    }

    public void destroy() {
        super.destroy();
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

        try {
            // Failures are logged through Utility.error and not rethrown, so the client gets no
            // error status from here.
            doService(request, response);
        } catch (Exception e) {
            Utility.error(Utility.getBottomException(e));
        }
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            doService(request, response);
        } catch (Exception e) {
            Utility.error(Utility.getBottomException(e));
        }
    }

    /**
     * 通过界面参数调用实际的执行服务
     * 
     * @param request
     * @param response
     * @throws Exception
     */
    protected void doService(HttpServletRequest request, HttpServletResponse response) throws Exception {
        BaseContext ctx = new BaseContext(request, response);
        IData param = ctx.getData();
        String fileSerializeId = request.getParameter("fileSerializeId");
        String listener = request.getParameter("listenerMethod");
        IVisit visit = VisitManager.getVisit(request);
        // One action serves every request, so each request runs it under its own visit in turn
        synchronized (impExpAction) {
            // Set inside the lock so no other request can swap the visit while this one uses the
            // action.
            impExpAction.setVisit(visit);

            // 初始化进度条
            if ("refreshStatus".equals(listener) && (fileSerializeId == null || "".equals(fileSerializeId) || "undefined".equals(fileSerializeId))) {
                fileSerializeId = impExpAction.getSerializeId();
                param.put("fileSerializeId", fileSerializeId);
                impExpAction.callService(param);
            }

            // 返回进度
            if ("refreshStatus".equals(listener)) {
                this.getProgressData(request, response, fileSerializeId);
            }
            // 取消进度服务
            else if ("cancel".equals(listener)) {
                impExpAction.cancelProgress(param);
            }
            // 初始化定时器
            else if ("initTimer".equals(listener)) {
                initTimer(request, response);
            }
        }
    }

    /**
     * 获取进度数据，通过ajax返回
     * 
     * @param request
     * @param response
     * @param fileSerializeId
     * @throws Exception
     */
    protected void getProgressData(HttpServletRequest request, HttpServletResponse response, String fileSerializeId) throws Exception {
        writeAjaxData(request, response, impExpAction.getProgressData(fileSerializeId));
    }

    /**
     * Gzip is used only when Accept-Encoding contains gzip and the gzip.ajax property is the text
     * true, default false; for example a header of gzip, deflate with gzip.ajax unset sends plain
     * bytes. A null body becomes empty, and one charset both names the content type and encodes
     * the bytes.
     */
    public void writeAjaxData(HttpServletRequest request, HttpServletResponse response, String outData) throws IOException {
        OutputStream res = response.getOutputStream();
        String encoding = request.getHeader("Accept-Encoding");
        boolean canGzip = false;
        if (encoding != null && encoding.indexOf("gzip") > -1) canGzip = true;
        boolean isGzipAjax = "true".equals(GlobalCfg.getProperty("gzip.ajax", "false"));
        String charset = GlobalCfg.getCharset();
        response.setContentType("text/plain;charset=" + charset);
        if (outData == null) outData = "";
        if (canGzip && isGzipAjax) {
            response.setHeader("Content-Encoding", "gzip");
            GZIPOutputStream gz = new GZIPOutputStream(res);
            gz.write(outData.getBytes(charset));
            // Closing writes the gzip trailer; without it the body would be truncated.
            gz.close();
        }
        else res.write(outData.getBytes(charset));
        res.flush();
        res.close();
    }

    protected void initTimer(HttpServletRequest request, HttpServletResponse response) throws Exception {
        BaseContext ctx = new BaseContext(request, response);
        IData param = ctx.getData();
        writeAjaxData(request, response, impExpAction.initTimer(param));
    }

    /**
     * A null or empty class name becomes ClassNotFoundException so it falls back like a missing
     * class, a failed no-argument constructor or a class that is not an AbstractImpExpAction: each
     * ends in DefaultImpExpAction.
     */
    private void initImpExpAction(IData initConfig) {
        String actionClazz = GlobalCfg.getImpExpAction();
        try {
            if ("".equals(actionClazz) || actionClazz == null) throw new ClassNotFoundException("action is empty");
            Class<?> clazz = this.getClass().getClassLoader().loadClass(actionClazz);
            impExpAction = (AbstractImpExpAction) clazz.newInstance();
        } catch (Exception e) {
            if (log.isInfoEnabled()) {
                log.info("init imp exp action [" + actionClazz + "], use DefaultImpExpAction.");
            }
            impExpAction = new DefaultImpExpAction();
        }
        if (log.isDebugEnabled()) {
            log.debug("file servlet init action " + impExpAction.getClass().getName());
        }
    }

    private void initConfig(ServletConfig config) throws ServletException {
        Enumeration enu = config.getInitParameterNames();
        while (enu.hasMoreElements()) {
            String name = (String) enu.nextElement();
            String value = config.getInitParameter(name);
            this.initConfig.put(name, value);
            if (log.isInfoEnabled()) {
                log.info("file servlet add init config " + name + "=" + value);
            }
        }
    }
}
