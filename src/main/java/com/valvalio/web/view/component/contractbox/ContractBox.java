/*
 * Renders a collapsible box. An outer div carries the id, the title and marker attributes. Inside
 * it sit a title bar with a fold link and an inner div that wraps the component body. The box then
 * emits a script that stores $.ContractBox(id) on window under the same id. The id comes from a
 * non-blank "id" binding, else the component id. It must be non-empty and must not start with "$",
 * or an ApplicationRuntimeException is thrown. Ajax requests get the script inline; full pages
 * register it under "ContractBox_" plus the id.
 */
package com.valvalio.web.view.component.contractbox;

import com.valvalio.web.BaseFormComponent;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

public abstract class ContractBox extends BaseFormComponent {
	public abstract boolean isOpen();

	public abstract String getTitle();

	@Override
	protected void renderComponent(final IMarkupWriter writer, final IRequestCycle cycle) {
		// The body is still rendered during rewind so nested form components take part in the
		// submit. The box's own markup and script are skipped then.
		if (cycle.isRewinding()) {
			renderBody(writer, cycle);
			return;
		}

		boolean isAjax = isAjaxServiceRequest(cycle);
		if (isAjax) {
			includeScript(writer, "component/contractbox/contractbox.js", true, false);
		}
		else {
			getPage().addResAfterBodyBegin("component/contractbox/contractbox.js", true, false);
		}

		// ---------render----------------------------------
		String id = null;

		// A binding value that is only whitespace counts as blank, so the component id is used
		// instead.
		IBinding idBinding = getBinding("id");
		if (idBinding != null && !Tapestry.isBlank(idBinding.getString())) {
			id = idBinding.getString();
		}

		if (id == null || "".equals(id)) {
			id = getId();
		}

		// The id becomes the element id, the prefix of the child ids and a window property name.
		if (id != null && !"".equals(id) && !id.startsWith("$")) {
			String title = getTitle();
			writer.begin("div");
			// The id is written raw; the title is escaped here and in the header markup below.
			writer.attributeRaw("id", id);
			writer.attribute("title", title);
			writer.attributeRaw("x-contractbox-ct", id);
			writer.attributeRaw("open", isOpen() ? "true" : "false");
			renderInformalParameters(writer, cycle);

			writer.printRaw("\t\t<div class=\"c_box\">\r\n");
			writer.printRaw("\t\t\t<div class=\"c_title\">\r\n");
			writer.printRaw("\t\t\t\t<div class=\"text\">" + StringEscapeUtils.escapeHtml(title) + "</div>\r\n");
			// For id "box1" the children are "box1_clickBtn" and "box1_hiddenPart"; the body is
			// rendered inside the latter.
			writer.printRaw("\t\t\t\t<div id=\"" + id
					+ "_clickBtn\" class=\"op\"><a class=\"fold\" href=\"#nogo\"></a></div>\r\n");
			writer.printRaw("\t\t\t</div>\r\n");

			writer.printRaw("\t\t\t<div id=\"" + id + "_hiddenPart\">\r\n");
			renderBody(writer, cycle);
			writer.printRaw("\t\t\t</div>\r\n");
			writer.printRaw("\t\t</div>\r\n");

			writer.end("div");

			StringBuilder script = new StringBuilder();
			// For id "box1" this yields window.box1=$.ContractBox("box1"); so other page script
			// can reach the box by its id.
			script.append("window." + id + "=$.ContractBox(\"" + id + "\");\n");

			if (isAjax) {
				addScriptContent(writer, script.toString());
			}
			else {
				this.getPage().addScriptBeforeBodyEnd("ContractBox_" + id, script.toString());
			}

		}
		else {
			throw new ApplicationRuntimeException("ContractBox:component id is required");
		}
	}
}
