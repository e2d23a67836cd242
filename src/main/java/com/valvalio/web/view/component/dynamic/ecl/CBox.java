/*
 * Wraps a section in a `c_box` div with fixed markup and no data, and nests Title, Form and Table
 * children between begin() and end().
 */
package com.valvalio.web.view.component.dynamic.ecl;

import com.valvalio.web.view.component.dynamic.ModelItem;
import com.valvalio.web.view.component.dynamic.ecl.form.Form;
import com.valvalio.web.view.component.dynamic.ecl.table.Table;
import com.valvalio.web.view.component.dynamic.ecl.title.Title;

public class CBox extends ModelItem{

	@Override
	public CharSequence begin() {
		return "<div class=\"c_box\">";
	}

	@Override
	public CharSequence end() {
		return "</div>";
	}
	
	/**
	 * Each add method returns its argument so the caller can go on filling that child.
	 */
	public Title addTitle(Title title){
		super.addChild(title);
		return title;
	}
	
	public Form addForm(Form form){
		super.addChild(form);
		return form;
	}
	
	public Table addTable(Table table){
		super.addChild(table);
		return table;
	}

}
