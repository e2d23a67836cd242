/*
 * Renders one tree-table cell: a td holding an icon link, an optional checkbox or radio, and a
 * text link. Most bound parameters (node text, level, count, node id, parent id, item id) are
 * keys, and getValue resolves them against the row's data map. writerCommonAttr adds the same
 * parameters, node ids and buildNode descriptor to the td and each element inside it. The column
 * name and listener are required, and a missing one raises BaseException before anything is
 * written.
 */
package com.valvalio.web.view.component.treetable;

import com.valvalio.common.BaseException;
import com.valvalio.common.config.CodeCfg;
import com.valvalio.common.util.Utility;
import com.valvalio.web.BaseFormComponent;
import com.valvalio.web.util.BaseUtil;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry.IActionListener;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

public abstract class TreeTableColumn extends BaseFormComponent {
	public abstract String getColumnName();// String,列名必填
	public abstract IActionListener getListener();//IActionListener,监听事件必填
	public abstract String getTableName();//String, 表格名称，选填
	public abstract Map<?, ?> getData();//Map<?, ?>,表格数据，选填
	public abstract String getNodeText();//String,节点里面的文字，给一个字段
	public abstract String getNodeLevel();//String,node level
	public abstract String getNodeCount();//String，节点的子节点个数
	public abstract String getParentNodeId();
	public abstract String getNodeId();
	public abstract boolean isShowCheckBox();
	public abstract String getCheckBoxName();
	public abstract String getCheckBoxType();
	public abstract Object getParams();
	public abstract String getCheckBoxAction();
	public abstract String getTextAction();
	public abstract String getExpandAfterAction();
	public abstract String getItemId();
	public abstract boolean isWrap();
	
	/***
	 * 渲染页面组件 
	 */
	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
		if (cycle.isRewinding()) {
			return;
		}		
		String id = getColumnName();
		if (Tapestry.isBlank(id)) {
			throw new BaseException(Tapestry.format(
                    CodeCfg.getProperty(TreeTableColumn.class.getName(),
					new String[] { "ID" }), "TreeTableColumn"));
		}
		IActionListener listener = getListener();
		if (listener == null) {
			throw new BaseException(Tapestry.format(CodeCfg.getProperty(TreeTableColumn.class.getName(),
					new String[] { "Listener" }), "TreeTableColumn"));		
		 }	
		// A missing count key makes getValue return "", so parseInt throws and the count falls
		// back to 1. The cell then gets " fold". For data {"CNT":"0"} with nodeCount "CNT", the
		// count is 0 and the class ends in " file".
		int nodeCount = 0;
		try {
			nodeCount = Integer.parseInt(getValue(getNodeCount()));
		} catch (Exception e) {
			nodeCount=1;
		}
		// The default here is 1 when the value is unreadable. Zero or negative numbers are kept as
		// written, while buildNode raises them to 1.
		int level = 1;
		try {
			 level = Integer.parseInt(getValue(getNodeLevel()));
		} catch (Exception e) {
			level = 1;
		}		
		writer.begin("td");
		  // The item-id key is checked for blankness, but its value is looked up in data. If data
		  // holds nothing for that key, the id becomes the bare "Table_Td_" prefix. The icon,
		  // checkbox and text ids follow the same pattern below.
		  if (StringUtils.isNotBlank(getItemId())) {
			  writer.attribute("id", "Table_Td_" + getValue(getItemId()));    
		  } else {
			  writer.attribute("id", "Table_Td_" + id);
		  }	
		writer.attribute("name", "Table_Td_" + id);
		writer.attribute("level", level);
		writerCommonAttr(writer, cycle, id);
	    // For level 2 with three children this gives "level level-2 fold".
	    writer.attribute("class", "level level-" + level
				+ ((nodeCount <= 0) ? " file" : " fold"));
	    writer.attribute("expandAfterAction", getExpandAfterAction());//该节点点击需要执行的方法名    
	    
