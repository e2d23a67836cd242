/*
 * Wrapper that adds no markup: each of the three render phases ignores the component type and
 * writes nothing. The factory falls back to it when no other class is configured or the configured
 * one cannot be used.
 */
package com.valvalio.web.view.component;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

public class DefaultComponentWraper implements IComponentWraper {

	@Override
	public void renderBeginWrap(IMarkupWriter writer, IRequestCycle cycle,
			int componentType) {
		// The switch has only a default branch, so every type code ends at break.
		switch (componentType) {
			default:
				break;
		}		
	}

	@Override
	public void renderBodyWrap(IMarkupWriter writer, IRequestCycle cycle,
			int componentType) {
		switch (componentType) {
			default:
				break;
		}		
	}

	@Override
	public void renderEndWrap(IMarkupWriter writer, IRequestCycle cycle,
			int componentType) {
		switch (componentType) {
		default:
			break;
    }		
	}

}
