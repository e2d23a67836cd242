/*
 * Answers AJAX requests for Tapestry pages. It builds links that carry the page name and a
 * component id path. When serving, it picks a page from the "page" parameter, may call a named
 * listener, and replies with the context's AJAX bus text, followed by HTML fragments rendered for
 * the comma-separated "partids". A failure in listener lookup, listener call or rendering writes
 * the bus with result code and info set instead. A static map shared by all requests lets a
 * component skip its next partial render, and that entry is removed once it is read.
 */
package com.valvalio.web.view.component.base;

import com.valvalio.common.config.CodeCfg;
import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.config.SystemCfg;
import com.valvalio.common.data.IDataBus;
import com.valvalio.common.util.Utility;
import com.valvalio.web.BaseContext;
import com.valvalio.web.view.page.ProtectedPage;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.tapestry.IActionListener;
import org.apache.tapestry.IComponent;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IPage;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.engine.AbstractService;
import org.apache.tapestry.engine.IEngineServiceView;
import org.apache.tapestry.engine.ILink;
import org.apache.tapestry.html.HTMLWriter;
import org.apache.tapestry.request.ResponseOutputStream;

public class AjaxService extends AbstractService {

    public static final String SERVICE_NAME = GlobalCfg.getProperty("service.ajax.name", "ajax");

    protected static final transient Logger log = Logger.getLogger(AjaxService.class);

    /**
     * Read once at class load; gzip is possible only when the setting is exactly "true".
     */
    private static final boolean isGzipAjax = "true".equals(GlobalCfg.getProperty("gzip.ajax", "false"));

    /**
     * Shared by all threads and requests. Only false is ever stored, so an entry means the
     * component is suppressed and no entry means it renders. Keys look like "table_3": the
     * component id plus "_" plus its instance number.
     */
    private static ConcurrentHashMap<String, Boolean> renderAttr = new ConcurrentHashMap<String, Boolean>(2000);

    /**
     * Unknown ids render by default.
     */
    public static boolean isComponentRender(String uniqueId) {
        Boolean val = renderAttr.get(uniqueId);
        return val == null ? true : val;
    }

    /**
     * Turning rendering back on removes the entry, so the map holds only suppressions.
     */
    public static void setComponentRender(String uniqueId, boolean render) {
        if (render)
            removeComponentRender(uniqueId);
        else
            renderAttr.put(uniqueId, render);
    }

    public static void removeComponentRender(String uniqueId) {
        renderAttr.remove(uniqueId);
    }

    /**
     * The link context is the page name, then the component id path if there is one. The ""
     * placeholder is replaced by the page name on the next step.
     */
    public ILink getLink(IRequestCycle cycle, IComponent component, Object[] parameters) {
        String pageName = component.getPage().getPageName();
        String idPath = component.getIdPath();

        String[] context = idPath != null ? new String[] { "", idPath } : new String[] { "" };
        context[0] = pageName;
        return constructLink(cycle, SERVICE_NAME, context, parameters, true);
    }

    public String getName() {
        return SERVICE_NAME;
    }

