/*
 * Produces a c_title div whose class level and name text come from the data. The text div is
 * complete inside begin(), so TitleOp and TitleFn children follow the name, and end() closes the
 * outer div.
 */
package com.valvalio.web.view.component.dynamic.ecl.title;

import com.valvalio.common.data.IData;
import com.valvalio.web.view.component.dynamic.ModelItem;
import com.valvalio.web.view.component.dynamic.ModelKeys;
import com.valvalio.web.view.component.dynamic.ModelRender;

public class Title extends ModelItem{
	private StringBuilder begin = new StringBuilder("<div class=\"c_title ${Title.classlevel}\"><div class=\"text\">${Title.name}</div>");
	
	public Title(IData data){
		ModelRender.renderModel(ModelKeys.TITLE_BEGIN, begin, data);
	}
	
	@Override
	protected CharSequence begin() {
		return begin;
	}

	@Override
	protected CharSequence end() {
		return "</div>";
	}
	
	public TitleOp addTitleOp(TitleOp op){
		super.addChild(op);
		return op;
	}
	
	public TitleFn addTilteFn(TitleFn fn){
		super.addChild(fn);
		return fn;
	}
}
