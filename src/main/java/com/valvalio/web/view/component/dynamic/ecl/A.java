/*
 * Produces an `<a>` element for a ModelItem tree. The constructor hands the template to
 * ModelRender.renderModel with the data, begin() returns that builder, and end() closes the tag
 * after any nested Span children.
 */
package com.valvalio.web.view.component.dynamic.ecl;

import com.valvalio.common.data.IData;
import com.valvalio.web.view.component.dynamic.ModelItem;
import com.valvalio.web.view.component.dynamic.ModelKeys;
import com.valvalio.web.view.component.dynamic.ModelRender;

public class A extends ModelItem{
	private StringBuilder begin = new StringBuilder("<a jwcid=\"@Any\" ${href=A.href} ${class=A.class} ${value=A.value} ${onclick=A.onclick} ${A.attrs} >");
	
	public A(IData data){
		ModelRender.renderModel(ModelKeys.A_BEGIN, begin, data);
	}
	@Override
	protected CharSequence begin() {
		return begin;
	}

	@Override
	protected CharSequence end() {
		return "</a>";
	}
	
	/**
	 * Returns the argument so the caller can keep building the nested span.
	 */
	public Span addSpan(Span span){
		super.addChild(span);
		return span;
	}

}
