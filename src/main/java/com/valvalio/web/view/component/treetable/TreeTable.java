/*
 * Turns the shared Table component into a tree table: it returns the tree-table script path and
 * the type "treetable", skips rendering on rewind, and adds two settings naming the index and name
 * columns.
 */
package com.valvalio.web.view.component.treetable;

import com.valvalio.web.view.component.table.Table;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

public abstract class TreeTable extends Table {
	public abstract String getTreeNodeName();// 树的名字
	public abstract String getTreeNodeIndex();// 树的id
	/***
	 * 重写renderComponent,回退时不渲染
	 */
	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
		if (cycle.isRewinding()) {
			return;
		}
		super.renderComponent(writer, cycle);
	}

	/***
	 * 重写,返回js文件路径
	 * @return
	 */
	@Override
	protected String getScriptUrl() {
		return "component/treetable/treetable.js";
	}

	/***
	 * 重写,返回表格类型treetable
	 */
	@Override
	protected String getTable() {
		return "treetable";
	}

	/***
	 * 参数
	 */
	@Override
	protected String appendSettings() {	
		// Returns single-quoted pairs without braces; for index "ID" and name "NAME" it gives
		// 'column_tree_node_index':'ID','column_tree_node_name':'NAME'.
		return "'column_tree_node_index':'" + getTreeNodeIndex()
				+ "','column_tree_node_name':'" + getTreeNodeName() + "'";
	}
	

}
