/*
 * Resolves the tabset id, stores it with setNavTabsetId and then hands rendering to the superclass
 * template. navtabset.js is written into the response for ajax requests and otherwise registered
 * with the page.
 */
package com.valvalio.web.view.component.tabset;

import com.valvalio.web.BaseTempComponent;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

public abstract class NavTabset extends BaseTempComponent {
  public abstract void setNavTabsetId(String navTabsetId);
  
  protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
    if (cycle.isRewinding()) {
      return;
    }
    boolean isAjax = isAjaxServiceRequest(cycle);
    if (isAjax)
      includeScript(writer,"component/tabset/navtabset.js", true, false);
    else
      getPage().addResAfterBodyBegin("component/tabset/navtabset.js", true, false);
    String id =null;
    IBinding idBinding = getBinding("id");
    if (idBinding != null) {
      if (!Tapestry.isBlank(idBinding.getString())) {
        id = idBinding.getString();
      }
    }
    // A non-blank id binding wins; otherwise the component id is used.
    if ((id == null) || ("".equals(id))) {
      id = getId();
    }

    // Ids beginning with $, as Tapestry gives components without an explicit id, are rejected.
    if ((id == null) || ("".equals(id)) || (id.startsWith("$"))) {
      throw new ApplicationRuntimeException("Tabset:component id is required");
    }
    // The id is stored before super.renderComponent so the template can read it.
    setNavTabsetId(id);
    super.renderComponent(writer, cycle);
  }
}
