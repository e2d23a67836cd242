/*
 * Contract for decorating a component's output in three phases: before it, around its body and
 * after it. Each phase receives the writer, the request cycle and a type code. The constants are
 * those codes, 0 through 9, one per component kind.
 */
package com.valvalio.web.view.component;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

public interface IComponentWraper {

	public static final int COMPONENT_TYPE_BUTTON = 0;
	public static final int COMPONENT_TYPE_TEXT = 1;
	public static final int COMPONENT_TYPE_CHECKBOX = 2;
	public static final int COMPONENT_TYPE_RADIO =3;
	public static final int COMPONENT_TYPE_HIDDEN =4;
	public static final int COMPONENT_TYPE_SELECT=5;
	public static final int COMPONENT_TYPE_POPUP=6;
	public static final int COMPONENT_TYPE_CALENDAR=7;
    public static final int COMPONENT_TYPE_UPLOAD = 8;
    public static final int COMPONENT_TYPE_LINK=9;
	
	/**
	 * componentType takes one of the COMPONENT_TYPE constants above.
	 */
	public void renderBeginWrap(IMarkupWriter writer, IRequestCycle cycle,
			int componentType);
	public void renderBodyWrap(IMarkupWriter writer, IRequestCycle cycle,
			int componentType);
	public void renderEndWrap(IMarkupWriter writer, IRequestCycle cycle,
			int componentType);
}
