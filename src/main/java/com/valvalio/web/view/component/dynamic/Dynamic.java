/*
 * Dynamic component whose template is always empty.
 */
package com.valvalio.web.view.component.dynamic;

/**
 * 动态模板组件
 */
public abstract class Dynamic extends DynamicComponent {

	@Override
	protected String getTemplate() {
		return "";
	}

}