    /**
     * Order matters: the page is activated before its listener runs, the listener runs before
     * parts render, and parts render before the bus is serialized. Each exit after activation
     * calls cleanupParametersAfterRender.
     */
    public void service(IEngineServiceView view, IRequestCycle cycle, ResponseOutputStream res) throws ServletException, IOException {
        HttpServletRequest request = cycle.getRequestContext().getRequest();
        HttpServletResponse response = cycle.getRequestContext().getResponse();

        String pageName = request.getParameter("page");
        String listenerName = request.getParameter("listener");

        ProtectedPage page = null;
        // A missing, empty or whitespace-only page parameter falls back to the cycle's current
        // page.
        if (pageName != null && !"".equals(pageName.trim())) {
            page = (ProtectedPage) cycle.getPage(pageName);
        } else {
            page = (ProtectedPage) cycle.getPage();
        }

        String[] partIdSet = null;
        String partIds = request.getParameter("partids");
        if (partIds != null && !"".equals(partIds)) {
            // Only the whole string is trimmed, so "a, b" yields "a" and " b".
            partIdSet = partIds.trim().split(",");
        }

        String outData = "";
        BaseContext ctx = null;
        // With no page, outData stays "" and an empty body is written.
        if (page != null) {
            cycle.activate(page);
            ctx = page.getContext();
            if (listenerName != null && !"".equals(listenerName.trim())) {
                IActionListener listener = null;
                try {
                    // If lookup throws, the reply carries code "-1", a localized message naming
                    // the listener, and optionally the stack trace. It is written at once and
                    // nothing is rendered.
                    listener = (IActionListener) page.getListeners().getListener(listenerName);
                } catch (Exception e) {
                    IDataBus bus = ctx.getAjax();
                    bus.getContext().setResultCode("-1");
                    bus.getContext().setResultInfo(
                            CodeCfg.getProperty("ajax.service.listener.not.find", new String[] { listenerName }, "ajax.service.listener.not.find"));

                    if (!SystemCfg.isErrorStackOff) {
                        StringWriter sw = new StringWriter();
                        e.printStackTrace(new PrintWriter(sw));
                        bus.getContext().setErrorInfo(sw.toString());
                    }

                    writeAjaxData(request, response, res, bus.toString());
                    page.cleanupParametersAfterRender(cycle);
                    return;
                } finally {
                    // Runs in finally, so the debug line is logged whether or not lookup
                    // succeeded.
                    if (log.isDebugEnabled()) {
                        log.debug(pageName + " ajax listener " + listenerName + " triggered.");
                    }
                }

                try {
                    // A null listener is skipped and rendering still happens.
                    if (listener != null) {
                        listener.actionTriggered(page, cycle);
                    }
                } catch (Exception e) {
                    IDataBus bus = ctx.getAjax();
                    // setErrorInfo may split a service error code out of the exception message.
                    setErrorInfo(bus, e);

                    writeAjaxData(request, response, res, bus.toString());
                    page.cleanupParametersAfterRender(cycle);
                    return;
                }
            }

            try {
                // Because parts render first, the bus text reflects any state set while rendering.
                String partData = getPartString(ctx, cycle, page, partIdSet);
                outData = getAjaxString(ctx);

                if (partData != null && !"".equals(partData)) {
                    // Reply layout: bus text, a newline, then the concatenated part blocks. The
                    // newline is added only when some part produced output.
                    outData += "\n" + partData;
                }
                page.cleanupParametersAfterRender(cycle);
            } catch (Exception e) {
                IDataBus bus = ctx.getAjax();
                setErrorInfo(bus, e);
                writeAjaxData(request, response, res, bus.toString());
                page.cleanupParametersAfterRender(cycle);
                return;
            }
        }

        //write data
        writeAjaxData(request, response, res, outData);
    }

