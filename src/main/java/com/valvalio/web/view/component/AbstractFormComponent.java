/*
 * Base for form fields. getForm(cycle) finds the form enclosing the current render and fails if
 * there is none. It then stores the form through the abstract setForm and registers this field
 * with the form's validation delegate. Subclasses supply the form and name storage.
 */
package com.valvalio.web.view.component;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IForm;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;
import org.apache.tapestry.form.Form;
import org.apache.tapestry.form.IFormComponent;
import org.apache.tapestry.valid.IValidationDelegate;

public abstract class AbstractFormComponent extends AbstractComponent implements
		IFormComponent
{
	public IForm getForm(IRequestCycle cycle)
	{

		IForm result = Form.get(cycle);

		if (result == null)
			throw new ApplicationRuntimeException(Tapestry
					.getMessage("AbstractFormComponent.must-be-contained-by-form"),
					this, null, null);

		setForm(result);

		IValidationDelegate delegate = result.getDelegate();

		// Registration happens only when the form has a delegate.
		if (delegate != null)
			delegate.setFormComponent(this);

		return result;
	}

	public abstract IForm getForm();

	public abstract void setForm(IForm form);

	public abstract String getName();

	public abstract void setName(String name);

	public String getDisplayName()
	{
		return null;
	}

}
