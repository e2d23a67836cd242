/*
 * Renders one table cell. A blank type becomes "default" and is stored back with setType. The cell
 * gets that type, any style, and a class built from colcss plus "wrap" when tdwrap is set, and the
 * base rendering then fills the cell.
 */
package com.valvalio.web.view.component.table;

import com.valvalio.web.BaseTempComponent;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

/**
 * 表格列组件
 * 
 */
public abstract class AETableCol extends BaseTempComponent
{
  public abstract String getName();

  public abstract String getType();

  public abstract String getValue();

  public abstract String getStyle();

  public abstract String getColcss();

  public abstract boolean isTdwrap();

  @Override
  protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle)
  {
    if (cycle.isRewinding())
    {
      return;
    }
    String type = getType();
    if (type == null || "".equals(type))
    {
      type = "default";
      setType(type);
    }
    
    writer.begin("td");
    writer.attribute("type", type);
    if(StringUtils.isNotBlank(getStyle())){
    	writer.attribute("style", getStyle());
    }
    // E.g. colcss "num" with tdwrap gives "num wrap"; no colcss with tdwrap gives " wrap", which
    // trim turns into "wrap".
    String css = "";
    if(StringUtils.isNotBlank(getColcss())){
    	css = getColcss();
    }
    if(isTdwrap()){
    	css += " wrap";
    }
    if(StringUtils.isNotBlank(css)){
    	writer.attribute("class", css.trim());
    }
    super.renderComponent(writer, cycle);
    writer.end("td");
  }

  public abstract void setType(String type);
}
