/*
 * Produces a c_form div whose class, id and uiid attributes come from the data through
 * ModelRender.renderModel. FormContent and FormSubmit children are placed inside it before the
 * closing div.
 */
package com.valvalio.web.view.component.dynamic.ecl.form;

import com.valvalio.common.data.IData;
import com.valvalio.web.view.component.dynamic.ModelItem;
import com.valvalio.web.view.component.dynamic.ModelKeys;
import com.valvalio.web.view.component.dynamic.ModelRender;

public class Form extends ModelItem{
	/**
	 * The attribute named uiid is bound to the Form.uuid placeholder.
	 */
	private StringBuilder begin = new StringBuilder("<div class=\"c_form ${Form.colclass}\" ${id=Form.id} ${uiid=Form.uuid}>");
	
	public Form(IData data){
		ModelRender.renderModel(ModelKeys.FORM_BEGIN, begin, data);
	}

	@Override
	protected CharSequence begin() {
		return begin;
	}

	@Override
	protected CharSequence end() {
		return "</div>";
	}
	
	
	/**
	 * Both add methods return the child so the caller can fill it next.
	 */
	public FormContent addFormContent(FormContent formContent) {
		super.addChild(formContent);
		return formContent;
	}
	
	public FormSubmit addFormSubmit(FormSubmit formSubmit){
		super.addChild(formSubmit);
		return formSubmit;
	}

}
