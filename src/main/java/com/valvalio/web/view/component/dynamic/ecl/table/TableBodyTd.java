/*
 * Produces one table cell whose class and style come from the data through
 * ModelRender.renderModel. It can hold Span, A and Input children, and each add method returns its
 * child so the caller can keep configuring it.
 */
package com.valvalio.web.view.component.dynamic.ecl.table;

import com.valvalio.common.data.IData;
import com.valvalio.web.view.component.dynamic.ModelItem;
import com.valvalio.web.view.component.dynamic.ModelKeys;
import com.valvalio.web.view.component.dynamic.ModelRender;
import com.valvalio.web.view.component.dynamic.ecl.Input;
import com.valvalio.web.view.component.dynamic.ecl.A;
import com.valvalio.web.view.component.dynamic.ecl.Span;

public class TableBodyTd extends ModelItem{
	/**
	 * Only the opening td is templated; end() supplies the closing tag after any children.
	 */
	private StringBuilder begin = new StringBuilder("<td ${class=TableBodyTd.class} ${style=TableBodyTd.style}>");
	
	
	public TableBodyTd(IData data){
		ModelRender.renderModel(ModelKeys.TABLEBODYTD_BEGIN, begin, data);
	}
	@Override
	protected CharSequence begin() {
		return begin;
	}

	@Override
	protected CharSequence end() {
		return "</td>";
	}
	
	public Span addSpan(Span span){
		super.addChild(span);
		return span;
	}
	
	public A addA(A link){
		super.addChild(link);
		return link;
	}
	
	public Input addInput(Input input){
		super.addChild(input);
		return input;
	}

}
