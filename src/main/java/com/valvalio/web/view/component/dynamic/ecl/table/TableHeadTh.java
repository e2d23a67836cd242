/*
 * Produces one complete header cell, text included, from the template rendered with the data. The
 * whole th is in begin(), so end() returns null.
 */
package com.valvalio.web.view.component.dynamic.ecl.table;

import com.valvalio.common.data.IData;
import com.valvalio.web.view.component.dynamic.ModelItem;
import com.valvalio.web.view.component.dynamic.ModelKeys;
import com.valvalio.web.view.component.dynamic.ModelRender;

public class TableHeadTh extends ModelItem{
	/**
	 * Unlike the body cell, this template closes its own th.
	 */
	private StringBuilder begin = new StringBuilder("<th ${col=TableHeadTh.col} ${style=TableHeadTh.style}>${TableHeadTh.text}</th>");
	
	public TableHeadTh(IData data){
		ModelRender.renderModel(ModelKeys.TABLEHEADTH_BEGIN, begin, data);
	}

	@Override
	protected CharSequence begin() {
		return begin;
	}

	@Override
	protected CharSequence end() {
		return null;
	}

}
