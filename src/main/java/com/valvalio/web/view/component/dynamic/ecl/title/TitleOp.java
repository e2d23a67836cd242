/*
 * Emits fixed op markup with refresh and close links. No data is rendered, so begin is a plain
 * String and end() has nothing to add.
 */
package com.valvalio.web.view.component.dynamic.ecl.title;

import com.valvalio.web.view.component.dynamic.ModelItem;

public class TitleOp extends ModelItem{
	private String begin = "<div class=\"op\"><a class=\"refresh\" href=\"#nogo\"></a><a class=\"close\" href=\"#nogo\"></a></div>";
	

	@Override
	public CharSequence begin() {
		return begin;
	}

	@Override
	public CharSequence end() {
		return null;
	}
	
}
