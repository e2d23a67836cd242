/*
 * Renders an HTML table from its body and registers a script that builds the matching client-side
 * table object. renderComponent loads table.js and any subclass script, resolves name and id, and
 * writes the table with the body inside. It then creates window.Table_<id> through $.<getTable()>
 * using the literal built by setupTable. Context menu entries are registered only while that
 * window variable is missing; when contextMenu is set, a right-click binding and a document click
 * that hides the menu are added. Subclasses supply the script path, client type and extra settings
 * by overriding getScriptUrl, getTable and appendSettings.
 */
package com.valvalio.web.view.component.table;

import com.valvalio.web.BaseFormComponent;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

/**
 * 表格组件
 */
public abstract class Table extends BaseFormComponent
{
  public abstract String getContextMenu(); //绑定到列表的上下文菜单

  public abstract String getRowClick(); //绑定到行单击

  public abstract String getRowDBClick(); //绑定到行双击

  public abstract String getColumnClick(); //绑定到列单击

  public abstract String getColumnDBClick(); //绑定到列双击

  public abstract String getSettings(); //对table自定的配置


  @Override
  protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle)
  {
    if (cycle.isRewinding())
    {
      return;
    }
    // In an ajax request scripts go into the written output; otherwise they are added to the page
    // after the body begins.
    boolean isAjax = isAjaxServiceRequest(cycle);
    if (isAjax)
    {
      includeScript(writer, "component/table/table.js", true, false);
      if (StringUtils.isNotBlank(getScriptUrl()))
      {
        includeScript(writer, getScriptUrl(), true, false);
      }
    }
    else
    {
      this.getPage().addResAfterBodyBegin("component/table/table.js", true, false);
      if (StringUtils.isNotBlank(getScriptUrl()))
      {
        this.getPage().addResAfterBodyBegin(getScriptUrl(), true, false);
      }
    }

    String name = null;
    IBinding nameBinding = getBinding("name");

    if (nameBinding != null && nameBinding.getString() != null)
    {
      name = nameBinding.getString();
    }

    if (Tapestry.isBlank(name))
    {
      // A blank name falls back to the id with each '$' replaced by "T_"; e.g. "list$1" becomes
      // "listT_1".
      name = getId().replaceAll("\\$", "T_");
    }

    String id = null;
    IBinding idBinding = getBinding("id");
    if (idBinding != null && idBinding.getString() != null)
    {
      id = idBinding.getString();
    }
    // An empty id falls back to the name, so markup and script share one id.
    if (id == null || "".equals(id))
    {
      id = name;
    }

    String table = getTable();
    // 构造html代码
    writer.begin("table");
    writer.attribute("selected", "-1");
    renderInformalParameters(writer, cycle, new String[]{"name", "id"});
    // 避免id属性被重写
    writer.attribute("name", name);
    writer.attribute("id", id);
    // table的头部和主体内容
    renderBody(writer, cycle);
    writer.end("table");

    // 构造js代码
    StringBuilder script = new StringBuilder();
    
    // The guarded block runs only while window.Table_<id> is undefined, so menu entries are added
    // once per id, while the object below is rebuilt each time.
    script.append("if (!window.Table_" + id + ") { \n");
    // 上下文菜单
    if (!Tapestry.isBlank(getContextMenu()))
    {
      // "a:b:fn" adds a three-argument menu entry and "a:fn" a two-argument one; groups with any
      // other part count are skipped.
      String[] groups=getContextMenu().split(",");
      for(String group : groups){
      String[] menuParams = group.split(":");
      if (menuParams.length == 3)
      {
        script.append("$.addContextMenu('" + menuParams[0] + "','" + menuParams[1] + "', function(e){"
                + menuParams[2] + "(e);},'" + id + "');\n");
      }
      else if (menuParams.length == 2)
      {
        script.append("$.addContextMenu('" + menuParams[0] + "', function(e){" + menuParams[1] + "(e);},'" + id
                + "');\n");
      } 
      }
    }
    script.append("}\n");
    script.append("window.Table_" + id + " = new $." + table + "('" + id + "', " + setupTable(id) + ");\n");
    if (!Tapestry.isBlank(getContextMenu()))
    {
      script.append("$('#" + id + "').contextmenu(function(e){$." + table + ".fn.addContextMenu('" + id
          + "', e);$.showContextMenu(e);return false;});\n");
    }
    
    
    StringBuilder scriptHideMenu = new StringBuilder();
    // 关闭上下文菜单
    if (!Tapestry.isBlank(getContextMenu()))
    {
      // The click handler uses the namespace Table_<id> and is unbound first, so rendering the
      // same id again leaves a single handler.
      scriptHideMenu.append("$(document).unbind('click.Table_" + id + "').bind('click.Table_" + id + "',function(e){\n");
      scriptHideMenu.append("$.hideContextMenu(e);\n");
      scriptHideMenu.append("});\n");
    }
    
   
    if (isAjax)
    {
      
      addScriptContent(writer, script.toString() + "\n" + scriptHideMenu.toString());
    }
    else
    {
      // Page scripts are registered under the key "<id>_init", placed before the body ends.
      getPage().addScriptBeforeBodyEnd(id + "_init", script.toString() + scriptHideMenu.toString());
    }
  }

  /**
   * 获取该渲染组件使用的javascript路径
   * 
   * @return
   */
  protected String getScriptUrl()
  {
    return "";
  }

  /**
   * 需要初始化成的类型，比如列表
   * 
   * @return 类名
   */
  protected String getTable()
  {
    return "table";
  }

  /**
   * 其它配置
   * 
   * @return
   */
  protected String appendSettings()
  {
    return "";
  }

  /**
   * E.g. settings "a:1", rowClick "onRow" and id "grid" give
   * {a:1,'row_click_event':'onRow','name':'Table_grid'}; name always comes last, with no trailing
   * comma.
   */
  private String setupTable(String id)
  {
    StringBuilder sb = new StringBuilder();
    sb.append("{");
    if (!Tapestry.isBlank(getSettings()))
    {
      sb.append(getSettings());
      if (!getSettings().endsWith(","))
      {
        sb.append(",");
      }
    }
    if (!Tapestry.isBlank(appendSettings()))
    {
      sb.append(appendSettings());
      if (!appendSettings().endsWith(","))
      {
        sb.append(",");
      }
    }
    if (!Tapestry.isBlank(getRowClick()))
    {
      sb.append("'row_click_event':'" + getRowClick() + "',");
    }
    if (!Tapestry.isBlank(getRowDBClick()))
    {
      sb.append("'row_dblclick_event':'" + getRowDBClick() + "',");
    }
    if (!Tapestry.isBlank(getColumnClick()))
    {
      sb.append("'column_click_event':'" + getColumnClick() + "',");
    }
    if (!Tapestry.isBlank(getColumnDBClick()))
    {
      sb.append("'column_dblclick_event':'" + getColumnDBClick() + "',");
    }
    sb.append("'name':'Table_" + id + "'");
    sb.append("}");
    return sb.toString();
  }
}
