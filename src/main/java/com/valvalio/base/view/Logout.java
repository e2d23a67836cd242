/*
 * Extends the base logout by also dropping the visit object from the HTTP session.
 */
package com.valvalio.base.view;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.web.BasePage;

import javax.servlet.http.HttpSession;

import org.apache.tapestry.IRequestCycle;

/**
 * Logout
 */
public abstract class Logout extends BasePage
{
    /**
     * 清除session中的visit对象。
     * 
     * @param cycle
     * @throws Exception
     */
    @Override
    public void logout(IRequestCycle cycle) throws Exception
    {
        super.logout(cycle);
        HttpSession session = cycle.getRequestContext().getSession();
        // The base logout has already run; the session may be absent, and then nothing is removed.
        if (session != null)
            session.removeAttribute(GlobalCfg.getVisitName());
    }
}
