/*
 * Renders a panel section built like PanelContent but marked x_panel_type="iframe". Its content
 * div holds an iframe instead of the component body. Page, listener, params and subsys reach the
 * iframe only as attributes, and nothing here sets a src. Informal parameters go on the iframe
 * rather than the outer div, and nothing is rendered during a rewind.
 */
package com.valvalio.web.view.component.panel;

import com.valvalio.web.BaseFormComponent;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

public abstract class PanelFrame extends BaseFormComponent {

	public abstract String getTitle();

	public abstract String getPageName();

	public abstract String getListenerName();

	public abstract String getParams();

	public abstract String getSubsys();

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
		writer.attributeRaw("x_panel_type", "iframe");
		writer.attribute("panel_title", this.getTitle());
		writer.attributeRaw("active",this.isActive()?"true":"false");
		writer.attributeRaw("class",this.isActive()?"c_acc c_acc-on":"c_acc");
		writer.attributeRaw("keepOpen",this.isKeepOpen()?"true":"false");
		
		String titleFn = this.getTitleFn();
		if(titleFn!=null&&!"".equals(titleFn)) {
			writer.attributeRaw("titleFn",titleFn);
		}

		writer.printRaw("\n		<div class=\"c_accTitle\">\r\n");
		writer.printRaw("			<a x_panle_ct=\"title\" href=\"#nogo\" class=\"text e_center\">" + StringEscapeUtils.escapeHtml(this.getTitle()) + "</a>\r\n");

		if(titleFn!=null&&!"".equals(titleFn)) {
			writer.printRaw("			<div class=\"fn\">\r\n");
			writer.printRaw("			</div>\r\n");
		}
		
		writer.printRaw("		</div>\r\n");
		writer.printRaw("		<div x_panle_ct=\"content\" class=\"c_accContent\"");
		// Same height rule as the content section: "200" becomes "200px", a value with a unit is
		// kept, and null becomes "100%".
		String height = this.getHeight();
		if (height != null) {
			if (height.matches("[\\d]+")) {
				height += "px";
			}
		} else {
			height = "100%";
		}
		writer.printRaw(" style=\"height:" + height + ";\"");
		writer.printRaw(" height=\"" + height + "\"");
		writer.printRaw(">\r\n");

		// A non-blank id binding overrides the component id. Each '$' is then replaced by "F-",
		// e.g. "$PanelFrame_0" becomes "F-PanelFrame_0", and the result serves as both id and name
		// of the iframe.
		String id = this.getId();
		IBinding idBinding = this.getBinding("id");
		if (idBinding != null && !Tapestry.isBlank(idBinding.getString())) {
			id = idBinding.getString();
		}
		id = id.replaceAll("\\$", "F-");
		writer.printRaw("			");
		writer.begin("iframe");
		writer.attributeRaw("id", id);
		writer.attributeRaw("name", id);
		writer.attributeRaw("frameborder", "no");

		String page = this.getPageName();
		String listener = this.getListenerName();
		String params = this.getParams();
		String subsys = this.getSubsys();
		// Each of these attributes is written only when non-empty.
		if (page != null && !"".equals(page)) {
			writer.attributeRaw("page", page);
		}
		if (listener != null && !"".equals(listener)) {
			writer.attributeRaw("listener", listener);
		}
		if (params != null && !"".equals(params)) {
			writer.attributeRaw("params", params);
		}
		if (subsys != null && !"".equals(subsys)) {
			writer.attributeRaw("subsys", subsys);
		}
		// The iframe fills its content div; style is excluded from informal parameters so this
		// value is not written twice.
		writer.attributeRaw("style","width:100%;height:100%;");
		this.renderInformalParameters(writer, cycle, new String[] { "style" });
		writer.end("iframe");

		writer.printRaw("		</div>\r\n");
		writer.end("div");
	}
}
