/*
 * Produces a `<button type="button">` for a ModelItem tree. The template goes through
 * ModelRender.renderModel with the constructor's data, and Span children sit between begin() and
 * the closing tag.
 */
package com.valvalio.web.view.component.dynamic.ecl;

import com.valvalio.common.data.IData;
import com.valvalio.web.view.component.dynamic.ModelItem;
import com.valvalio.web.view.component.dynamic.ModelKeys;
import com.valvalio.web.view.component.dynamic.ModelRender;

public class Button extends ModelItem{
	private StringBuilder begin = new StringBuilder("<button ${onclick=Button.onclick} type=\"button\" ${class=Button.class}>");
	
	/**
	 * Field initializers run before this body, so renderModel receives the full template.
	 */
	public Button(IData data){
		ModelRender.renderModel(ModelKeys.BUTTON_BEGIN, begin, data);
	}
	@Override
	protected CharSequence begin() {
		return begin;
	}

	@Override
	protected CharSequence end() {
		return "</button>";
	}
	
	public Span addSpan(Span span){
		super.addChild(span);
		return span;
	}
}
