/*
 * Contract for the pluggable access service: login returns the user data to place in the visit,
 * and the two load methods return the menu and shortcut-menu rows for a page.
 */
package com.valvalio.base.service.interfaces;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.IDataset;
import com.valvalio.web.BaseContext;
import com.valvalio.web.BasePage;

import org.apache.tapestry.IRequestCycle;

public interface IAccess
{

    IData login(IRequestCycle cycle, BaseContext ctx, final BasePage page) throws Exception;

    IDataset loadMenu(IRequestCycle cycle, BaseContext ctx, final BasePage page) throws Exception;

    IDataset loadShortCutMenu(IRequestCycle cycle, BaseContext ctx, final BasePage page) throws Exception;

}