	    // 渲染其他属性
	  	renderInformalParameters(writer, cycle, new String[] { "name" });
		writer.printRaw("\n");
		writer.begin("a");
		writer.attribute("class", "ico");//图标
		  if (StringUtils.isNotBlank(getItemId())) {
			  writer.attribute("id", "Table_Ico_" + getValue(getItemId()));    
		  } else {
			  writer.attribute("id", "Table_Ico_" + id);
		  }	
			writer.attribute("name", "Table_Ico_" + id);
		writer.attribute("href", "#nogo");
		writer.attribute("action", getTextAction());
		writer.attribute("expandAfterAction", getExpandAfterAction());//该节点点击需要执行的方法名    
	    writerCommonAttr(writer, cycle, id);
	    writer.attribute("onclick", "return $.treetable.fn.onIcoClick($(this))");
		writer.end("a");
		writer.printRaw("\n");				
		// Every row's box uses the column name as its name and the row's node id as its value, so
		// the checked rows post together under one field name.
		if (isShowCheckBox()) {
			writer.beginEmpty("input");	
			if (StringUtils.isNotBlank(getItemId())) {    
				writer.attribute("id", getValue(getItemId()));
			} else {
				writer.attribute("id", id);
			}	
			writer.attribute("name", id);
			writer.attribute("value", getValue(getNodeId()));
			writerCommonAttr(writer, cycle, id);
			writer.attribute("action", getCheckBoxAction());
			writer.attribute("expandAfterAction", getExpandAfterAction());//该节点点击需要执行的方法名    
			writer.attribute("onclick", "return $.treetable.fn.onCheckBoxClick($(this))");
			// Only the exact string "radio" gives a radio button. Any other value, including null,
			// gives a checkbox.
			if ("radio".equals(getCheckBoxType() )) {//单选框				
				writer.attribute("type", "radio");
				writer.attribute("class", "e_radio");
			}else{//复选框
				writer.attribute("type", "checkbox");
				writer.attribute("class", "e_checkbox");
			}
			
			renderInformalParameters(writer, cycle, 
					new String[] { "name", "id", "onclick" });
		}
		writer.printRaw("\n");
		writer.begin("a");
		writer.attribute("class", "text" + (isWrap() ? " wrap" : ""));//文字
		  if (StringUtils.isNotBlank(getItemId())) {
			  writer.attribute("id", "Table_Text_" + getValue(getItemId()));    
		  } else {
			  writer.attribute("id", "Table_Text_" + id);
		  }
		writer.attribute("name", "Table_Text_" + id);
		writer.attribute("href", "#nogo");
		writerCommonAttr(writer, cycle, id);
		writer.attribute("action", getTextAction());
		writer.attribute("expandAfterAction", getExpandAfterAction());
		writer.attribute("onclick", "return $.treetable.fn.onTextClick($(this))");
		// print escapes markup characters in the node text, while the newlines above use printRaw.
		writer.print(getValue(getNodeText()));
		writer.end("a");
		writer.printRaw("\n");
		writer.end("td");
	
		
	}

	/**
	 * Builds a brace-wrapped string of single-quoted pairs. It holds the raw bound keys
	 * (nodeLevel, nodeCount, nodeId...) followed by resolved values. parentId is looked up in
	 * data. The level is forced to at least 1, and an unreadable count becomes 0. With level key
	 * "LV" mapped to "3" and no count in data, it ends level:'3',count:'0'.
	 */
	private String buildNode() {
		StringBuilder sb = new StringBuilder();		
		int level=1;
		try {
			 level = Integer.parseInt(getValue(getNodeLevel()));
			 if(level<=0){
				 level = 1;
			 }
		} catch (Exception e) {
			 level = 1;
		}
		int nodeCount = 0;
		try {
			nodeCount = Integer.parseInt(getValue(getNodeCount()));
		} catch (Exception e) {
			nodeCount=0;
		}
		sb.append("{");		
			
		sb.append("checkBoxType:'"+ getCheckBoxType() +"',");
		sb.append("showCheckBox:'"+ isShowCheckBox() +"',");
		sb.append("nodeLevel:'"+ getNodeLevel() +"',"); 
		sb.append("parentNodeId:'"+ getParentNodeId()+"',");
		sb.append("nodeText:'"+ getNodeText() +"',"); 
		sb.append("nodeCount:'"+ getNodeCount()+"',"); 
		sb.append("nodeId:'"+getNodeId()+"',");
		sb.append("itemId:'"+getItemId()+"',");
		sb.append("table:'"+getTableName()+"',");  
		
		sb.append("parentId:'"+getValue(getParentNodeId())+"',");//上级节点值
		sb.append("level:'"+level+"',");//level
		sb.append("count:'"+nodeCount+"',");//子节点个数		
		sb.append("listener:'"+getListenerMethodName(getListener())+"'");//监听	
		
		sb.append("}");				
		return sb.toString();
	}

	/**
	 * 公共属性
	 */
	private void writerCommonAttr(IMarkupWriter writer, IRequestCycle cycle,
			String idValue) {
		// A null params object leaves the attribute as "". A String params value is first passed
		// through Utility.getURLParams, and any other object goes straight to
		// BaseUtil.getParameters.
		String parameters = "";
		Object params = getParams();
		if (params != null) {
			if (params instanceof String) {
				params = Utility.getURLParams((String) params);
			}
			parameters = BaseUtil.getParameters(params);
		}
		writer.attributeRaw("parameters", parameters);
		writer.attribute("parentNodeId", getValue(getParentNodeId()));
		writer.attribute("nodeId", getValue(getNodeId()));
		writer.attributeRaw("idValue", idValue);
		// buildNode runs again for each element that calls this method: the td, the icon, the
		// checkbox if shown, and the text.
		writer.attribute("node", buildNode());
	}

	
	/**
	 * 
	 * 根据键从表格数据中取值，取不到时返回空串
	 * */
    private String getValue(String key){
    	Map<?, ?> map = getData();
    	// An absent key, a key mapped to null or an empty map gives "".
    	if (map!=null && !map.isEmpty() && map.get(key) != null) {    		
			      return map.get(key).toString();			     
		}
    	return "";
    }

}
