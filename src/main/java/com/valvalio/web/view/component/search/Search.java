/*
 * Renders a search input and registers the client script that drives its options list.
 * renderComponent loads search.js and resolves the element name and id. It writes an optional
 * hidden input named by valueCode, and a text input whose key and click handlers reach the client
 * instance through $.Search.get(id). It then builds a JavaScript config literal from the non-blank
 * parameters, and an init script that creates window.Search_<id>, passes params and preset
 * options, or asks for ajax data when the component is not dynamic and has a data source. In an
 * ajax request the script goes into the written markup; otherwise the page runs it on document
 * ready.
 */
package com.valvalio.web.view.component.search;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.IDataset;
import com.valvalio.web.BaseComponent;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

/**
 * 查询输入组件
 */
public abstract class Search extends BaseComponent {
  
  
  public abstract String getName();

  /**
   * 异步页面调用方式，该参数为相应页面名
   * @return
   */
  public abstract String getPageName();

  /**
   * 异步服务调用方式，该参数为相应服务名
   * @return
   */
  public abstract String getListenerName();

  /**
   * 父JAVA类调用方式，该参数为相应类名
   * @return
   */
  public abstract String getClassName();

  /**
   * 父JAVA类调用方式，该参数为相应方法名
   * @return
   */
  public abstract String getMethodName();
  
  public abstract String getComponentId();

  /**
   * 输入框默认文本
   * @return
   */
  public abstract String getDefaultText();

  /**
   * 参数数据，和父页面或者父组件进行交互
   * @return
   */
  public abstract IData getParams();

  
  /**
   * 弹出的选项附加的样式
   * @return
   */
  public abstract String getOptionClass();

  /**
   * 待选项数据
   * @return
   */
  public abstract IDataset getSearchData();

  /**
   * 组件渲染之后的方法，用于二次渲染
   * @return
   */
  public abstract String getAfterAction();
  
  public abstract String getClickAction();
  
  public abstract String getKeyDownAction();
  
  public abstract String getKeyUpAction();
  
  public abstract String getOptionClickAction();
  
  public abstract String getEnterAction();
  
  public abstract String getOptionEnterAction();
  
  /**
   * 标记是否为动态组件
   * 非动态组件在初始化时即请求待选项数据
   * @return
   */
  public abstract boolean isDynamicComponent();
  
  /**
   * 隐藏域中输入框的ID 
   * @return
   */
  public abstract String getValueCode();
  
  public abstract String getSearchCode();
  
  /**
   * 弹出界面左右位置
   * @return
   */
  public abstract String getSearchPosition();
  
  /**
   * 可选宽度
   * @return
   */
  public abstract String getWidth();
  
  /**
   * 允许出现的最大可选数
   * @return
   */
  public abstract String getMaxOption();

