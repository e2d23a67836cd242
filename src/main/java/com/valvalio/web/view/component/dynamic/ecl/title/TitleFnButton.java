/*
 * Produces a complete link with a span label from a template rendered with the data, so end()
 * returns null and no children are offered.
 */
package com.valvalio.web.view.component.dynamic.ecl.title;

import com.valvalio.common.data.IData;
import com.valvalio.web.view.component.dynamic.ModelItem;
import com.valvalio.web.view.component.dynamic.ModelKeys;
import com.valvalio.web.view.component.dynamic.ModelRender;

public class TitleFnButton extends ModelItem{
	/**
	 * These placeholders have no key= prefix or dotted name, unlike the other templates.
	 */
	private StringBuilder begin = new StringBuilder("<a href=\"#nogo\" class=\"${TitleFnButtonClass}\"><span>${TitleFnButtonName}</span></a>");
	
	public TitleFnButton(IData data){
		ModelRender.renderModel(ModelKeys.TITLE_FN_BUTTON_BEGIN, begin, data);
	}
	
	@Override
	public CharSequence begin() {
		return begin;
	}

	@Override
	public CharSequence end() {
		return null;
	}

}
