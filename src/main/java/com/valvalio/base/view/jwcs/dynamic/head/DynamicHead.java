/*
 * Head component whose markup template path comes from the dynamic.head.html.src setting, falling
 * back to a built-in path, and which reports itself as not dynamic.
 */
package com.valvalio.base.view.jwcs.dynamic.head;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.web.view.component.dynamic.Dynamic;
import com.valvalio.web.view.component.dynamic.ECLTemplate;

/**
 * 固定head.
 */
public class DynamicHead extends Dynamic {

    private static final String htmlSrc = GlobalCfg.getProperty("dynamic.head.html.src",
            "com/valvalio/base/view/jwcs/dynamic/basehtml/BaseHeader.html");

    @Override
    protected String getTemplate() {
        return ECLTemplate.getTemplate(htmlSrc);
    }

    @Override
    public boolean isDynamic() {
        return false;
    }

}
