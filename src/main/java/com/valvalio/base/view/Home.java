/*
 * Backs the login flow: loginHome asks the configured access service to authenticate, copies its
 * result into the visit, records who logged in and from where, and returns a fresh check flag to
 * the browser as ajax data. The client then posts that flag to excuteMain, which switches the
 * request to the engine's main page, hands it the flag and runs that page's init listener.
 */
package com.valvalio.base.view;

import com.valvalio.base.util.AccessFactory;
import com.valvalio.common.config.CodeCfg;
import com.valvalio.common.data.IData;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.util.Utility;
import com.valvalio.web.BaseContext;
import com.valvalio.web.BaseEngine;
import com.valvalio.web.BasePage;
import com.valvalio.web.util.BaseUtil;
import com.valvalio.web.view.VisitManager;

import javax.servlet.http.HttpServletRequest;

import org.apache.tapestry.IActionListener;
import org.apache.tapestry.IRequestCycle;

/**
 * Home
 */
public abstract class Home extends BasePage
{

    public void loginHome(IRequestCycle cycle) throws Exception
    {
        BaseContext ctx = getContext();
        // A null result means the access service declined the login, and the method returns before
        // any visit or session change.
        IData data = AccessFactory.getAccess().login(cycle, ctx, this);
        if (data == null)
            return;
        // 把登陆信息放入visit
        for (String key : data.keySet())
        {
            // Every value is stored as a string, and null values become empty strings.
            getVisit().set(key, (data.get(key) == null) ? "" : data.get(key).toString());
        }

        String flag = Utility.getUniqeName();
        // The same unique flag goes into the session here and into the ajax reply below, so both
        // sides hold one value.
        ctx.getSession().setAttribute("LOGIN_CHECK_FLAG", flag);
        String staffId = ctx.getParameter("STAFF_ID");
        VisitManager.getVisit().set("login_userId", staffId);
        VisitManager.getVisit().set("login_time", String.valueOf(System.currentTimeMillis()));
        VisitManager.getVisit().set("login_ip", BaseUtil.getClientIP(cycle.getRequestContext().getRequest()));
        VisitManager.storeVisit(cycle.getRequestContext().getRequest());
        IData r = new DataMap();
        r.put("LOGIN_CHECK_FLAG", flag);
        ctx.setAjax(r);

    }

    /**
     * 执行主入口，只接受POST请求，把登陆flag传给主页面并触发其init
     * 
     * @param cycle
     * @throws Exception
     */
    public void excuteMain(IRequestCycle cycle) throws Exception
    {
        BaseContext ctx = getContext();
        HttpServletRequest req = cycle.getRequestContext().getRequest();
        if (!"POST".equals(req.getMethod()))
            Utility.error(CodeCfg.getProperty("com.valvalio.base.view.Home.login"));
        // 读取登陆flag
        String flag = ctx.getParameter("LOGIN_CHECK_FLAG", "");
        BasePage page = (BasePage) cycle.getPage(((BaseEngine) cycle.getEngine()).getMainPage());
        cycle.activate(page);
        page.addAttr("LOGIN_CHECK_FLAG", flag);
        IActionListener listener = (IActionListener) page.getListeners().getListener("init");
        listener.actionTriggered(page, page.getRequestCycle());
    }

}
