/*
 * Abstract component base whose getComponentWrap asks ComponentWraperFactory for the current
 * wrapper on every call instead of keeping one.
 */
package com.valvalio.web;

import com.valvalio.web.view.component.AbstractComponent;
import com.valvalio.web.view.component.ComponentWraperFactory;
import com.valvalio.web.view.component.IComponentWraper;

public abstract class BaseComponent extends AbstractComponent {
	public IComponentWraper getComponentWrap() {
		return ComponentWraperFactory.getWraper();
	}
}
