/*
 * Produces a span whose opening template ends with the Span.text placeholder. Rendered text
 * therefore comes before any nested Span or Input children, which in turn precede the closing tag
 * from end().
 */
package com.valvalio.web.view.component.dynamic.ecl;

import com.valvalio.common.data.IData;
import com.valvalio.web.view.component.dynamic.ModelItem;
import com.valvalio.web.view.component.dynamic.ModelKeys;
import com.valvalio.web.view.component.dynamic.ModelRender;

public class Span extends ModelItem{
	private StringBuilder begin = new StringBuilder("<span ${jwcid=Span.jwcid} ${class=Span.class} ${title=Span.title} ${code=Span.code} ${value=Span.value} >${Span.text}");
															
	public Span(IData data){
		ModelRender.renderModel(ModelKeys.SPAN_BEGIN, begin, data);
	}
	
	@Override
	protected CharSequence begin() {
		return begin;
	}

	@Override
	protected CharSequence end() {
		return "</span>";
	}
	
	/**
	 * Returns the argument, so nested spans can be built to any depth.
	 */
	public Span addSpan(Span span){
		super.addChild(span);
		return span;
	}
	
	public Input addInput(Input input){
		super.addChild(input);
		return input;
	}
}
