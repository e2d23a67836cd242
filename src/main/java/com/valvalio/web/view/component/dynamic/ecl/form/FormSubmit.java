/*
 * Emits an empty submitPlace div, then opens a submit div that holds the added Button children
 * until end() closes it.
 */
package com.valvalio.web.view.component.dynamic.ecl.form;

import com.valvalio.web.view.component.dynamic.ModelItem;
import com.valvalio.web.view.component.dynamic.ecl.Button;

public class FormSubmit extends ModelItem{

	@Override
	protected CharSequence begin() {
		return "<div class=\"submitPlace\"></div><div class=\"submit\">";
	}

	@Override
	protected CharSequence end() {
		return "</div>";
	}
	
	public Button addButton(Button btn){
		super.addChild(btn);
		return btn;
	}

}
