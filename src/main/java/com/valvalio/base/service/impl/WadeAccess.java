/*
 * Implements IAccess with a verification-code check at login and menus built in code rather than
 * read from configuration. login requires a non-empty VERIFY_CODE equal to the value stored under
 * __SESSION_VERIFY__ in the session, then calls the home page's login and updates the remember-me
 * cookie. loadMenu and loadShortCutMenu build fixed rows whose titles come from CodeCfg message
 * keys, and neither keeps state between calls.
 */
package com.valvalio.base.service.impl;

import com.valvalio.base.service.interfaces.IAccess;
import com.valvalio.common.config.CodeCfg;
import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.data.IData;
import com.valvalio.common.data.IDataset;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.data.impl.DatasetList;
import com.valvalio.common.util.Utility;
import com.valvalio.web.BaseContext;
import com.valvalio.web.BasePage;
import com.valvalio.web.util.CookieUtil;

import org.apache.tapestry.IRequestCycle;

/**
 * 用于系统的帐户等级管理类实现
 * 
 */
public class WadeAccess implements IAccess
{
    /**
     * 记录不记住用户名
     */
    private static final String REMEMBER_LOGIN_NO = "0";

    /**
     * 记录记住用户名
     */
    private static final String REMEMBER_LOGIN_YES = "1";

    /**
     * 用户登录登录
     * 
     * @param cycle
     *            IRequestCycle
     * @param ctx
     *            BaseContext
     * @param homePage
     *            BasePage
     * @return IData
     */
    public IData login(IRequestCycle cycle, BaseContext ctx, BasePage homePage)
    {
        // Returned empty on success; each failed check instead reports through Utility.error and
        // returns null.
        IData data = new DataMap();
        String loginFlag = ctx.getParameter("LOGIN_FLAG", REMEMBER_LOGIN_NO);
        String staffId = ctx.getParameter("STAFF_ID");
        String eparchyCode = ctx.getParameter("EPARCHY_CODE");
        String verifyCode = ctx.getParameter("VERIFY_CODE");
        if (eparchyCode != null)
            eparchyCode = eparchyCode.trim();
        // Trimming first means a code made only of spaces counts as missing and reaches the final
        // else branch.
        if (verifyCode != null)
            verifyCode = verifyCode.trim();
        if (verifyCode != null && !"".equals(verifyCode))
        {
            // A null attribute means the session holds no issued code; this is reported with the
            // illegallogin message before any comparison.
            Object sessionVerifyCode = ctx.getSession().getAttribute("__SESSION_VERIFY__");
            if (sessionVerifyCode == null)
            {
                Utility.error(CodeCfg.getProperty("com.valvalio.base.service.impl.WadeAccess.illegallogin"));
                return null;
            }
            // String.equals against an Object is true only when the session value is a String with
            // the same characters, so the check is case-sensitive.
            if (!verifyCode.equals(sessionVerifyCode))
            {
                Utility.error(CodeCfg.getProperty("com.valvalio.base.service.impl.WadeAccess.codenotright"));
                return null;
            }
            try
            {
                // Runs only after the codes match; if it throws, the deepest cause is printed and
                // the exception is passed to Utility.error.
                homePage.login(cycle);
            }
            catch (Exception e)
            {
                Utility.getBottomException(e).printStackTrace();
                Utility.error(e);
            }
            // Uses the same cookie name, the same 168 argument and the same remember/forget rules
            // as BaseAccess.login, but is reached only after the verification code matched.
            CookieUtil cookie = new CookieUtil(ctx, "LOGIN_COOKIE_" + GlobalCfg.getProperty("name", "base"), 24 * 7);
            if (loginFlag.equals(REMEMBER_LOGIN_YES))
            {
                if (!"".equals(staffId))
                    cookie.put("STAFF_ID", staffId);
                if (!"".equals(eparchyCode))
                    cookie.put("EPARCHY_CODE", eparchyCode);
            }
            else
            {
                cookie.remove("STAFF_ID");
                cookie.remove("EPARCHY_CODE");
                cookie.remove("SUBSYS_CODE");
            }
            cookie.store();

            return data;
        }
        else
        {
            // Reached when VERIFY_CODE is absent, empty or only whitespace.
            Utility.error(CodeCfg.getProperty("com.valvalio.base.service.impl.WadeAccess.validatecode"));
            return null;
        }
    }

