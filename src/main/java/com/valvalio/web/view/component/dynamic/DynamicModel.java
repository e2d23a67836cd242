/*
 * Builds a template by walking a tree of ModelItem nodes depth first. Each node's begin text is
 * written before its children and its end text after them, one tab deeper per level; a null begin
 * or end is skipped.
 */
package com.valvalio.web.view.component.dynamic;

import java.util.List;

/**
 * 由模型树生成模板的动态组件
 */
public abstract class DynamicModel extends Dynamic {
	private void appendChild(StringBuilder html, ModelItem item, String tab) {

		// The root is already indented one tab, so a root with one child gives
		// "\n\t<root>\n\t\t<child>…\n\t</root>".
		tab = tab + "\t";

		CharSequence chars = item.begin();
		if (chars != null) {
			html.append("\n").append(tab);
			html.append(chars);
		}
		if (item.hasChild()) {
			List<ModelItem> items = item.getChildren();
			for (ModelItem mi : items) {
				appendChild(html, mi, tab);
			}

		}
		chars = item.end();
		if (chars != null) {
			html.append("\n").append(tab);
			html.append(chars);
		}
	}

	@Override
	protected String getTemplate() {
		ModelItem model = getModelRoot();
		StringBuilder html = new StringBuilder();
		appendChild(html, model, "");
		return html.toString();
	}

	protected abstract ModelItem getModelRoot();

}
