/*
 * Renders an HTML table whose header row comes from span elements parsed out of the component's
 * own template body, and registers a script that builds the client table object. renderComponent
 * loads table.js plus any subclass script and resolves name and id. It writes the table with a
 * thead from getColsData and appendTableHead and a tbody from the rendered body. It then creates
 * window.Table_<id> through $.<getTable()> with the literal from setupTable, and adds context menu
 * entries only the first time that window variable is missing. Subclasses change the script path,
 * the client type and extra settings by overriding getScriptUrl, getTable and appendSettings.
 */
package com.valvalio.web.view.component.table;

import com.valvalio.common.util.Utility;
import com.valvalio.web.BaseFormComponent;

import java.io.StringReader;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRender;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;
import org.apache.tapestry.parse.TextToken;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 表格组件
 * 
 */
public abstract class AETable extends BaseFormComponent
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
    // A rewinding cycle only replays a submitted form, so nothing is written or registered then.
    if (cycle.isRewinding())
    {
      return;
    }
    // In an ajax request scripts go into the written output, otherwise onto the page; in both
    // cases the getScriptUrl script follows table.js.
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

    // A null or blank name binding falls back to the id with each '$' replaced by "T_"; e.g.
    // "list$1" becomes "listT_1".
    if (Tapestry.isBlank(name))
    {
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
    // The table starts with selected="-1"; informal parameters are copied except name and id,
    // which are written afterwards.
    writer.attribute("selected", "-1");
    renderInformalParameters(writer, cycle, new String[]{"name", "id"});
    // 避免id属性被重写
    writer.attribute("name", name);
    writer.attribute("id", id);
    
    //表格列的设置
    List colList = getColsData();
    //table的头部
    appendTableHead(writer,colList);
    //表格体内容
    appendTableBody(writer, cycle);
    
    
    // The head is written before the body, so the header cells precede the rows inside the table.
    writer.end("table");

    
    // 构造js代码
    StringBuilder script = new StringBuilder();
    
    // Everything up to the closing brace runs only while window.Table_<id> is undefined, so
    // context menu entries are registered once per id, while the table object below is rebuilt on
    // each run.
    script.append("if (!window.Table_" + id + ") { \n");
    // 上下文菜单
    if (!Tapestry.isBlank(getContextMenu()))
    {
      // Comma-separated groups are split on ':'. "a:b:fn" gives
      // $.addContextMenu('a','b',function(e){fn(e);},id), "a:fn" gives the two-argument form, and
      // any other part count is skipped.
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
    // The constructor name comes from getTable(); e.g. with the default "table" and id "grid" this
    // writes window.Table_grid = new $.table('grid', {...}).
    script.append("window.Table_" + id + " = new $." + table + "('" + id + "', " + setupTable(id) + ");\n");
    if (!Tapestry.isBlank(getContextMenu()))
    {
      // Right-clicking the table calls the type's addContextMenu for this id, shows the menu and
      // returns false so the browser menu does not open.
      script.append("$('#" + id + "').contextmenu(function(e){$." + table + ".fn.addContextMenu('" + id
          + "', e);$.showContextMenu(e);return false;});\n");
    }
    
    
    StringBuilder scriptHideMenu = new StringBuilder();
    // 关闭上下文菜单
    if (!Tapestry.isBlank(getContextMenu()))
    {
      // The document click handler of this table replaces the one of an earlier render.
      scriptHideMenu.append("$(document).unbind('click.Table_" + id + "').bind('click.Table_" + id + "',function(e){\n");
      scriptHideMenu.append("$.hideContextMenu(e);\n");
      scriptHideMenu.append("});\n");
    }
    
   
    if (isAjax)
    {
      
      // In ajax output the two scripts are joined by a newline; for a full page they are
      // registered together under the key "<id>_init", placed before the body ends.
      addScriptContent(writer, script.toString() + "\n" + scriptHideMenu.toString());
    }
    else
    {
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
    // An empty path means no extra script is loaded.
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
   * Builds the object literal. settings and appendSettings are inserted verbatim, each given a
   * trailing comma if it lacks one, then the non-blank event names as quoted strings, and name
   * last so no trailing comma remains. E.g. settings "a:1", rowClick "onRow" and id "grid" give
   * {a:1,'row_click_event':'onRow','name':'Table_grid'}.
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
 
  /**
   * 表格头部渲染
   * @param writer
   * @param colList
   */
  private void appendTableHead(IMarkupWriter writer,List colList){
	  // One th per span, in list order: name becomes col, colcss and style are copied raw, thwrap
	  // exactly "true" adds class wrap, and desc is printed raw as the header content.
	  writer.begin("thead");
	  writer.begin("tr");
      for(int i =0;i<colList.size();i++){
    	  writer.begin("th");
	      if(((Element) colList.get(i)).attributeValue("name")!=null){
	    	  writer.attributeRaw("col", ((Element) colList.get(i)).attributeValue("name"));  
	      }
	      if(((Element) colList.get(i)).attributeValue("colcss")!=null){
	    	  writer.attributeRaw("colcss", ((Element) colList.get(i)).attributeValue("colcss"));  
	      }
	      if(((Element) colList.get(i)).attributeValue("style")!=null){
	    	  writer.attributeRaw("style", ((Element) colList.get(i)).attributeValue("style"));  
	      }
	      if(((Element) colList.get(i)).attributeValue("thwrap")!=null&&("true".equals(((Element) colList.get(i)).attributeValue("thwrap")))){
	    	  writer.attributeRaw("class", "wrap");  
	      }
	      if(((Element) colList.get(i)).attributeValue("desc")!=null){
		   	  writer.printRaw(((Element) colList.get(i)).attributeValue("desc"));
	      }
	      writer.end("th");
	  }
      writer.end("tr");
      writer.end("thead");
      
}
    
  /**
   * 表格体内容渲染
   * @param writer
   * @param cycle
   */
  private void appendTableBody(IMarkupWriter writer, IRequestCycle cycle){
	  // The component body is rendered between the tbody tags, after the header built from that
	  // same body text.
	  writer.begin("tbody");
		  renderBody(writer, cycle);
	  writer.end("tbody");

  }

  /**
   * This takes the template text from the first body item's start to the last TextToken's end,
   * wraps it in a root element and returns every span as a column. The first body item must be a
   * TextToken. A parse error is thrown on by Utility.error with its message.
   */
  private List getColsData(){
	  IRender[] bodyItems = super.getBody();
	  String cols = null;
	  List list =null;
	  String template= null;
	  int lastTextIndex =0;
	  //取最后一个TextToken的模板数据及其位置
	  for(int i=0; i < bodyItems.length; i++){
		  if(bodyItems[i] != null && bodyItems[i] instanceof TextToken){
			  TextToken text = (TextToken)bodyItems[i];
			  // Each TextToken overwrites template and lastTextIndex, so after the loop they hold
			  // the last one's data and position.
			  template = new String(text.getTemplateData());
			  lastTextIndex = i;
		  }
	  }
      int start = ((TextToken)bodyItems[0]).getStartIndex();
      int end = ((TextToken)bodyItems[lastTextIndex]).getEndIndex();
      
      // E.g. a start index of 120 and an end index of 480 take characters 120 to 479 of the
      // template text.
      cols = template.substring(start, end);
	  
	  StringBuilder sb =new StringBuilder();
	  // The root wrapper gives the fragment one document element, so several sibling spans parse
	  // as one document.
	  sb.append("<root>");
	  sb.append(cols);
	  sb.append("</root>");
	 
	  try {
		// 不解析外部实体
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = reader.read(new StringReader(sb.toString()));
		// "//span" matches spans at any depth in document order, which sets the column order of
		// the header.
		list = doc.getRootElement().selectNodes("//span");
	} catch (DocumentException e) {
		e.printStackTrace();
		Utility.error(e);
	} catch (SAXException e) {
		e.printStackTrace();
		Utility.error(e);
	}
	  return list;
  }
}