    /**
     * Each non-empty id is a dotted path walked down from the page, e.g. "flow.table.topPart" goes
     * page → flow → table → topPart. Paths that stop early or resolve to the page add nothing.
     * Each resolved part is emitted as <__part_ID>html</__part_ID>, where ID is the last
     * component's own id.
     */
    private String getPartString(BaseContext ctx, IRequestCycle cycle, IPage page, String[] partIdSet) throws Exception {
        StringBuffer sb = new StringBuffer();
        if (partIdSet != null && partIdSet.length > 0) {
            for (String partId : partIdSet) {
                if (partId != null && !"".equals(partId)) {
                    String[] componentIds = partId.split("\\.");
                    IComponent found = page;
                    for (String componentId : componentIds) {
                        found = found.getComponent(componentId);
                        if (found == null) //如果取不到子component，则放弃该ID,继续循环处理。
                        {
                            break;
                        }
                    }

                    //如果取到的Component为空或为页面本身则不处理
                    if (found == page || found == null) {
                        continue;
                    }

                    String outPartId = found.getId();
                    IComponent partComponent = found;

                    //如果取到的为Part,则需要去除所有Part父Component。如取：flow.table.topPart,取到的为topPart,则直接渲染该component
                    //如果取到的为非Part,如flow.table。如果渲染flow.table,首先会渲染上级的父Component，然后再抠html取table(该方法不推荐)
                    if (componentIds.length > 1 && found instanceof Part) {
                        IComponent container = found.getContainer();
                        if (container == page) {
                            //flow取到的Part组件是页面，则直接使用该component
                            partComponent = found;
                        } else {
                            partComponent = container;
                        }
                    }

                    StringWriter sw = new StringWriter();
                    IMarkupWriter writer = new HTMLWriter(new PrintWriter(sw));
                    partComponent.render(writer, cycle);
                    writer.flush();
                    String html = sw.toString();

                    //如果渲染的不是指定的part,则从html中截取该part的内容
                    if (!outPartId.equals(partComponent.getId())) {
                        // Extraction needs the container's HTML to hold both markers for this id.
                        // It takes the text between the first begin marker and the first end
                        // marker. If either marker is missing, the whole container HTML is used.
                        String beginTag = "<__part_" + outPartId + ">";
                        String endTag = "</__part_" + outPartId + ">";

                        int start = html.indexOf(beginTag);
                        int end = html.indexOf(endTag);
                        if (start > -1 && end > -1) {
                            html = html.substring(start + beginTag.length(), end);
                        }
                    }

                    // The key comes from the component actually rendered, which may be the
                    // container, not the requested part. Components that are not AbstractComponent
                    // use instance number -1.
                    String uniqueId = partComponent.getId() + "_" + (partComponent instanceof com.valvalio.web.view.component.AbstractComponent ? ((com.valvalio.web.view.component.AbstractComponent) partComponent).getInstanceNumber() : -1L);
                    if (isComponentRender(uniqueId)) {
                        sb.append("<__part_" + outPartId + ">" + html + "</__part_" + outPartId + ">");
                    }

                    // Removed even when it was not set, so a suppression lasts for one AJAX reply
                    // only.
                    removeComponentRender(uniqueId);
                }
            }
        }

        return sb.toString();
    }

    private String getAjaxString(BaseContext ctx) throws Exception {
        return ctx.getAjax().toString();
    }

    /**
     * Gzip is used only when the request's Accept-Encoding contains "gzip" and the setting allows
     * it. The content type always names the configured charset, which is also used to encode the
     * bytes.
     */
    public void writeAjaxData(HttpServletRequest request, HttpServletResponse response, ResponseOutputStream res, String outData) throws IOException {
        String encoding = request.getHeader("Accept-Encoding");
        boolean canGzip = false;
        if (encoding != null && encoding.indexOf("gzip") > -1) {
            canGzip = true;
        }
        String charset = GlobalCfg.getCharset();
        res.setContentType("text/plain;charset=" + charset);

        if (outData == null) {
            outData = "";
        }

        if (canGzip && isGzipAjax) {
            response.setHeader("Content-Encoding", "gzip");

            GZIPOutputStream gz = new GZIPOutputStream(res);
            gz.write(outData.getBytes(charset));
            // Closing the GZIPOutputStream writes the gzip trailer and also closes res.
            gz.close();
        } else {
            res.write(outData.getBytes(charset));
        }
    }

    private String getErrorMsg(Exception e) {
        return Utility.parseExceptionMessage(e);
    }

    /**
     * Example: "E100@svc@Bad input:svc:detail" is cut to "E100@svc@Bad input", then becomes
     * "E100●Bad input". That gives code "E100" and info "Bad input". A message that already holds
     * "●" is split the same way. With no "●", the code is "-1" and the whole message is the info.
     * The stack trace is added unless SystemCfg.isErrorStackOff is set.
     */
    private void setErrorInfo(IDataBus bus, Exception e) {
        String message = getErrorMsg(e);
        //截去":svc:"之后的内容，并以"●"分隔错误编码与错误信息
        int index = message.indexOf(":svc:");
        if (index != -1) {
            message = message.substring(0, index);
            message = message.replaceFirst("@svc@", "●");
        }

        index = message.indexOf("●");
        if (index != -1) {
            bus.getContext().setResultCode(message.substring(0, index));
            bus.getContext().setResultInfo(message.substring(index + 1));
        } else {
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
