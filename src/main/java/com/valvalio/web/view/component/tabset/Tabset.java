/*
 * Renders a tabset as an outer div that holds a header block with an empty ul and a content block
 * wrapping the body. Child tabs rendered in the body are marked with x-tabset-it. A script then
 * creates window.<id> with $.tabset(id) and a switchAction function built from the parameter. For
 * ajax requests the script file and code are written inline; otherwise they are registered with
 * the page.
 */
package com.valvalio.web.view.component.tabset;

import com.valvalio.web.BaseFormComponent;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

public abstract class Tabset extends BaseFormComponent {
  public abstract String getSwitchAction();
  public abstract String getTabStyle();

  protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
    if (cycle.isRewinding()) {
      return;
    }
    boolean isAjax = isAjaxServiceRequest(cycle);
    if (isAjax)
      includeScript(writer,"component/tabset/tabset.js", true, false);
    else
      getPage().addResAfterBodyBegin("component/tabset/tabset.js", true, false);

    String id = null;
    IBinding idBinding = getBinding("id");
    if (idBinding != null) {
      if (!Tapestry.isBlank(idBinding.getString())) {
        id = idBinding.getString();
      }
    }
    if ((id == null) || ("".equals(id))) {
      id = getId();
    }
    // Ids beginning with $, as Tapestry gives components without an explicit id, are rejected.
    if ((id == null) || ("".equals(id)) || (id.startsWith("$"))) {
      throw new ApplicationRuntimeException("Tabset:component id is required");
    }

    String tabStyle = getTabStyle();
    // An empty tabStyle falls back to the c_tab class for the header block.
    if(tabStyle == null || "".equals(tabStyle)) {
      tabStyle = "c_tab";
    }
    String switchAction = getSwitchAction();
    
    writer.begin("div");
        writer.attributeRaw("id", id);
        writer.attributeRaw("x-tabset", id);
        renderInformalParameters(writer, cycle);
      
     // The header block gets the id <id>_tab and x-tabset-ct="tab"; its list is left empty in the
     // markup.
     writer.printRaw("\t<div id=\""+id+"_tab\" class=\""+tabStyle+"\" x-tabset-ct=\"tab\">\r\n");
       writer.printRaw("\t\t<ul>\r\n");
       writer.printRaw("\t\t</ul>\r\n");
     writer.printRaw("\t</div>\r\n");
      renderBody(writer, cycle);
    writer.end("div");

    StringBuilder script = new StringBuilder();
    script.append("window."+ id + "=$.tabset(\"" + id + "\");\n");
    script.append("window."+id + ".switchAction=function(ptitle,title){\n");
    // An action "check(ptitle)" becomes "return check(ptitle);", so the trailing "return true;" is
    // reached only when no action is set.
    if (switchAction != null && (!"".equals(switchAction))) {
      switchAction = switchAction.trim();
      script.append("\treturn " + switchAction + (switchAction.endsWith(";")?"":";") + "\n");
    }
    script.append("\treturn true;\n");
    script.append("};\n");
    
    if (isAjax) {
      addScriptContent(writer, script.toString());
    }else {
      // The script is keyed "Tabset_" + id, one entry per tabset id.
      getPage().addScriptBeforeBodyEnd("Tabset_" + id, script.toString());
    }
  }
  
  /**
   * Wraps the body in the block marked x-tabset-ct="content" and is called from renderComponent
   * inside the outer div.
   */
  public void renderBody(IMarkupWriter writer, IRequestCycle cycle){
       writer.printRaw("\t<div id=\""+getId()+"_content\" class=\"c_tabContent\" x-tabset-ct=\"content\">");
         // render content
         super.renderBody(writer,cycle);
       writer.printRaw("\t</div>\r\n");
  }

  protected void cleanupAfterRender(IRequestCycle cycle) {
    super.cleanupAfterRender(cycle);
  }
  
}
