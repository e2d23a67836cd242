/*
 * Implements IAccess by building the navigation menu from the Menus/Group section of develop.xml
 * and the shortcut menu from its ShortCutMenus/ShortCutMenu section, and by saving or clearing
 * login fields in a cookie. loadMenu flattens the three-level XML tree into one dataset whose rows
 * point to their parents through PARENT_MENU_ID, and keeps that dataset in the static menus field.
 * Later calls return a new DatasetList built from that field. loadShortCutMenu relies on the
 * field: it calls loadMenu when the field is still null, then finds each shortcut's MENU_ID by
 * matching url against the stored rows.
 */
package com.valvalio.base.service.impl;

import com.valvalio.base.service.interfaces.IAccess;
import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.config.XMLConfig;
import com.valvalio.common.data.IData;
import com.valvalio.common.data.IDataset;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.data.impl.DatasetList;
import com.valvalio.common.util.Utility;
import com.valvalio.web.BaseContext;
import com.valvalio.web.BasePage;
import com.valvalio.web.util.CookieUtil;

import java.util.List;

import org.apache.tapestry.IRequestCycle;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * 用于系统的帐户等级管理类实现
 */
public class BaseAccess implements IAccess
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
     * Static, so the menu built by loadMenu is shared by every instance and request; it stays null
     * until the first load completes, and an empty result is rebuilt on the next call.
     */
    private static IDataset menus = null;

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
        IData data = new DataMap();
        // A missing LOGIN_FLAG defaults to "0", which takes the branch that clears the stored
        // fields.
        String loginFlag = ctx.getParameter("LOGIN_FLAG", REMEMBER_LOGIN_NO);
        String staffId = ctx.getParameter("STAFF_ID");
        String eparchyCode = ctx.getParameter("EPARCHY_CODE");
        if (eparchyCode != null)
            eparchyCode = eparchyCode.trim();
        // The cookie name ends with the configured name, which defaults to "base"; 24 * 7 = 168 is
        // passed as the third argument.
        CookieUtil cookie = new CookieUtil(ctx, "LOGIN_COOKIE_" + GlobalCfg.getProperty("name", "base"), 24 * 7);
        if (loginFlag.equals(REMEMBER_LOGIN_YES))
        {
            // Empty fields are skipped rather than written as empty cookie values.
            if (!"".equals(staffId))
                cookie.put("STAFF_ID", staffId);
            if (!"".equals(eparchyCode))
                cookie.put("EPARCHY_CODE", eparchyCode);
        }
        else
        {
            // Not remembering clears three keys, including SUBSYS_CODE, which this method never
            // writes.
            cookie.remove("STAFF_ID");
            cookie.remove("EPARCHY_CODE");
            cookie.remove("SUBSYS_CODE");
        }
        // Called after both branches, so puts and removes are written out in one place.
        cookie.store();

        return data;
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
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    public IDataset loadMenu(IRequestCycle cycle, BaseContext ctx, BasePage basePage) throws Exception
    {
        // A non-empty stored menu skips parsing develop.xml; callers get a new DatasetList around
        // the stored rows, not the static field itself.
        if (menus != null && menus.size() > 0)
        {// cache for menus
            return new DatasetList(menus);
        }
        Element root = XMLConfig.getRoot("develop.xml");

        IDataset menusSet = new DatasetList();
        IData sItemMenu = null;
        IData groupMenu = null;
        IData tItemMenus = null;

        List<Node> groups = XMLConfig.getNodes(root, "Menus/Group");
        List<Node> sItems = null;
        List<Node> tItems = null;
        // i numbers groups from 1. j starts at the group count and keeps counting across all
        // groups, so second-level IDs do not repeat between groups: with 2 groups, group 1 gets
        // "11" and its SItems "23" and "24", then group 2 gets "12" and its SItems continue at
        // "25".
        int i = 0, j = groups.size();
        for (Node group : groups)
        {
            i++;
            groupMenu = XMLConfig.getProperties(((Element) group));
            groupMenu.put("MENU_NAME", groupMenu.get("name"));
            groupMenu.put("CLASS_LEVEL", "1");
            groupMenu.put("MENU_ID", "1" + i);
            menusSet.add(groupMenu);

            // Selects only the direct SItems children of this group element.
            sItems = group.selectNodes("SItems");
            for (Node sItem : sItems)
            {
                j++;
                sItemMenu = XMLConfig.getProperties(((Element) sItem));
                sItemMenu.put("MENU_NAME", sItemMenu.get("name"));
                sItemMenu.put("MOD_NAME", sItemMenu.get("url"));
                sItemMenu.put("PARENT_MENU_ID", "1" + i);
                sItemMenu.put("MENU_ID", "2" + j);
                // An explicit CLASS_LEVEL attribute is kept; only a missing or empty one falls
                // back to "2".
                if (sItemMenu.get("CLASS_LEVEL") == null || "".equals(sItemMenu.get("CLASS_LEVEL")))
                {
                    sItemMenu.put("CLASS_LEVEL", "2");
                }
                menusSet.add(sItemMenu);

                // k restarts at each second-level item, and the third-level ID is "3" followed by
                // j and k as decimal text: j=23, k=4 gives "3234".
                int k = 0;

                tItems = sItem.selectNodes("TItems");
                for (Node tItem : tItems)
                {
                    k++;
                    tItemMenus = XMLConfig.getProperties((Element) tItem);
                    tItemMenus.put("MENU_NAME", tItemMenus.get("name"));
                    tItemMenus.put("MOD_NAME", tItemMenus.get("url"));
                    tItemMenus.put("PARENT_MENU_ID", "2" + j);
                    tItemMenus.put("MENU_ID", "3" + j + k);
                    if (tItemMenus.get("CLASS_LEVEL") == null || "".equals(tItemMenus.get("CLASS_LEVEL")))
                    {
                        tItemMenus.put("CLASS_LEVEL", "3");
                    }
                    menusSet.add(tItemMenus);
                }
            }
        }

        // Assigned only after the whole tree is built, so an exception during parsing leaves menus
        // null and the next call parses again.
        menus = menusSet;

        return new DatasetList(menus);
    }

    /**
     * Sleeps sleepTime ms while menus is null and recurses with count reduced by one. It therefore
     * sleeps at most count + 1 times (11 seconds for 1000 and 10) and returns at once when menus
     * is already set.
     */
    private void sleepThreadIfNull(int sleepTime, int count) throws InterruptedException
    {
        // 如果取了为NULL,再睡 sleepTime 毫秒
        if (menus == null)
        {
            Thread.sleep(sleepTime);
            // menus仍然为NULL
            if (menus == null && count > 0)
            {
                sleepThreadIfNull(sleepTime, --count);
            }
        }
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
     * @throws Exception
     */
    public IDataset loadShortCutMenu(IRequestCycle cycle, BaseContext context, BasePage basePage) throws Exception
    {
        IDataset returnMenus = new DatasetList();
        Element root = XMLConfig.getRoot("develop.xml");

        // Each ShortCutMenu element arrives as an IData of its attributes.
        IDataset shortMenus = XMLConfig.getElements(root, "ShortCutMenus/ShortCutMenu");

        IData shortMenu = null;
        // Menus not loaded yet are loaded here; 等待 menus 载入，最多等待 10 次，每次 1 秒
        if (menus == null)
            loadMenu(cycle, context, basePage);
        // Returns at once when menus is set; otherwise it waits up to 11 seconds for the field to
        // be filled.
        sleepThreadIfNull(1000, 10);
        for (Object shortCut : shortMenus)
        {
            shortMenu = (IData) shortCut;
            String url = (String) shortMenu.get("url");
            shortMenu.put("MOD_NAME", url);
            if (url == null)
            {
                Utility.error("The shortcut menu must be defined a Name!");
            }
            shortMenu.put("MENU_NAME", shortMenu.get("name"));
            // Rows are scanned without stopping, so when several rows share the url the last one
            // sets MENU_ID. Group rows have no url and never match. If nothing matches, MENU_ID
            // stays unset.
            for (Object menuObj : menus)
            {// 从已有menus，取出ShortCutMenu相对应的menuId
                IData menu = (IData) menuObj;
                if (url.equals(menu.get("url")))
                {
                    shortMenu.put("MENU_ID", menu.get("MENU_ID"));
                }
            }
            returnMenus.add(shortMenu);
        }

        return returnMenus;
    }
}