  /**
   * 组件渲染方法
   * 
   */
  @Override
  protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle)
  {
    // A rewinding cycle only replays a submitted form, so nothing is written or registered then.
    if (cycle.isRewinding())
    {
      return;
    }
    // In an ajax service request the script is included in the written output itself; otherwise it
    // is added to the page as a resource placed after the body begins.
    boolean isAjax = isAjaxServiceRequest(cycle);
    if (isAjax)
    {                
      this.includeScript(writer, "component/search/search.js", true, false);
    }
    else
    {
      this.getPage().addResAfterBodyBegin("component/search/search.js", true, false);
    }

    String name = getName();
    // Without a name binding the component id is used, with each '$' turned into '_'; e.g. id
    // "search$0" gives "search_0".
    if (StringUtils.isBlank(name))
    {
      name = getId();
      if (name != null && name.indexOf("$") != -1)
      {
        name = name.replaceAll("\\$", "_");
      }
    }
    String id = null;
    IBinding idBinding = getBinding("id");
    if (idBinding != null)
    {
      id = idBinding.getString();
    }
    // A null or empty id binding falls back to the resolved name, so the element id matches the id
    // used in every generated handler and script.
    if (id == null || "".equals(id))
    {
      id = name;
    }

    // The hidden input uses valueCode as both name and id, and the same code goes into the config
    // below so the client script can locate it.
    if(StringUtils.isNotBlank(this.getValueCode())){
    	writer.begin("input");
    	writer.attributeRaw("type", "hidden");
    	writer.attributeRaw("name", this.getValueCode());
    	writer.attributeRaw("id", this.getValueCode());
        writer.end();	
    }
    
    
    // 构造html代码
    writer.begin("input");
    writer.attributeRaw("type", "text");
    
    writer.attributeRaw("name", name);
    writer.attributeRaw("id", id);
    // Both handlers look the instance up by the same id that the init script later passes to
    // $.Search.
    writer.attributeRaw("onkeydown", "$.Search.get('" + id + "').keyDownAction($(this),event) ");
    writer.attributeRaw("onkeyup", "$.Search.get('" + id + "').keyUpAction($(this),event) ");
    // The optional actions are stored as plain custom attributes, not as handlers, and only when
    // non-blank.
    if(StringUtils.isNotBlank(this.getKeyDownAction())){
    	writer.attributeRaw("keyDownAction", this.getKeyDownAction());
    }
    if(StringUtils.isNotBlank(this.getKeyUpAction())){
    	writer.attributeRaw("keyUpAction", this.getKeyUpAction());
    }
    if(StringUtils.isNotBlank(this.getEnterAction())){
    	writer.attributeRaw("enterAction", this.getEnterAction());
    }
    if(StringUtils.isNotBlank(this.getOptionEnterAction())){
    	writer.attributeRaw("optionEnterAction", this.getOptionEnterAction());
    }
    if(StringUtils.isNotBlank(this.getAfterAction())){
    	writer.attributeRaw("afterAction", this.getAfterAction());
    }
    if(StringUtils.isNotBlank(this.getClickAction())){
    	writer.attributeRaw("clickAction", this.getClickAction());
    }
    if(StringUtils.isNotBlank(this.getOptionClickAction())){
    	writer.attributeRaw("optionClickAction", this.getOptionClickAction());
    }
    
    if(StringUtils.isNotBlank(this.getDefaultText())){
        // attribute rather than attributeRaw, so the default text is escaped as markup.
        writer.attribute("value", this.getDefaultText());	
    }
    writer.attributeRaw("onclick", "$.Search.get('" + id + "').clickAction($(this),event)"); 
    writer.end();

    //构建组件初始化方法
	StringBuilder config = new StringBuilder();
	config.append("{");
	
	// dynamic goes in quoted, as the string "true" or "false", while searchPosition, width and
	// maxOption go in unquoted and must already be JavaScript expressions; e.g. width "200"
	// appends ,width:200.
	config.append("dynamic:\"" + this.isDynamicComponent() +"\"");
	
	if(StringUtils.isNotBlank(this.getSearchCode())){
		config.append(",searchCode:\"" + this.getSearchCode() +"\"");
	}
	if(StringUtils.isNotBlank(this.getValueCode())){
		config.append(",valueCode:\"" + this.getValueCode() +"\"");
	}
	if(StringUtils.isNotBlank(this.getSearchPosition())){	
		config.append(",searchPosition:" + this.getSearchPosition());
	}
    if(StringUtils.isNotBlank(this.getDefaultText())){
    	config.append(",defaultText:\"" + this.getDefaultText() +"\"");
    }
	if(StringUtils.isNotBlank(this.getWidth())){
		config.append(",width:" + this.getWidth());
	}
	if(StringUtils.isNotBlank(this.getMaxOption())){
		config.append(",maxOption:" + this.getMaxOption());
	}
	if(StringUtils.isNotBlank(this.getComponentId())){
		config.append(",componentId:\"" + this.getComponentId() +"\"");
	}
    if(StringUtils.isNotBlank(this.getDefaultText())){
    	config.append(",defaultText:\"" + this.getDefaultText() +"\"");
    }
	
    if(StringUtils.isNotBlank(this.getOptionClass())){
    	config.append(",optionClass:\"" + this.getOptionClass() +"\"");
    }
    
	if(StringUtils.isNotBlank(this.getClassName())){
		config.append(",clazz:\"" + this.getClassName() +"\"");
	}
	if(StringUtils.isNotBlank(this.getMethodName())){
		config.append(",method:\"" + this.getMethodName() +"\"");
	}
	config.append("}");
    
    

	// A blank page or listener name becomes the bare JavaScript undefined; e.g. pageName
	// "queryPage" becomes 'queryPage'.
	String pageName = StringUtils.isNotBlank(getPageName())?"'" + getPageName() + "'":"undefined";
	String listenerName = StringUtils.isNotBlank(getListenerName())?"'" + getListenerName() + "'":"undefined";
	
    // 组件初始化代码
	StringBuilder script = new StringBuilder();
	script.append("window.Search_"+id+"=$.Search('" + id + "'," +pageName+","+listenerName +","+config.toString() +");");
	//如果存在动态加载参数，则写入
	if(this.getParams() != null){
		// The params object is inserted as a call argument through its toString form.
		script.append("window.Search_"+id+".setParams("+this.getParams().toString()+");");
	}
	//如果前台传过来了待选项数据，则直接使用
	if(this.getSearchData() != null && this.getSearchData().size() > 0){
		script.append("window.Search_"+id+".setSearchData(new $.DatasetList("+this.getSearchData().toString() +"));");
	}else if(!this.isDynamicComponent() && (StringUtils.isNotBlank(getListenerName()) || StringUtils.isNotBlank(getComponentId()) || (StringUtils.isNotBlank(getMethodName()) && StringUtils.isNotBlank(getClassName())) )){
		script.append("window.Search_"+id+".getAjaxData();");
	}
    if (isAjax)
    {
      addScriptContent(writer, script.toString());
    }
    else
    {
      // Registered under the key "Search_<id>_config" and wrapped in $(function(){...}) so it runs
      // once the document is ready.
      getPage().addScriptAfterBodyBegin("Search_" + id + "_config","$(function(){\r\n" + script.toString()+"\r\n});");
    }
  }
}
