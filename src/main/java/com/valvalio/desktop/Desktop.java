/*
 * Page for the desktop home screen that answers three listener calls with fixed demo data. Each
 * public method takes the request cycle, builds a dataset through a private overload with the same
 * name but no parameters, and hands that dataset to getContext().setAjax as the ajax response.
 * Shortcuts and widgets are short lists of records keyed by BID. Menus are a flat list whose tree
 * is rebuilt from MENU_ID and PARENT_MENU_ID links. The class adds no state: every call builds new
 * lists.
 */
package com.valvalio.desktop;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.IDataset;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.data.impl.DatasetList;
import com.valvalio.web.BasePage;

import org.apache.tapestry.IRequestCycle;

public abstract class Desktop extends BasePage {

    public Desktop() {
        super();
    }

    /**
     * 初始化快捷区域的菜单
     */
    public void queryShortCuts(IRequestCycle requestCycle) throws Exception {
        // Calls the private no-argument overload. The request cycle is not used to pick the data,
        // so every caller gets the same two shortcuts.
        getContext().setAjax(queryShortCuts());
    }

    /**
     * 查询首页窗口
     */
    public void queryWidgets(IRequestCycle requestCycle) throws Exception {
        // Sends back a one-element widget list built the same way.
        getContext().setAjax(queryWidgets());
    }

    public void queryMenus(IRequestCycle requestCycle) throws Exception {
        // Sends back the flat menu list. The client side has to nest the entries by their parent
        // ids.
        getContext().setAjax(queryMenus());
    }

    /**
     * 创建快捷菜单数据集
     */
    private IDataset queryShortCuts() {
        // Each record has BID as an id, TITLE for display, ICON as an image path and URL as a
        // page-service link. The records are added in display order.
        IDataset menus = new DatasetList();
        IData menu = new DataMap();
        menu.put("BID", "menu_1");
        menu.put("TITLE", "表单示例");
        menu.put("ICON", "temp/form.png");
        menu.put("URL", "?service=page/CustDemo");
        menus.add(menu);

        menu = new DataMap();
        menu.put("BID", "menu_2");
        menu.put("TITLE", "页面流示例");
        menu.put("ICON", "temp/flow.png");
        menu.put("URL", "?service=page/CustFlow");
        menus.add(menu);

        return menus;
    }

    /**
     * 创建首页窗口数据集
     */
    private IDataset queryWidgets() {
        IDataset widgets = new DatasetList();

        IData widget = new DataMap();
        widget.put("BID", "widget_1");
        widget.put("TITLE", "模板");
        // CLS carries a style name for the widget, while URL points at the page loaded inside it.
        widget.put("CLS", "notice");
        widget.put("URL", "?service=page/TemplateList");
        widgets.add(widget);

        return widgets;
    }

