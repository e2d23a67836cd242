/*
 * Login component that, when not rewinding, prefills the staff id and eparchy code from a
 * per-application login cookie before rendering its template. When an eparchy is required and no
 * root eparchy code is bound, the code falls back to the provice_code setting. A static main
 * method exercises DataMap parsing on a sample string.
 */
package com.valvalio.base.view.jwcs.login;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.data.IData;
import com.valvalio.common.data.IDataset;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.web.BaseContext;
import com.valvalio.web.BaseTempComponent;
import com.valvalio.web.util.CookieUtil;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

/**
 * Module登录
 */
public abstract class Login extends BaseTempComponent
{
    public abstract String getRootEparchyCode();

    public abstract boolean isNeedEparchy();

    public abstract void setLoginEparchys(IDataset loginEparchys);

    public abstract void setLoginStaffId(String loginStaffId);

    public abstract void setLoginEparchyCode(String loginEparchyCode);

    @Override
    protected void renderComponent(IMarkupWriter writer, final IRequestCycle requestCycle)
    {
        if (requestCycle.isRewinding())
        {
            return;
        }
        BaseContext ctx = getContext();

        String rootEparchyCode = getRootEparchyCode();
        boolean needEparchy = isNeedEparchy();
        // The cookie name ends with the configured application name, defaulting to base, so
        // applications keep separate login cookies.
        CookieUtil cookie = new CookieUtil(ctx, "LOGIN_COOKIE_" + GlobalCfg.getProperty("name", "base"), 24);
        cookie.load();

        String cookieStaffId = cookie.get("STAFF_ID");
        String cookieEparchyCode = cookie.get("EPARCHY_CODE");
        // The setters run only for values found in the cookie, so otherwise the bound properties
        // keep whatever they already hold.
        if (cookieStaffId != null)
        {
            this.setLoginStaffId(cookieStaffId);
        }

        if (cookieEparchyCode != null)
        {
            this.setLoginEparchyCode(cookieEparchyCode);
        }

        if (needEparchy)
        {
            if (rootEparchyCode == null)
            {
                rootEparchyCode = GlobalCfg.getProperty("provice_code", "YUNN");
            }
            IData param = new DataMap();
            param.put("AREA_CODE", rootEparchyCode);

        }
        super.renderComponent(writer, requestCycle);
    }

    public static void main(String[] args)
    {
        String text = "{BRE_PARAM_VALUE1=[\"IsLocalEparchyDiscnt\"], BRE_PARAM_VALUE2={TRADE_ID=[\"%TRADE_ID!\"], PARA_CODE1=[\"02\"], EPARCHY_CODE=[\"%EPARCHY_CODE!\"]}}";
        // Square brackets are removed and each equals sign becomes a colon before DataMap parses
        // the text.
        text = text.replaceAll("\\[|\\]", "");
        text = text.replaceAll("=", ":");
        IData data = new DataMap(text);
        System.out.println(data.getData("BRE_PARAM_VALUE2").get("TRADE_ID"));
    }
}
