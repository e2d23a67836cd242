/*
 * Main frame page: init fills three page properties with element lists read from module
 * configuration, while loadMenu and loadShortCutMenu fetch rows from the configured access
 * service, extend each row's MOD_NAME with its PARAMS and return the rows as ajax data.
 */
package com.valvalio.base.view;

import com.valvalio.base.util.AccessFactory;
import com.valvalio.common.config.ModuleCfg;
import com.valvalio.common.data.IData;
import com.valvalio.common.data.IDataset;
import com.valvalio.web.BasePage;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.event.PageEvent;

/**
 * 登陆主框架页面
 */
public abstract class Main extends BasePage
{

    /**
     * Abstract setters, implemented by the framework, receive the lists that init reads.
     */
    public abstract void setSubsysList(IDataset subsysList);

    public abstract void setShortcutList(IDataset shortcutList);

    public abstract void setMoremenuList(IDataset moremenuList);

    /**
     * 覆盖父类pageBeginRender
     * 
     * @param event
     */
    @Override
    public void pageBeginRender(PageEvent event)
    {
        super.pageBeginRender(event);
        getContext();
    }

    /**
     * 初始化数据
     * 
     * @param cycle
     * @throws Exception
     */
    public void init(IRequestCycle cycle) throws Exception
    {
        IDataset subsysList = ModuleCfg.getElements("/module/subsys/*");
        setSubsysList(subsysList);
        IDataset shortcutList = ModuleCfg.getElements("/module/shortcut/*");
        setShortcutList(shortcutList);
        IDataset moremenuList = ModuleCfg.getElements("/module/moremenu/*");
        setMoremenuList(moremenuList);
    }

    public void loadMenu(IRequestCycle cycle) throws Exception
    {
        log.debug("begin load menu");
        IDataset menus = AccessFactory.getAccess().loadMenu(cycle, getContext(), this);
        if (log.isDebugEnabled())
        {
            log.debug("begin build url "  + (menus != null ? menus.toString() : null));
        }
        // The rows are changed in place, so the ajax data below carries the extended MOD_NAME
        // values.
        buildUrlByDataSet(menus);
        if (log.isDebugEnabled())
        {
            log.debug("after build url " + (menus != null ? menus.toString() : null));
        }
        getContext().setAjax(menus);
    }

    public void loadShortCutMenu(IRequestCycle cycle) throws Exception
    {
        IDataset menus = AccessFactory.getAccess().loadShortCutMenu(cycle, getContext(), this);
        buildUrlByDataSet(menus);
        getContext().setAjax(menus);
    }

    // 组装处理，把传入的参数PARAMS追加到MOD_NAME后面
    private void buildUrlByDataSet(IDataset menus)
    {
        // The size is read once; the loop only updates existing rows, so the count does not
        // change.
        int mlength = menus.size();
        for (int i = 0; i < mlength; i++)
        {
            IData data = menus.getData(i);
            // Values are read as strings, and a missing key is treated like null.
            String params = (data.get("PARAMS") == null ? null : data.get("PARAMS").toString());
            String modName = (data.get("MOD_NAME") == null ? null : data.get("MOD_NAME").toString());
            // Rows with a blank MOD_NAME are left as they are; for example MOD_NAME "order.Query"
            // with PARAMS "&mode=1" becomes "order.Query&mode=1", and a blank PARAMS leaves the
            // name unchanged.
            if (!StringUtils.isBlank(modName))
            {
                data.put("MOD_NAME", modName + (StringUtils.isBlank(params) ? "" : params));
            }
        }
    }

}
