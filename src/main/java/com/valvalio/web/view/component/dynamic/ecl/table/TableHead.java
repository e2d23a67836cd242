/*
 * Opens a thead with one header row and adds each TableHeadTh of a list to it; end() closes the
 * row and the thead.
 */
package com.valvalio.web.view.component.dynamic.ecl.table;

import com.valvalio.web.view.component.dynamic.ModelItem;

import java.util.List;

public class TableHead extends ModelItem{

	@Override
	protected CharSequence begin() {
		return "<thead><tr>";
	}

	@Override
	protected CharSequence end() {
		return "</tr></thead>";
	}
	
	public void addTableHeadThList(List<TableHeadTh> thList){
		for(TableHeadTh th:thList){
			super.addChild(th);
		}
	}

}
