/*
 * Renders a floating message component and also answers its AJAX callbacks. On a normal render it
 * requires an explicit id, defaults the name to that id and normalizes the type. It then renders
 * the template and builds a script that creates window.FloatMsg_<id> through $.floatmsg, with a
 * config object and at most one content source. When the request parameter wade_renderType is "1",
 * performTipAction runs instead. It passes the content and staff id to the ITips handler taken
 * from FloatMsgCreatorFactory and returns only a result flag as AJAX data.
 */
package com.valvalio.web.view.component.floatmsg;

import com.valvalio.common.config.CodeCfg;
import com.valvalio.common.data.IData;
import com.valvalio.common.data.IVisit;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.util.ITips;
import com.valvalio.web.BaseContext;
import com.valvalio.web.BaseTempComponent;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

/**
 * 浮动窗口组件
 * 
 */
public abstract class FloatMsg extends BaseTempComponent
{

    /**
     * The factory returns one shared handler, so every FloatMsg instance talks to the same object
     * and its state.
     */
    private ITips _floatMsg;

    public FloatMsg()
    {
        _floatMsg = FloatMsgCreatorFactory.getFloatMsg();
    }

    public abstract String getName();

    public abstract void setName(String name);

    public abstract String getTitle();

    public abstract String getFloatMsgId();

    public abstract String getDivid();

    public abstract void setFloatMsgId(String floatMsgId);

    public abstract String getSubsys();

    public abstract String getUrl();

    public abstract String getPageName();

    public abstract String getParams();

    public abstract String getListener();

    public abstract String getAfterAction();

    public abstract String getOpenAction();

    public abstract String getTime();

    public abstract String getType();

    public abstract void setType(String type);

    private static final String SCRIPT_PATH = "component/floatmsg/floatmsg.js";

    @Override
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle)
    {

        if (cycle.isRewinding())// 如果是表单回发数据，不需要进行渲染
        {
            return;
        }

        String type = cycle.getRequestContext().getRequest().getParameter("wade_renderType");

        if ("1".equals(type))
        {
            performTipAction(writer, cycle);
            return;
        }

        // 浮动消息组件，存在弹出窗口内容
        String componentId = getId();
        // An id starting with "$FloatMsg" is rejected because the id is used verbatim as
        // floatMsgId and in the JavaScript global name.
        if (componentId.startsWith("$FloatMsg"))
        {
            throw new ApplicationRuntimeException("The parameter 'jwcid' of @FloatMsg must contain an id.", this, null,
                    null);
        }

        String name = getName();
        if (Tapestry.isBlank(name))
        {
            name = componentId;
            setName(name);
        }

        setFloatMsgId(componentId);
        // Any type other than "notice" is replaced with an empty string.
        setType("notice".equals(getType()) ? "notice" : "");
        // The template renders only after name, floatMsgId and type are set, so it sees those
        // values.
        super.renderComponent(writer, cycle);

        /*
         * 下面是脚本相关操作
         */
        String subsys = getSubsys();
        String divId = getDivid();
        String url = getUrl();
        String page = getPageName();
        String listener = getListener();
        String params = getParams();

        String afterAction = getAfterAction();
        String openAction = getOpenAction();
        String rememberText = CodeCfg.getProperty("html.view.component.floatmsg.remember");
        String time = getTime();

        // Each optional value becomes either a single-quoted JavaScript literal or the bare word
        // null, e.g. subsys "sys1" becomes "'sys1'" and a blank subsys becomes "null".
        subsys = Tapestry.isBlank(subsys) ? "null" : "'" + subsys + "'";
        page = Tapestry.isBlank(page) ? "null" : "'" + page + "'";
        listener = Tapestry.isBlank(listener) ? "null" : "'" + listener + "'";
        params = Tapestry.isBlank(params) ? "null" : "'" + params + "'";
        afterAction = Tapestry.isBlank(afterAction) ? "null" : "'" + afterAction + "'";
        openAction = Tapestry.isBlank(openAction) ? "null" : "'" + openAction + "'";
        rememberText = "'" + rememberText + "'";
        // Empty or non-numeric time becomes 0 (StringUtils.isNumeric is true for the empty string).
        time = StringUtils.isNotEmpty(time) && StringUtils.isNumeric(time) ? time : "0";

        // For example, afterAction "done", a blank openAction and time "5" produce
        // {afterAction:'done',openAction:null,time:5}.
        StringBuilder cfg = new StringBuilder();
        cfg.append("{");
        cfg.append("afterAction:" + afterAction);
        cfg.append(",openAction:" + openAction);
        cfg.append(",time:" + time);
        cfg.append("}");

        StringBuilder script = new StringBuilder();
        script.append("window.FloatMsg_" + componentId + "=new $.floatmsg('" + componentId + "'," + cfg.toString()
                + ");");

        // Content sources are tried in order: div, then url, then page. The page test compares
        // with the quoted form, so a blank page adds no setter at all.
        if (!Tapestry.isBlank(divId))
        {
            script.append("window.FloatMsg_" + componentId + ".setArticle('" + divId + "');");
        }
        else if (!Tapestry.isBlank(url))
        {
            script.append("window.FloatMsg_" + componentId + ".setUrl('" + url + "');");
        }
        else if (!("null".equals(page)))
        {
            script.append("window.FloatMsg_" + componentId + ".setPage(" + subsys + "," + page + "," + listener + ","
                    + params + ");");
        }

        // On a normal page, the init script is wrapped in $(function(){...}) and placed before the
        // body end under the key FloatMsg_<id>, so it runs once the DOM is ready.
        if (isAjaxServiceRequest(cycle))
        {
            includeScript(writer, SCRIPT_PATH, true, false);
            addScriptContent(writer, script.toString());
        }
        else
        {
            getPage().addResAfterBodyBegin(SCRIPT_PATH, true, false);
            getPage().addScriptBeforeBodyEnd("FloatMsg_" + componentId,
                    "$(function(){\r\n" + script.toString() + "\r\n});");
        }
    }

    /**
     * The request's content and customData, plus login_userId from the visit when a visit exists,
     * are copied into the current context data. actionType is read from that same data. "hasShow"
     * goes to hasShowContent and every other type goes to action. The data is then replaced by a
     * fresh map holding only result, sent as the AJAX response, and template output is suppressed.
     */
    public void performTipAction(IMarkupWriter writer, IRequestCycle cycle)
    {
        BaseContext ctx = this.getContext();
        IData data = ctx.getCurrentData();
        IVisit visit = getVisit();
        String content = ctx.getParameter("content");
        data.put("content", content);
        data.put("customData", ctx.getParameter("customData"));
        if (visit != null)
        {
            data.put("staffId", visit.get("login_userId"));
        }
        // 查看当品消息对应信息是否显示过

        String actionType = data.getString("actionType");
        boolean result = false;
        if ("hasShow".equals(actionType))
        {
            result = _floatMsg.hasShowContent(data);
        }
        else
        {
            result = _floatMsg.action(actionType, data);
        }

        data = new DataMap();
        data.put("result", result);
        this.getContext().setAjax(data);
        setRenderContent(false);
    }
}