    private IDataset queryMenus() {
        // A single variable is reused, but each record is a new DataMap, so earlier entries in the
        // list are not overwritten.
        IDataset ids = new DatasetList();
        IData menu = null;

        // 一级菜单
        menu = new DataMap();
        menu.put("MENU_ID", "1");
        // An empty PARENT_MENU_ID marks a top-level menu. Menus 1 to 4 have one.
        menu.put("PARENT_MENU_ID", "");
        menu.put("MENU_IMG", "");
        menu.put("MENU_URL", "");
        menu.put("MENU_NAME", "一级菜单1");
        menu.put("MENU_TITLE", "一级菜单1");
        // MENU_LEVEL is stored as a string ("1", "2", "3") and matches the depth reached through
        // the parent links.
        menu.put("MENU_LEVEL", "1");
        ids.add(menu);

        menu = new DataMap();
        menu.put("MENU_ID", "2");
        menu.put("PARENT_MENU_ID", "");
        menu.put("MENU_IMG", "");
        menu.put("MENU_URL", "");
        menu.put("MENU_NAME", "一级菜单2");
        menu.put("MENU_TITLE", "一级菜单2");
        menu.put("MENU_LEVEL", "1");
        ids.add(menu);

        menu = new DataMap();
        menu.put("MENU_ID", "3");
        menu.put("PARENT_MENU_ID", "");
        menu.put("MENU_IMG", "");
        menu.put("MENU_URL", "");
        menu.put("MENU_NAME", "一级菜单3");
        menu.put("MENU_TITLE", "一级菜单3");
        menu.put("MENU_LEVEL", "1");
        ids.add(menu);

        menu = new DataMap();
        menu.put("MENU_ID", "4");
        menu.put("PARENT_MENU_ID", "");
        menu.put("MENU_IMG", "");
        menu.put("MENU_URL", "");
        menu.put("MENU_NAME", "一级菜单4");
        menu.put("MENU_TITLE", "一级菜单4");
        menu.put("MENU_LEVEL", "1");
        ids.add(menu);

        // 二级菜单
        menu = new DataMap();
        menu.put("MENU_ID", "11");
        // Second-level ids link to their parent by id: 11 under 1, 21 under 2, 31 under 3 and 41
        // under 4.
        menu.put("PARENT_MENU_ID", "1");
        menu.put("MENU_IMG", "");
        menu.put("MENU_URL", "");
        menu.put("MENU_NAME", "二级菜单1");
        menu.put("MENU_TITLE", "二级菜单1");
        menu.put("MENU_LEVEL", "2");
        ids.add(menu);

        menu = new DataMap();
        menu.put("MENU_ID", "21");
        menu.put("PARENT_MENU_ID", "2");
        menu.put("MENU_IMG", "");
        menu.put("MENU_URL", "");
        menu.put("MENU_NAME", "二级菜单2");
        menu.put("MENU_TITLE", "二级菜单2");
        menu.put("MENU_LEVEL", "2");
        ids.add(menu);

        menu = new DataMap();
        menu.put("MENU_ID", "31");
        menu.put("PARENT_MENU_ID", "3");
        menu.put("MENU_IMG", "");
        menu.put("MENU_URL", "");
        menu.put("MENU_NAME", "二级菜单3");
        menu.put("MENU_TITLE", "二级菜单3");
        menu.put("MENU_LEVEL", "2");
        ids.add(menu);

        menu = new DataMap();
        menu.put("MENU_ID", "41");
        menu.put("PARENT_MENU_ID", "4");
        menu.put("MENU_IMG", "");
        menu.put("MENU_URL", "");
        menu.put("MENU_NAME", "二级菜单4");
        menu.put("MENU_TITLE", "二级菜单4");
        menu.put("MENU_LEVEL", "2");
        ids.add(menu);

        // 三级
        menu = new DataMap();
        // Third-level entries give this tree: 111 and 112 under 11, 311 under 31 and 411 under 41.
        menu.put("MENU_ID", "111");
        menu.put("PARENT_MENU_ID", "11");
        menu.put("MENU_IMG", "");
        menu.put("MENU_URL", "");
        menu.put("MENU_NAME", "三级菜单1");
        menu.put("MENU_TITLE", "三级菜单1");
        menu.put("MENU_LEVEL", "3");
        ids.add(menu);

        menu = new DataMap();
        menu.put("MENU_ID", "112");
        menu.put("PARENT_MENU_ID", "11");
        menu.put("MENU_IMG", "");
        menu.put("MENU_URL", "");
        menu.put("MENU_NAME", "三级菜单2");
        menu.put("MENU_TITLE", "三级菜单2");
        menu.put("MENU_LEVEL", "3");
        ids.add(menu);

        menu = new DataMap();
        menu.put("MENU_ID", "311");
        menu.put("PARENT_MENU_ID", "31");
        menu.put("MENU_IMG", "");
        menu.put("MENU_URL", "");
        menu.put("MENU_NAME", "三级菜单3");
        menu.put("MENU_TITLE", "三级菜单3");
        menu.put("MENU_LEVEL", "3");
        ids.add(menu);

        menu = new DataMap();
        menu.put("MENU_ID", "411");
        menu.put("PARENT_MENU_ID", "41");
        menu.put("MENU_IMG", "");
        // 411 is the only menu with a non-empty MENU_URL, opening the same demo page as the first
        // shortcut.
        menu.put("MENU_URL", "?service=page/CustDemo");
        menu.put("MENU_NAME", "三级菜单4");
        menu.put("MENU_TITLE", "三级菜单4");
        menu.put("MENU_LEVEL", "3");
        ids.add(menu);
        
        menu = new DataMap();
        menu.put("MENU_ID", "1114");
        // Entry 1114 hangs directly under menu 1 with MENU_LEVEL "2", so it becomes a sibling of
        // 11 despite its display name.
        menu.put("PARENT_MENU_ID", "1");
        menu.put("MENU_IMG", "");
        menu.put("MENU_URL", "");
        menu.put("MENU_NAME", "三级菜单4111");
        menu.put("MENU_TITLE", "三级菜单4111");
        menu.put("MENU_LEVEL", "2");
        ids.add(menu);

        return ids;
    }

}
