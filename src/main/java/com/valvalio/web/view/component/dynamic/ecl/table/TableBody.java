/*
 * Produces a tbody whose single tr carries source, value and index bindings from the data. The td
 * children added here sit inside that tr, which end() closes together with the tbody.
 */
package com.valvalio.web.view.component.dynamic.ecl.table;

import com.valvalio.common.data.IData;
import com.valvalio.web.view.component.dynamic.ModelItem;
import com.valvalio.web.view.component.dynamic.ModelKeys;
import com.valvalio.web.view.component.dynamic.ModelRender;

import java.util.List;

public class TableBody extends ModelItem{
	private StringBuilder begin = new StringBuilder("<tbody><tr jwcid=\"@Foreach\" ${source=TableBody.source} ${value=TableBody.value} ${index=TableBody.rowIndex} element=\"tr\">");
	
	
	public TableBody(IData data){
		ModelRender.renderModel(ModelKeys.TABLEBODY_BEGIN, begin, data);
	}
	@Override
	protected CharSequence begin() {
		return begin;
	}

	@Override
	protected CharSequence end() {
		return "</tr></tbody>";
	}
	
	/**
	 * Adds each cell in list order; an empty list leaves the row with no cells, and nothing is
	 * returned.
	 */
	public void addTableBodyTdList(List<TableBodyTd> tdList){
		
		for(TableBodyTd td : tdList){
			super.addChild(td);
		}
	}

}
