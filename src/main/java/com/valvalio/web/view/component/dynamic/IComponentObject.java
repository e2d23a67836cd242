/*
 * Names a component object and gives its type.
 */
package com.valvalio.web.view.component.dynamic;

public interface IComponentObject {
	public String getName();
	public String getType();
}
