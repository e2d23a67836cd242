/*
 * Groups TitleFnButton children inside a fixed `fn` div; addFnButton returns the button for
 * further setup.
 */
package com.valvalio.web.view.component.dynamic.ecl.title;

import com.valvalio.web.view.component.dynamic.ModelItem;

public class TitleFn extends ModelItem{

	@Override
	public CharSequence begin() {
		return "<div class=\"fn\">";
	}

	@Override
	public CharSequence end() {
		return "</div>";
	}
	
	public TitleFnButton addFnButton(TitleFnButton fnbtn){
		super.addChild(fnbtn);
		return fnbtn;
	}

}
