/*
 * Customer info component that, outside a rewind, registers its script to load just after the body
 * opens, then renders its template through the parent class.
 */
package com.valvalio.base.view.jwcs.custinfo;

import com.valvalio.web.BaseTempComponent;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

/**
 * CustInfo
 */

public abstract class CustInfo extends BaseTempComponent
{

    @Override
    // 渲染刷新页面后要执行的方法
    protected void renderComponent(IMarkupWriter writer, final IRequestCycle requestCycle)
    {
        if (requestCycle.isRewinding())
        {
            return;
        }
        getPage().addResAfterBodyBegin("scripts/component/custinfo/custinfo.js");
        this.getContext();
        super.renderComponent(writer, requestCycle);
    }

}
