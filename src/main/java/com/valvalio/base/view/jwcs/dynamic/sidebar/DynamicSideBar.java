/*
 * Sidebar component that loads its markup through ECLTemplate from the path in
 * dynamic.sidebar.html.src, or from a built-in sidebar template when the setting is absent, and
 * returns false from isDynamic.
 */
package com.valvalio.base.view.jwcs.dynamic.sidebar;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.web.view.component.dynamic.Dynamic;
import com.valvalio.web.view.component.dynamic.ECLTemplate;

/**
 * Dynamic sidebar
 */
public class DynamicSideBar extends Dynamic
{

    private static final String htmlSrc = GlobalCfg.getProperty("dynamic.sidebar.html.src",
            "com/valvalio/base/view/jwcs/dynamic/basehtml/PersonStateSideBar.html");

    @Override
    protected String getTemplate()
    {
        return ECLTemplate.getTemplate(htmlSrc);
    }

    @Override
    public boolean isDynamic()
    {
        return false;
    }

}
