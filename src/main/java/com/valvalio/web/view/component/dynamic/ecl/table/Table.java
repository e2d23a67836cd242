/*
 * Produces a c_table div holding a table element. begin() opens both from the rendered template,
 * and end() closes them in reverse order, with TableHead and TableBody children between.
 */
package com.valvalio.web.view.component.dynamic.ecl.table;

import com.valvalio.common.data.IData;
import com.valvalio.web.view.component.dynamic.ModelItem;
import com.valvalio.web.view.component.dynamic.ModelKeys;
import com.valvalio.web.view.component.dynamic.ModelRender;

public class Table extends ModelItem{
	/**
	 * The two string literals are joined at compile time into one template before renderModel sees
	 * it.
	 */
	private StringBuilder begin = new StringBuilder("<div class=\"c_table ${Table.rowclass}\">"+
													"<table jwcid=\"@Table\" ${name=Table.name} ${rowClick=Table.rowClick} ${rowDBClick=Table.rowDBClick} ${contextMenu=Table.contextMenu}>");
	
	
	public Table(IData data){
		ModelRender.renderModel(ModelKeys.TABLE_BEGIN, begin, data);
	}
	@Override
	protected CharSequence begin() {
		return begin;
	}

	@Override
	protected CharSequence end() {
		return "</table></div>";
	}
	
	public TableHead addTableHead(TableHead head){
		super.addChild(head);
		return head;
	}
	
	public TableBody addTableBody(TableBody body){
		super.addChild(body);
		return body;
	}

}
