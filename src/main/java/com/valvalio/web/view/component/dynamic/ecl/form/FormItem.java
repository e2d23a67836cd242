/*
 * Wraps Span children in an `li` element with fixed markup and no data.
 */
package com.valvalio.web.view.component.dynamic.ecl.form;

import com.valvalio.web.view.component.dynamic.ModelItem;
import com.valvalio.web.view.component.dynamic.ecl.Span;

public class FormItem extends ModelItem{

	@Override
	protected CharSequence begin() {
		return "<li class=\"li\">";
	}

	@Override
	protected CharSequence end() {
		return "</li>";
	}
	
	/**
	 * Returns the span so the caller can nest further content in it.
	 */
	public Span addSpan(Span span){
		super.addChild(span);
		return span;
	}
}
