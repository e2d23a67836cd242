/*
 * Produces a text input wrapped in a span. The whole element sits in the begin template rendered
 * by ModelRender.renderModel, and the class offers no add methods.
 */
package com.valvalio.web.view.component.dynamic.ecl;

import com.valvalio.common.data.IData;
import com.valvalio.web.view.component.dynamic.ModelItem;
import com.valvalio.web.view.component.dynamic.ModelKeys;
import com.valvalio.web.view.component.dynamic.ModelRender;

public class Input extends ModelItem{
	private StringBuilder begin = new StringBuilder("<span><input ${jwcid=Input.jwcid} ${id=Input.id} ${name=Input.name} ${type=Input.type} ${value=Input.value} ${Input.attrs} /></span>");
	
	public Input(IData data){
		ModelRender.renderModel(ModelKeys.INPUT_BEGIN, begin, data);
	}
	@Override
	protected CharSequence begin() {
		return begin;
	}

	/**
	 * Null because begin() already holds the complete element, leaving no closing markup.
	 */
	@Override
	protected CharSequence end() {
		return null;
	}
}
