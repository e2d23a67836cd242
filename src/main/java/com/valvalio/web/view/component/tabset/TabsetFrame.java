/*
 * Renders one tab as an iframe marked x-tabset-it="iframe", carrying tab_title, active and the
 * page, listener, params and subsys settings. Its id and name come from the id binding or the
 * component id with $ replaced. It is hidden by default using the same style rule as
 * TabsetContent.
 */
package com.valvalio.web.view.component.tabset;

import com.valvalio.web.BaseFormComponent;

import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

public abstract class TabsetFrame extends BaseFormComponent {
  public abstract String getTitle();
  public abstract String getStyle();
  public abstract String getPageName();
  public abstract String getListenerName();
  public abstract String getParams();
  public abstract String getSubsys();
  public abstract boolean isActive();

  protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
    if (cycle.isRewinding()) {
      return;
    }
    // A non-blank id binding wins over the component id.
    String id = getId();
    IBinding idBinding = getBinding("id");
    if (idBinding != null) {
      if (!Tapestry.isBlank(idBinding.getString())) {
        id = idBinding.getString();
      }
    }
    // Each $ becomes F-, so "$TabsetFrame" gives "F-TabsetFrame", used for both id and name.
    id = id.replaceAll("\\$", "F-");
    
    writer.printRaw("\t\t");
    writer.begin("iframe");
      writer.attributeRaw("id", id);
      writer.attributeRaw("name", id);
      writer.attributeRaw("x-tabset-it", "iframe");
      writer.attribute("tab_title",getTitle());
      writer.attributeRaw("active", isActive()?"true":"false");
      writer.attributeRaw("frameborder","no");
      String page = getPageName(),
             listener = getListenerName(),
             params = getParams(),
             subsys = getSubsys();
      // Each of page, listener, params and subsys is written only when non-empty; params alone is
      // escaped.
      if(page != null && !"".equals(page)) {
      	writer.attributeRaw("page",page);
      }
      if(listener != null && !"".equals(listener)) {
      	writer.attributeRaw("listener",listener);
      }
      if(params != null && !"".equals(params)) {
      	writer.attribute("params",params);
      }
      if(subsys != null && !"".equals(subsys)) {
      	writer.attributeRaw("subsys",subsys);
      }
      
      String style = getStyle();
      // A style without "display" gets display:none appended; an empty style becomes
      // "display:none".
      if(style != null && !"".equals(style)) {
      	if(style.indexOf("display") < 0) {
      		if(!style.endsWith(";"))
      			style = style + ";";
      		style = style + "display:none;";
      	}
      }else{
      	style = "display:none";
      }
    	writer.attributeRaw("style", style);
      renderInformalParameters(writer, cycle,new String[]{"style"});
    writer.end("iframe");
  }
}
