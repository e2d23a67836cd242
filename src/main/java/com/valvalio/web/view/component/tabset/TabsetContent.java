/*
 * Renders one tab panel as a div marked x-tabset-it="content" with tab_title and active
 * attributes, hidden by default through its style.
 */
package com.valvalio.web.view.component.tabset;

import com.valvalio.web.BaseFormComponent;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

public abstract class TabsetContent extends BaseFormComponent {
  public abstract String getTitle();
  public abstract String getStyle();
  public abstract boolean isActive();

  protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
    if (cycle.isRewinding()) {
      return;
    }
    writer.printRaw("\t\t");
    writer.begin("div");
      writer.attributeRaw("x-tabset-it", "content");
      writer.attribute("tab_title",getTitle());
      writer.attributeRaw("active", isActive()?"true":"false");
      String style = getStyle();
      // A style without "display" gets display:none appended after a semicolon, so "width:100px"
      // becomes "width:100px;display:none;". A style that mentions display is kept as is, and an
      // empty style becomes "display:none".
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
      // style is excluded from informal parameters so it is not written twice.
      renderInformalParameters(writer, cycle,new String[]{"style"});
      renderBody(writer, cycle);
    writer.end("div");
  }
}
