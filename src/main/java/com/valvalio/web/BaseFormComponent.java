/*
 * Abstract form component whose three render methods forward the writer, request cycle and item
 * mode to the wrapper that ComponentWraperFactory returns, looked up afresh on each call, so the
 * markup before, around and after the body comes from that wrapper.
 */
package com.valvalio.web;

import com.valvalio.web.view.component.AbstractComponent;
import com.valvalio.web.view.component.ComponentWraperFactory;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

/**
 * 类功能
 * 
 * <p>
 * Title: BaseFormComponent
 * </p>
 * <p>
 * Description:
 * </p>
 * 
 */
public abstract class BaseFormComponent extends AbstractComponent {

	public void renderBeginWrap(IMarkupWriter writer, IRequestCycle cycle, int itemMode) {
		ComponentWraperFactory.getWraper().renderBeginWrap(writer, cycle, itemMode);
	}

	public void renderBodyWrap(IMarkupWriter writer, IRequestCycle cycle, int itemMode) {
		ComponentWraperFactory.getWraper().renderBodyWrap(writer, cycle, itemMode);
	}

	public void renderEndWrap(IMarkupWriter writer, IRequestCycle cycle, int itemMode) {
		ComponentWraperFactory.getWraper().renderEndWrap(writer, cycle, itemMode);
	}
}
