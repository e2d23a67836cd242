/*
 * Renders one section of a panel: an outer div marked x_panel_type="content" carrying title,
 * active, keepOpen and optional titleFn attributes. It holds a title bar with the HTML-escaped
 * title, plus an empty fn div when titleFn is set, and a content div that holds the component
 * body. Active sections get the extra class c_acc-on.
 */
package com.valvalio.web.view.component.panel;

import com.valvalio.web.BaseFormComponent;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

public abstract class PanelContent extends BaseFormComponent {

	public abstract String getTitle();

	public abstract String getHeight();
	
	public abstract String getTitleFn();
	
	public abstract boolean isActive();
	
	public abstract boolean isKeepOpen();

	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
		if (cycle.isRewinding()) {
			return;
		}
		writer.printRaw("	");
		writer.begin("div");
		writer.attributeRaw("x_panel_type", "content");
		writer.attribute("panel_title", this.getTitle());
		writer.attributeRaw("active",this.isActive()?"true":"false");
		writer.attributeRaw("class",this.isActive()?"c_acc c_acc-on":"c_acc");
		writer.attributeRaw("keepOpen",this.isKeepOpen()?"true":"false");
		
		String titleFn = this.getTitleFn();
		if(titleFn!=null&&!"".equals(titleFn)) {
			writer.attributeRaw("titleFn",titleFn);
		}
		
		this.renderInformalParameters(writer, cycle);

		writer.printRaw("\n		<div class=\"c_accTitle\">\r\n");
		writer.printRaw("			<a x_panle_ct=\"title\" href=\"#nogo\" class=\"text e_center\">"+StringEscapeUtils.escapeHtml(this.getTitle())+"</a>\r\n");
		
		if(titleFn!=null&&!"".equals(titleFn)) {
			writer.printRaw("			<div class=\"fn\">\r\n");
			writer.printRaw("			</div>\r\n");
		}
		
		writer.printRaw("		</div>\r\n");
		writer.printRaw("		<div x_panle_ct=\"content\" class=\"c_accContent\"");
		// Height "200" becomes "200px", a value with a unit is kept, and a missing height defaults
		// to "100%"; the result is written both into the style and as a height attribute.
		String height = this.getHeight();
		if (height != null) {
			if (height.matches("[\\d]+")) {
				height += "px";
			}
		} else {
			height = "100%";
		}
		writer.printRaw(" style=\"height:"+height+";\"");
		writer.printRaw(" height=\""+height+"\"");
		writer.printRaw(">\r\n");

		this.renderBody(writer, cycle);

		writer.printRaw("		</div>\r\n");
		writer.end("div");
	}
}
