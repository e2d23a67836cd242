/*
 * Renders one table cell whose value, when not given, is the body rendered to a string with tags
 * and whitespace removed. renderBody is overridden to write nothing, so the body only serves to
 * compute that value through super.renderBody. The cell gets a type defaulting to "default", plus
 * the informal parameters.
 */
package com.valvalio.web.view.component.table;

import com.valvalio.web.BaseTempComponent;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.html.HTMLWriter;

/**
 * 表格标题列组件
 */
public abstract class TableColumn extends BaseTempComponent
{
  /**
   * 列名
   * 
   */
  public abstract String getName();

  public abstract String getType();

  public abstract String getValue();

  public abstract Object getSource();

  public abstract String getTitle();

  public abstract String getPageName();

  public abstract String getListenerName();

  public abstract String getParams();

  @Override
  protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle)
  {
    if (cycle.isRewinding())
    {
      return;
    }
    // 如果name没有，则设置为TableColumn
    String name = getName();
    if (name == null || "".equals(name))
    {
      setName("TableColumn");
    }
    
    //未设置value时，由主体内容去掉标签和空白后得到
    String value=getValue();
    if(value==null){
      StringWriter stringWriter = new StringWriter();
      IMarkupWriter markupWriter = new HTMLWriter(new PrintWriter(stringWriter));
      // 为了得到value的值。
      super.renderBody(markupWriter, cycle);
      value = stringWriter.toString();
      if(!"".equals(value))
      {
        // Every whitespace run, including non-breaking spaces, is removed along with tags; e.g.
        // "<b>Total Amount</b>\r\n" gives "TotalAmount".
        value = value.replaceAll("\\r|\\n|(\\s|\\u00A0)+|<\\/?.+?>", "");
      }
      setValue(value);
    }
    String type = getType();
    if (type == null || "".equals(type))
    {
      type = "default";
      setType(type);
    }
    
    writer.begin("td");
    writer.attribute("type", type);
    // type is excluded because it was written just above.
    renderInformalParameters(writer, cycle, new String[]{"type"});
    super.renderComponent(writer, cycle);
    writer.end("td");
    // a value taken from the body belongs to this row only; the next row takes its own
    if (getBinding("value") == null)
    {
      setValue(null);
    }
  }

  // 主体内容只用于计算value，不直接输出
  @Override
  public void renderBody(IMarkupWriter writer, IRequestCycle cycle)
  { 
    
  }
  public abstract void setName(String name);

  public abstract void setType(String type);

  public abstract void setValue(String value);
}
