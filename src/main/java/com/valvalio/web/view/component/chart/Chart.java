/*
 * Renders a chart placeholder div and the JavaScript that fills it. The parsed params string and
 * the data drawn from source and columns are merged into the page context data. The page listener
 * named by getListener is then invoked, so it reads its inputs from that context. Afterwards the
 * script is taken from the request cycle attribute "CHART_SCRIPT_STR", or from
 * ChartManager.CHART_SCRIPT_STR when that is absent. The script is prefixed with the container id
 * and size. Ajax requests get it written inline; normal requests register it to run on document
 * ready.
 */
package com.valvalio.web.view.component.chart;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.util.Utility;
import com.valvalio.web.BaseComponent;
import com.valvalio.web.util.BaseUtil;
import com.valvalio.web.view.page.ProtectedPage;

import org.apache.tapestry.IActionListener;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

public abstract class Chart extends BaseComponent {
	/** 图表图前台id **/
	public abstract String getName();

	/** 图表服务监听Page **/
	public abstract String getPageName();

	/** 图表服务监听方法 **/
	public abstract String getListener();

	/**
	 * 从listenerBean(iData)里获取的基准数据源
	 * 1:如果序列是基于某个特定的属性id序列,那么数据集为List-->IData
	 * 2:如果序列是某个IData内多重属性名称组成的,那么数据集为IData
	 **/
	public abstract Object getSource();

	/** 定义从基准数据集获取数据的ID/NAME序列
	 * 1:使用"$"所对应的就是属性id序列;
	 * 2:使用"@"所对应的是IData内属性名称序列;
	 **/
	public abstract Object getColumns();

	/**
	 * 每个图表的渲染参数key1=value1,key2=value2
	 * **/
	public abstract String getParams();

	/** 宽度 **/
	public abstract int getWidth();

	/** 高度 **/
	public abstract int getHeight();

	@Override
	protected void renderComponent(final IMarkupWriter writer, final IRequestCycle cycle) {
		// Nothing is rendered during rewind, so the listener is not triggered on that pass.
		if (cycle.isRewinding()) {
			return;
		}
		// Ajax responses need the chart script written into the fragment itself. Full pages
		// register it once with the page instead.
		boolean isAjax = isAjaxServiceRequest(cycle);
		if (isAjax) {
			includeScript(writer, "component/charts/chart.js", true, false);
		}
		else {
			getPage().addResAfterBodyBegin("component/charts/chart.js", true, false);
		}

		try {
			// ---------render----------------------------------
			String name = getName();
			String listener = getListener();

			Object source = getSource();
			Object columns = getColumns();
			String param = getParams();

			IData params = new DataMap();
			// A null or empty params string adds nothing; otherwise it is parsed from its
			// key1=value1,key2=value2 form.
			if (param != null && !"".equals(param)) {
				params.putAll(Utility.getDataByStr(param));
			}

			// Source data is merged after the parsed params. A null source adds nothing, and
			// columns is then not used.
			if (source != null) {
				params.putAll(BaseUtil.getSources(source, columns));
			}

			int width = getWidth();
			int height = getHeight();

			// The hosting page must be a ProtectedPage. The merged params are put into its context
			// data before the listener runs.
			ProtectedPage page = (ProtectedPage) getPage();
			if (page != null) {
				page.getContext().getData().putAll(params);
				IActionListener actionListener = (IActionListener) (page.getListeners()).getListener(listener);
				actionListener.actionTriggered(page, page.getRequestCycle());
			}

			// Removing the attribute after use keeps a later chart in the same cycle from picking
			// up this chart's script. A missing or empty value falls back to the shared default.
			String scriptStr = (String) cycle.getAttribute("CHART_SCRIPT_STR");
			if (scriptStr == null || "".equals(scriptStr)) {
				scriptStr = ChartManager.CHART_SCRIPT_STR;
			}
			else {
				cycle.removeAttribute("CHART_SCRIPT_STR");
			}

			StringBuilder script = new StringBuilder();
			// For example, name "sales", width 400 and height 0 give var
			// domID="chartContainer_sales",chartWidth="400",chartHeight="100%". Any non-positive
			// size becomes 100%.
			script.append("var domID=\"chartContainer_" + name + "\",chartWidth=\""
					+ (width > 0 ? String.valueOf(width) : "100%") + "\",chartHeight=\""
					+ (height > 0 ? String.valueOf(height) : "100%") + "\";");
			script.append(scriptStr);
			scriptStr = null;

			writer.begin("div");
			writer.attribute("id", "chartContainer_" + name);
			// The CSS uses the same rule: width 400 becomes "400px", and 0 or less becomes "100%".
			writer.attribute("style", "text-align:center;width:" + (width > 0 ? width + "px" : "100%") + ";height:"
					+ (height > 0 ? height + "px" : "100%") + ";");

			renderInformalParameters(writer, cycle);
			writer.printRaw("<br/><br/><br/><br/>loading...");
			writer.end("div");

			if (isAjax) {
				addScriptContent(writer, script.toString());
			}
			else {
				// The key is the component id plus "_init". The jQuery ready wrapper delays the
				// script until the DOM, including this container, exists.
				getPage().addScriptBeforeBodyEnd(this.getId() + "_init",
						"$(function(){\r\n" + script.toString() + "\r\n});");
			}

		}
		catch (Exception e) {
			// Any failure is thrown on by Utility.error, so the page stops with its message.
			Utility.error(e);
		}

	}
}
