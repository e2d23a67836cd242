/*
 * Template source delegate that supplies no templates, because findTemplate returns null for every
 * component and locale.
 */
package com.valvalio.web.view.specificatioin;

import java.util.Locale;

import org.apache.tapestry.IComponent;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.engine.ITemplateSourceDelegate;
import org.apache.tapestry.parse.ComponentTemplate;

public class PageTemplateResolverDelegate implements  ITemplateSourceDelegate{

	public ComponentTemplate findTemplate(IRequestCycle cycle, IComponent component, Locale locale) {
		return null;
	}


}