    /**
     * 装载菜单
     * 
     * @param cycle
     *            IRequestCycle
     * @param ctx
     *            BaseContext
     * @param basePage
     *            BasePage
     * @return IDataset
     */
    public IDataset loadMenu(IRequestCycle cycle, BaseContext ctx, BasePage basePage)
    {
        IData param = new DataMap();
        String subsysCode = ctx.getParameter("SUBSYS_CODE");// 站点标识
        subsysCode = "NCM";// 固定使用 NCM
        param.put("SUBSYS_CODE", subsysCode);

        // Rows form two levels linked by PARENT_MENU_ID. Each level-2 row reuses its parent's
        // MENU_ID, title key and MOD_NAME, so the parent and child rows open the same page.
        IDataset ds = new DatasetList();
        IData da1 = new DataMap();
        da1.put("CLASS_LEVEL", "1");
        da1.put("MENU_ID", "crmRE10");
        da1.put("MENU_TITLE", CodeCfg.getProperty("com.valvalio.base.service.impl.WadeAccess.menu1"));
        da1.put("MOD_NAME", "/resmanm/resmanm?service=page/brt.entityCardImport");
        ds.add(da1);
        IData da11 = new DataMap();
        da11.put("PARENT_MENU_ID", "crmRE10");
        da11.put("CLASS_LEVEL", "2");
        da11.put("MENU_ID", "crmRE10");
        da11.put("MENU_TITLE", CodeCfg.getProperty("com.valvalio.base.service.impl.WadeAccess.menu1"));
        da11.put("MOD_NAME", "/resmanm/resmanm?service=page/brt.entityCardImport");
        ds.add(da11);

        IData da2 = new DataMap();
        da2.put("CLASS_LEVEL", "1");
        da2.put("MENU_ID", "crm5812");
        da2.put("MENU_TITLE", CodeCfg.getProperty("com.valvalio.base.service.impl.WadeAccess.menu2"));
        da2.put("MOD_NAME", "/custmanm/custmanm?service=page/groupmembermgr_qd.QdGmbInfoQry&listener=init");
        ds.add(da2);
        IData da21 = new DataMap();
        da21.put("PARENT_MENU_ID", "crm5812");
        da21.put("CLASS_LEVEL", "2");
        da21.put("MENU_ID", "crm5812");
        da21.put("MENU_TITLE", CodeCfg.getProperty("com.valvalio.base.service.impl.WadeAccess.menu2"));
        da21.put("MOD_NAME", "/custmanm/custmanm?service=page/groupmembermgr_qd.QdGmbInfoQry&listener=init");
        ds.add(da21);

        // The third top-level entry has no level-2 child, so the dataset holds five rows: three at
        // level 1 and two at level 2.
        IData da3 = new DataMap();
        da3.put("CLASS_LEVEL", "1");
        da3.put("MENU_ID", "crm5809");
        da3.put("MENU_TITLE", CodeCfg.getProperty("com.valvalio.base.service.impl.WadeAccess.menu3"));
        da3.put("MOD_NAME", "/custmanm/custmanm?service=page/groupmembermgr_qd.QdGroupMemberManager&listener=setCondition");
        ds.add(da3);

        return ds;
    }

    /**
     * 装载快捷菜单
     * 
     * @param cycle
     *            IRequestCycle
     * @param context
     *            BaseContext
     * @param basePage
     *            BasePage
     * @return IDataset
     */
    public IDataset loadShortCutMenu(IRequestCycle cycle, BaseContext context, BasePage basePage)
    {
        // Returns the same three targets as loadMenu, all at level 2, with matching MENU_ID
        // values, title keys and MOD_NAME URLs, so each shortcut lines up with a menu row by ID.
        IDataset ds = new DatasetList();
        IData da1 = new DataMap();
        da1.put("CLASS_LEVEL", "2");
        da1.put("MENU_ID", "crmRE10");
        da1.put("MENU_TITLE", CodeCfg.getProperty("com.valvalio.base.service.impl.WadeAccess.menu1"));
        da1.put("MOD_NAME", "/resmanm/resmanm?service=page/brt.entityCardImport");
        ds.add(da1);

        IData da2 = new DataMap();
        da2.put("CLASS_LEVEL", "2");
        da2.put("MENU_ID", "crm5812");
        da2.put("MENU_TITLE", CodeCfg.getProperty("com.valvalio.base.service.impl.WadeAccess.menu2"));
        da2.put("MOD_NAME", "/custmanm/custmanm?service=page/groupmembermgr_qd.QdGmbInfoQry&listener=init");
        ds.add(da2);

        IData da3 = new DataMap();
        da3.put("CLASS_LEVEL", "2");
        da3.put("MENU_ID", "crm5809");
        da3.put("MENU_TITLE", CodeCfg.getProperty("com.valvalio.base.service.impl.WadeAccess.menu3"));
        da3.put("MOD_NAME", "/custmanm/custmanm?service=page/groupmembermgr_qd.QdGroupMemberManager&listener=setCondition");
        ds.add(da3);

        return ds;
    }
}
