/*
 * Opens a `ul` list and adds each FormItem of a list to it as a child.
 */
package com.valvalio.web.view.component.dynamic.ecl.form;

import com.valvalio.web.view.component.dynamic.ModelItem;

import java.util.List;

public class FormContent extends ModelItem{

	@Override
	protected CharSequence begin() {
		return "<ul class=\"ul\">";
	}

	@Override
	protected CharSequence end() {
		return "</ul>";
	}
	
	/**
	 * Returns this rather than an item, so calls can chain; an empty list adds nothing.
	 */
	public FormContent addFormItemList(List<FormItem> itemList){
		for(FormItem item:itemList){
			super.addChild(item);
		}
		return this;
	}
	
}
