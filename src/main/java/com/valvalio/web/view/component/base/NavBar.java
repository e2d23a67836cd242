/*
 * Renders a pagination bar on the non-rewinding pass: it loads the navbar script, turns the
 * page-size parameter into a usable number, and builds a PageModel from the row count and the
 * current page of the Pagination that the context holds under this bar's name. It then registers a
 * client call that starts the bar, and renders its body last. Where the script and init call go
 * depends on the request: an Ajax service request gets them written inline through the writer,
 * while a full page render queues them on the page.
 */
package com.valvalio.web.view.component.base;

import com.valvalio.common.config.CodeCfg;
import com.valvalio.common.data.impl.Pagination;
import com.valvalio.web.BaseTempComponent;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

public abstract class NavBar extends BaseTempComponent {

    abstract public String getName();

    abstract public String getCond();

    abstract public String getAlign();

    abstract public String getMode();

    abstract public long getCount();

    abstract public void setCount(long count);

    abstract public boolean isNeedCount();

    abstract public boolean isNeedGo();

    abstract public String getPageSize();

    abstract public void setPageSize(String pageSize);

    abstract public void setPageModel(PageModel pageModel);

    abstract public void setNavId(String navId);

    abstract public String getNavId();

    abstract public String getAfterAction();

    @Override
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {

        // On rewind nothing is rendered, and no script or page model is registered.
        if (cycle.isRewinding()) {
            return;
        }

        boolean isAjax = isAjaxServiceRequest(cycle);
        if (isAjax) {
            // An Ajax response has no page-level resource queue, so the script include goes
            // straight into the output.
            includeScript(writer, "component/base/navbar/navbar.js", true, false);
        }
        else {
            getPage().addResAfterBodyBegin("component/base/navbar/navbar.js", true, false);
        }

        String ps = getPageSize();
        // -1 is only a placeholder, because every branch below assigns a real size.
        int pageSize = -1;
        if (Tapestry.isBlank(ps)) {
            pageSize = Pagination.getDefaultPageSize();
        }
        else {
            // "0" or "-3" falls back to the default size, and "abc" aborts rendering with a
            // configured message.
            try {
                pageSize = Integer.parseInt(ps);
                if (pageSize <= 0) {
                    pageSize = Pagination.getDefaultPageSize();
                }
            }
            catch (NumberFormatException e) {
                throw new ApplicationRuntimeException(CodeCfg.getProperty("NarBar.pageSize-is-not-numeric"), this, null, null);
            }

            // A size at or above the Pagination maximum also falls back to the default, so if the
            // maximum were 100, "100" and "500" both become the default and "99" is kept.
            if (pageSize >= Pagination.getMaxPageSize()) {
                pageSize = Pagination.getDefaultPageSize();
            }
        }

        // Writes the normalized size back so that the body and later reads see the same number as
        // the PageModel.
        setPageSize(String.valueOf(pageSize));

        Pagination pagin = getContext().getPagination(getName());

        // Tells the shared Pagination whether a total count is needed for this bar.
        pagin.setNeedCount(isNeedCount());

        PageModel pageModel = new PageModel();
        pageModel.setPageSize(pageSize);
        pageModel.setRowCount(getCount());
        // The current page comes from the shared Pagination, not from a component parameter.
        pageModel.setCurrPage(pagin.getCurrent());

        setPageModel(pageModel);

        String id = null;
        // An unset navId defaults to the name and is stored back, so the body can use the same id.
        if (Tapestry.isNonBlank(getNavId())) {
            id = getNavId();
        }
        else {
            id = getName();
            setNavId(id);
        }

        // The init call gets the name, the element id and the condition as quoted string
        // arguments.
        String script = "$.initNavPage('" + getName() + "','" + id + "','" + getCond() + "');";
        if (isAjax) {
            addScriptContent(writer, script);
        }
        else {
            // On a full page, the call is keyed by the id plus "_init" and wrapped in a
            // document-ready handler.
            getPage().addScriptBeforeBodyEnd(id + "_init", "$(function(){\r\n" + script + "\r\n});");
        }

        // 最后解析navbar的body内容
        super.renderComponent(writer, cycle);

    }
}
