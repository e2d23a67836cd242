/*
 * Turns chart settings and tabular data into a JavaScript snippet that loads a Flash chart movie,
 * passes it chart XML, and stores the snippet on the Tapestry request cycle. Data flows one way. A
 * public createX method first converts a generic IDataset of KeyValue rows into a CategoryDataset
 * or PieDataset, when given one. It then calls a private ...DataScriptString method, which picks
 * the .swf file and calls a private ...Data method that builds a dom4j graph document and flattens
 * it to one single-quoted line. In the category charts, dataset rows are categories and columns
 * are series. For bar, area, column and line charts, a row count above one switches both the XML
 * shape and the swf to their multi-series forms. The static palette, resource folder and
 * configured error message are shared by all methods, and no method here assigns them.
 */
package com.valvalio.web.view.component.chart;

import com.valvalio.common.config.CodeCfg;
import com.valvalio.common.data.IDataset;
import com.valvalio.common.util.Utility;
import com.valvalio.web.util.BaseUtil;
import com.valvalio.web.view.component.chart.data.CategoryDataset;
import com.valvalio.web.view.component.chart.data.PieDataset;
import com.valvalio.web.view.component.chart.info.AreaChart;
import com.valvalio.web.view.component.chart.info.BarChart;
import com.valvalio.web.view.component.chart.info.ColumnChart;
import com.valvalio.web.view.component.chart.info.ColumnLineChart;
import com.valvalio.web.view.component.chart.info.DoughnutChart;
import com.valvalio.web.view.component.chart.info.KeyValue;
import com.valvalio.web.view.component.chart.info.LineChart;
import com.valvalio.web.view.component.chart.info.PieChart;
import com.valvalio.web.view.component.chart.info.StackedBarChart;
import com.valvalio.web.view.component.chart.info.StackedColumnChart;

import org.apache.tapestry.IRequestCycle;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Every method is static and no instance state exists. The public methods each end by writing one
 * request-cycle attribute.
 */
public class ChartManager {
	public static String CHART_SCRIPT_STR = "";//JavaScript格式的图形数据字符串

	/**
	 * Folder prefix joined to each swf name and query before BaseUtil.combineResourceFilePath
	 * resolves it, for example component/charts/FCF_Line.swf?ChartNoDataText=NO DATA.........
	 */
	private static String FLASH_CHARTS_PATH = "component/charts/";
	/**
	 * Looked up once from configuration when the class initializes. Every category-data builder
	 * passes it to Utility.error when building the XML throws.
	 */
	private static final String DATA_ERROR = CodeCfg.getProperty("com.valvalio.web.view.component.chart.ChartManager.dataerror");

	/**
	 * Series colours written as six-digit hex RGB without a leading #. Series j takes entry j %
	 * 12, so j = 12 wraps back to AFD8F8 and j = 13 gets F6BD0F.
	 */
	private static String[] FLASH_CHARTS_COLOR = new String[] { "AFD8F8", "F6BD0F", "8BBA00", "FF8E46", "008E8E", "D64646", "8E468E", "588526", "B3AA00", "008ED6", "9D080D", "A186BE" };

	/**
	 * Builds the bar chart XML: root attributes come from the chart titles plus fixed styling, and
	 * the body depends on the row count. With two or more rows it writes a categories list from
	 * the row keys and one dataset per column, holding one set per row read as getValue(row,
	 * column). Otherwise it writes one flat set per column, named by the column key and valued
	 * from row 0. createBarChartDataScriptString makes the same rowCount > 1 test to pick the
	 * matching swf.
	 */
	private static String createBarChartData(BarChart chart, CategoryDataset dataset) throws Exception {
		Document doc = DocumentHelper.createDocument();

		Element root = doc.addElement("graph");
		root.addAttribute("caption", chart.getTitle());
		root.addAttribute("xAxisName", chart.getHorizontalTitle());
		root.addAttribute("yAxisName", chart.getVerticalTitle());

		root.addAttribute("borderColor", "FFFFFF");// 边框颜色（16进制）
		root.addAttribute("borderThickness", "0");// 边框厚度
		root.addAttribute("bgColor", "FFFFFF");// 图形背景色
		root.addAttribute("bgAlpha", "0");

		root.addAttribute("canvasBorderThickness", "0");// 柱形之间那条粗线
		root.addAttribute("baseFontSize", "12");// 文字大小

		root.addAttribute("formatNumberScale", "0");// 设为“0”后，刻度将不再格式化，几就是几
		root.addAttribute("decimalPrecision", "2");// 保留小数尾数
		root.addAttribute("showBarShadow", "1");// 是否显示柱形阴影
		root.addAttribute("showAlternateVGridColor", "1");// 是否显示刻度交错颜色
		root.addAttribute("showNames", "1");// 是否显示刻度名称

		// Columns are series and rows are categories in every category builder. Both counts are
		// read before the try, so an exception from them propagates to the caller instead of
		// reaching the catch.
		int count = dataset.getColumnCount();
		int rowCount = dataset.getRowCount();

		// Only the element-building loops are guarded; the header attributes above and the
		// serialization below run outside the try.
		try {
			// Example: rows Jan, Feb and columns Sales, Cost give two category elements and two
			// dataset elements with two set values each. A single row Jan with the same columns
			// gives two flat sets named Sales and Cost. Zero rows also takes the flat branch.
			if (rowCount > 1) {
				Element cates = root.addElement("categories");
				for (int i = 0; i < rowCount; i++) {
					Element cate = cates.addElement("category");
					cate.addAttribute("name", dataset.getRowKey(i).toString());
				}

				for (int j = 0; j < count; j++) {
					Element ds = root.addElement("dataset");
					ds.addAttribute("seriesname", dataset.getColumnKey(j).toString());

					String color = FLASH_CHARTS_COLOR[j % FLASH_CHARTS_COLOR.length];
					ds.addAttribute("color", color);// 序列颜色
					ds.addAttribute("showAreaBorder", "0");// 是否显示区域边框

					for (int k = 0; k < rowCount; k++) {
						Element set = ds.addElement("set");
						set.addAttribute("value", dataset.getValue(k, j).toString());
					}
				}
			} else {
				for (int i = 0; i < count; i++) {
					Element set = root.addElement("set");
					// The cast needs column keys to be Strings; any other key type throws
					// ClassCastException, which the catch below handles. The multi-series branch
					// uses toString instead and accepts any key type.
					set.addAttribute("name", (String) dataset.getColumnKey(i));
					set.addAttribute("value", dataset.getValue(0, i).toString());
				}
			}
		} catch (Exception e) {
			// Elements added before the failure stay in the document. Unless Utility.error ends
			// the call, the returned XML is whatever was built up to that point.
			e.printStackTrace();
			Utility.error(DATA_ERROR);
		}

		// dom4j's asXML() puts the XML declaration on line 0 and the graph element on line 1, so
		// index 1 keeps only the chart XML. Double quotes become single quotes because the result
		// is embedded in a double-quoted JavaScript literal (see createBarChartDataScriptString);
		// an apostrophe inside a title or key is written as &apos; first.
		return doc.asXML().split("\n")[1].replaceAll("'", "&apos;").replaceAll("\"", "'");
	}

	/**
	 * Builds stacked bar XML. Unlike the plain bar builder it has no single-row branch: categories
	 * and per-column datasets are always written, even for one row. Value labels are turned off
	 * with showValues 0, and bgAlpha is 50 rather than 0.
	 */
	private static String createStackedBarChartData(StackedBarChart chart, CategoryDataset dataset) throws Exception {
		Document doc = DocumentHelper.createDocument();

		Element root = doc.addElement("graph");
		root.addAttribute("caption", chart.getTitle());
		root.addAttribute("xAxisName", chart.getHorizontalTitle());
		root.addAttribute("yAxisName", chart.getVerticalTitle());

		root.addAttribute("formatNumberScale", "0");// 设为“0”后，刻度将不再格式化，几就是几
		root.addAttribute("decimalPrecision", "2");// 保留小数尾数
		root.addAttribute("borderColor", "FFFFFF");// 边框颜色（16进制）
		root.addAttribute("borderThickness", "0");// 边框厚度
		root.addAttribute("bgColor", "FFFFFF");// 图形背景色
		root.addAttribute("bgAlpha", "50");// 图形背景透明度 ,0-100
		root.addAttribute("canvasBorderThickness", "0");// 柱形之间那条粗线
		root.addAttribute("baseFontSize", "12");// 文字大小

		root.addAttribute("showBarShadow", "1");
		root.addAttribute("showValues", "0");

		int count = dataset.getColumnCount();
		int rowCount = dataset.getRowCount();

		try {
			// Written unconditionally, so a one-row dataset yields one category and datasets with
			// one point each. This matches the single stacked swf that the script builder uses for
			// every row count.
			Element cates = root.addElement("categories");
			for (int i = 0; i < rowCount; i++) {
				Element cate = cates.addElement("category");
				cate.addAttribute("name", dataset.getRowKey(i).toString());
			}

			for (int j = 0; j < count; j++) {
				Element ds = root.addElement("dataset");
				ds.addAttribute("seriesname", dataset.getColumnKey(j).toString());

				String color = FLASH_CHARTS_COLOR[j % FLASH_CHARTS_COLOR.length];
				ds.addAttribute("color", color);// 序列颜色

				for (int k = 0; k < rowCount; k++) {
					Element set = ds.addElement("set");
					set.addAttribute("value", dataset.getValue(k, j).toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utility.error(DATA_ERROR);
		}

		return doc.asXML().split("\n")[1].replaceAll("'", "&apos;").replaceAll("\"", "'");
	}

	/**
	 * Produces XML identical in structure and attributes to createStackedBarChartData; only the
	 * chart type passed in differs, and the caller chooses the swf.
	 */
	private static String createStackedColumnChartData(StackedColumnChart chart, CategoryDataset dataset) throws Exception {
		Document doc = DocumentHelper.createDocument();

		Element root = doc.addElement("graph");
		root.addAttribute("caption", chart.getTitle());
		root.addAttribute("xAxisName", chart.getHorizontalTitle());
		root.addAttribute("yAxisName", chart.getVerticalTitle());

		root.addAttribute("formatNumberScale", "0");// 设为“0”后，刻度将不再格式化，几就是几
		root.addAttribute("decimalPrecision", "2");// 保留小数尾数
		root.addAttribute("borderColor", "FFFFFF");// 边框颜色（16进制）
		root.addAttribute("borderThickness", "0");// 边框厚度
		root.addAttribute("bgColor", "FFFFFF");// 图形背景色
		root.addAttribute("bgAlpha", "50");// 图形背景透明度 ,0-100
		root.addAttribute("canvasBorderThickness", "0");// 柱形之间那条粗线
		root.addAttribute("baseFontSize", "12");// 文字大小

		root.addAttribute("showBarShadow", "1");
		root.addAttribute("showValues", "0");

		int count = dataset.getColumnCount();
		int rowCount = dataset.getRowCount();

		try {
			Element cates = root.addElement("categories");
			for (int i = 0; i < rowCount; i++) {
				Element cate = cates.addElement("category");
				cate.addAttribute("name", dataset.getRowKey(i).toString());
			}

			for (int j = 0; j < count; j++) {
				Element ds = root.addElement("dataset");
				ds.addAttribute("seriesname", dataset.getColumnKey(j).toString());

				String color = FLASH_CHARTS_COLOR[j % FLASH_CHARTS_COLOR.length];
				ds.addAttribute("color", color);// 序列颜色

				for (int k = 0; k < rowCount; k++) {
					Element set = ds.addElement("set");
					set.addAttribute("value", dataset.getValue(k, j).toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utility.error(DATA_ERROR);
		}

		return doc.asXML().split("\n")[1].replaceAll("'", "&apos;").replaceAll("\"", "'");
	}

	/**
	 * Builds dual-axis column and line XML with the stacked builders' layout: categories from row
	 * keys and one dataset per column. The only addition is that the final column is marked for
	 * the secondary Y axis.
	 */
	private static String createColumnLineChartData(ColumnLineChart chart, CategoryDataset dataset) throws Exception {
		Document doc = DocumentHelper.createDocument();

		Element root = doc.addElement("graph");
		root.addAttribute("caption", chart.getTitle());
		root.addAttribute("xAxisName", chart.getHorizontalTitle());
		root.addAttribute("yAxisName", chart.getVerticalTitle());

		root.addAttribute("formatNumberScale", "0");// 设为“0”后，刻度将不再格式化，几就是几
		root.addAttribute("decimalPrecision", "2");// 保留小数尾数
		root.addAttribute("borderColor", "FFFFFF");// 边框颜色（16进制）
		root.addAttribute("borderThickness", "0");// 边框厚度
		root.addAttribute("bgColor", "FFFFFF");// 图形背景色
		root.addAttribute("bgAlpha", "50");// 图形背景透明度 ,0-100
		root.addAttribute("canvasBorderThickness", "0");// 柱形之间那条粗线
		root.addAttribute("baseFontSize", "12");// 文字大小

		root.addAttribute("showBarShadow", "1");
		root.addAttribute("showValues", "0");

		int count = dataset.getColumnCount();
		int rowCount = dataset.getRowCount();

		try {
			Element cates = root.addElement("categories");
			for (int i = 0; i < rowCount; i++) {
				Element cate = cates.addElement("category");
				cate.addAttribute("name", dataset.getRowKey(i).toString());
			}

			for (int j = 0; j < count; j++) {
				Element ds = root.addElement("dataset");
				ds.addAttribute("seriesname", dataset.getColumnKey(j).toString());

				String color = FLASH_CHARTS_COLOR[j % FLASH_CHARTS_COLOR.length];
				ds.addAttribute("color", color);// 序列颜色
				// Example: columns Sales, Cost and Margin give count 3, so only j = 2 (Margin)
				// gets parentYAxis S. With a single column, that one series is the one marked and
				// no series is left unmarked.
				if (j == count - 1) {
					ds.addAttribute("parentYAxis", "S");
				}

				for (int k = 0; k < rowCount; k++) {
					Element set = ds.addElement("set");
					set.addAttribute("value", dataset.getValue(k, j).toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utility.error(DATA_ERROR);
		}

		return doc.asXML().split("\n")[1].replaceAll("'", "&apos;").replaceAll("\"", "'");
	}

	/**
	 * Builds area chart XML with the same single- versus multi-series split as the bar builder.
	 * Multi-series areas get a 2-pixel border drawn in their own fill colour, and areaAlpha 50 is
	 * set where other builders set bgAlpha.
	 */
	private static String createAreaChartData(AreaChart chart, CategoryDataset dataset) throws Exception {
		Document doc = DocumentHelper.createDocument();

		Element root = doc.addElement("graph");
		root.addAttribute("caption", chart.getTitle());
		root.addAttribute("xAxisName", chart.getHorizontalTitle());
		root.addAttribute("yAxisName", chart.getVerticalTitle());

		root.addAttribute("borderColor", "FFFFFF");// 边框颜色（16进制）
		root.addAttribute("borderThickness", "0");// 边框厚度
		root.addAttribute("bgColor", "FFFFFF");// 图形背景色
		root.addAttribute("areaAlpha", "50");// 柱形面积透明度

		root.addAttribute("canvasBorderThickness", "0");// 柱形之间那条粗线
		root.addAttribute("baseFontSize", "12");// 文字大小

		root.addAttribute("formatNumberScale", "0");// 设为“0”后，刻度将不再格式化，几就是几
		root.addAttribute("decimalPrecision", "2");// 保留小数尾数

		root.addAttribute("showNames", "1");// 是否显示刻度名称

		int count = dataset.getColumnCount();
		int rowCount = dataset.getRowCount();

		try {
			if (rowCount > 1) {
				Element cates = root.addElement("categories");
				for (int i = 0; i < rowCount; i++) {
					Element cate = cates.addElement("category");
					cate.addAttribute("name", dataset.getRowKey(i).toString());
				}

				for (int j = 0; j < count; j++) {
					Element ds = root.addElement("dataset");

					String color = FLASH_CHARTS_COLOR[j % FLASH_CHARTS_COLOR.length];
					ds.addAttribute("seriesname", dataset.getColumnKey(j).toString());
					ds.addAttribute("color", color);// 序列颜色
					ds.addAttribute("showAreaBorder", "1");// 是否显示区域边框
					ds.addAttribute("areaBorderThickness", "2");
					ds.addAttribute("areaBorderColor", color);

					for (int k = 0; k < rowCount; k++) {
						Element set = ds.addElement("set");
						set.addAttribute("value", dataset.getValue(k, j).toString());
					}
				}
			} else {
				// Single-row form; as in the bar builder, the cast requires String column keys.
				for (int i = 0; i < count; i++) {
					Element set = root.addElement("set");
					set.addAttribute("name", (String) dataset.getColumnKey(i));
					set.addAttribute("value", dataset.getValue(0, i).toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utility.error(DATA_ERROR);
		}

		return doc.asXML().split("\n")[1].replaceAll("'", "&apos;").replaceAll("\"", "'");
	}

	/**
	 * Column chart XML, structured exactly like the bar builder: more than one row gives
	 * categories and per-column datasets, otherwise flat sets. Datasets here carry no
	 * showAreaBorder attribute.
	 */
	private static String createColumnChartData(ColumnChart chart, CategoryDataset dataset) throws Exception {
		Document doc = DocumentHelper.createDocument();

		Element root = doc.addElement("graph");
		root.addAttribute("caption", chart.getTitle());
		root.addAttribute("xAxisName", chart.getHorizontalTitle());
		root.addAttribute("yAxisName", chart.getVerticalTitle());

		root.addAttribute("borderColor", "FFFFFF");// 边框颜色（16进制）
		root.addAttribute("borderThickness", "0");// 边框厚度
		root.addAttribute("bgColor", "FFFFFF");// 图形背景色
		root.addAttribute("bgAlpha", "0");// 图形背景透明度

		root.addAttribute("canvasBorderThickness", "0");// 绘图区插图间的边框线条
		root.addAttribute("baseFontSize", "12");// 文字大小

		root.addAttribute("formatNumberScale", "0");// 设为“0”后，刻度将不再格式化，几就是几
		root.addAttribute("decimalPrecision", "2");// 保留小数尾数
		root.addAttribute("showBarShadow", "1");// : 显示阴影
		root.addAttribute("showAlternateVGridColor", "1");// :
															// 可以设置是否显示刻度间隔的栅格颜色
		root.addAttribute("showNames", "1");// : 显示标签

		int count = dataset.getColumnCount();
		int rowCount = dataset.getRowCount();

		try {
			if (rowCount > 1) {
				Element cates = root.addElement("categories");
				for (int i = 0; i < rowCount; i++) {
					Element cate = cates.addElement("category");
					cate.addAttribute("name", dataset.getRowKey(i).toString());
				}

				for (int j = 0; j < count; j++) {
					Element ds = root.addElement("dataset");

					ds.addAttribute("seriesname", dataset.getColumnKey(j).toString());

					String color = FLASH_CHARTS_COLOR[j % FLASH_CHARTS_COLOR.length];
					ds.addAttribute("color", color);

					for (int k = 0; k < rowCount; k++) {
						Element set = ds.addElement("set");
						set.addAttribute("value", dataset.getValue(k, j).toString());
					}
				}
			} else {
				for (int i = 0; i < count; i++) {
					Element set = root.addElement("set");
					set.addAttribute("name", (String) dataset.getColumnKey(i));
					set.addAttribute("value", dataset.getValue(0, i).toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utility.error(DATA_ERROR);
		}

		return doc.asXML().split("\n")[1].replaceAll("'", "&apos;").replaceAll("\"", "'");
	}

	/**
	 * Builds pie XML as one flat set per item, named by the key and valued by getValue; there are
	 * no axis titles, categories or colours. With no try block, a non-String key
	 * (ClassCastException) or a null value (NullPointerException from toString) propagates through
	 * throws Exception instead of going to Utility.error.
	 */
	private static String createPieChartData(PieChart chart, PieDataset dataset) throws Exception {
		Document doc = DocumentHelper.createDocument();

		Element root = doc.addElement("graph");
		root.addAttribute("caption", chart.getTitle());

		root.addAttribute("borderColor", "FFFFFF");// 边框颜色（16进制）
		root.addAttribute("borderThickness", "0");// 边框厚度
		root.addAttribute("bgColor", "FFFFFF");// 图形背景色
		root.addAttribute("bgAlpha", "0");
		root.addAttribute("canvasBorderThickness", "0");// 绘图区插图间的边框线条

		root.addAttribute("baseFontSize", "12");// 文字大小
		root.addAttribute("showNames", "1");// 是否显示刻度名称

		root.addAttribute("formatNumberScale", "0");// 设为“0”后，刻度将不再格式化，几就是几
		root.addAttribute("decimalPrecision", "2");// 保留小数尾数

		int count = dataset.getItemCount();

		for (int i = 0; i < count; i++) {
			Element set = root.addElement("set");
			set.addAttribute("name", (String) dataset.getKey(i));
			set.addAttribute("value", dataset.getValue(i).toString());
		}

		return doc.asXML().split("\n")[1].replaceAll("'", "&apos;").replaceAll("\"", "'");
	}

	/**
	 * Same XML as createPieChartData, item for item; only the swf chosen by the caller differs.
	 */
	private static String createDoughnutChartData(DoughnutChart chart, PieDataset dataset) throws Exception {
		Document doc = DocumentHelper.createDocument();

		Element root = doc.addElement("graph");
		root.addAttribute("caption", chart.getTitle());

		root.addAttribute("borderColor", "FFFFFF");// 边框颜色（16进制）
		root.addAttribute("borderThickness", "0");// 边框厚度
		root.addAttribute("bgColor", "FFFFFF");// 图形背景色
		root.addAttribute("bgAlpha", "0");
		root.addAttribute("canvasBorderThickness", "0");// 绘图区插图间的边框线条

		root.addAttribute("baseFontSize", "12");// 文字大小
		root.addAttribute("showNames", "1");// 是否显示刻度名称

		root.addAttribute("formatNumberScale", "0");// 设为“0”后，刻度将不再格式化，几就是几
		root.addAttribute("decimalPrecision", "2");// 保留小数尾数

		int count = dataset.getItemCount();

		for (int i = 0; i < count; i++) {
			Element set = root.addElement("set");
			set.addAttribute("name", (String) dataset.getKey(i));
			set.addAttribute("value", dataset.getValue(i).toString());
		}

		return doc.asXML().split("\n")[1].replaceAll("'", "&apos;").replaceAll("\"", "'");
	}

	/**
	 * Line chart XML with the bar builder's row-count split. In the multi-series form each
	 * dataset's anchors use its line colour. In the single-row form each point also gets hoverText
	 * equal to its name.
	 */
	private static String createLineChartData(LineChart chart, CategoryDataset dataset) throws Exception {
		Document doc = DocumentHelper.createDocument();

		Element root = doc.addElement("graph");
		root.addAttribute("caption", chart.getTitle());
		root.addAttribute("xAxisName", chart.getHorizontalTitle());
		root.addAttribute("yAxisName", chart.getVerticalTitle());

		root.addAttribute("borderColor", "FFFFFF");// 边框颜色（16进制）
		root.addAttribute("borderThickness", "0");// 边框厚度
		root.addAttribute("bgColor", "FFFFFF");// 图形背景色
		root.addAttribute("bgAlpha", "0");
		root.addAttribute("canvasBorderThickness", "0");// 柱形之间那条粗线

		root.addAttribute("baseFontSize", "12");// 文字大小
		root.addAttribute("formatNumberScale", "0");// 设为“0”后，刻度将不再格式化，几就是几
		root.addAttribute("decimalPrecision", "2");// 保留小数尾数

		root.addAttribute("showBarShadow", "1");
		root.addAttribute("showAlternateVGridColor", "1");

		root.addAttribute("showNames", "1");// 是否显示刻度名称

		int count = dataset.getColumnCount();
		int rowCount = dataset.getRowCount();

		try {
			if (rowCount > 1) {
				Element cates = root.addElement("categories");
				for (int i = 0; i < rowCount; i++) {
					Element cate = cates.addElement("category");
					cate.addAttribute("name", dataset.getRowKey(i).toString());
				}

				for (int j = 0; j < count; j++) {
					String color = FLASH_CHARTS_COLOR[j % FLASH_CHARTS_COLOR.length];
					Element ds = root.addElement("dataset");

					ds.addAttribute("seriesname", dataset.getColumnKey(j).toString());
					ds.addAttribute("color", color);
					ds.addAttribute("anchorBorderColor", color);
					ds.addAttribute("anchorBgColor", color);

					for (int k = 0; k < rowCount; k++) {
						Element set = ds.addElement("set");
						set.addAttribute("value", dataset.getValue(k, j).toString());
					}
				}
			} else {
				for (int i = 0; i < count; i++) {
					// The key is cast once and reused for both name and hoverText, so both show
					// the same label.
					String k = (String) dataset.getColumnKey(i);
					Element set = root.addElement("set");
					set.addAttribute("name", k);
					set.addAttribute("value", dataset.getValue(0, i).toString());
					set.addAttribute("hoverText", k);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utility.error(DATA_ERROR);
		}

		return doc.asXML().split("\n")[1].replaceAll("'", "&apos;").replaceAll("\"", "'");
	}

	/**
	 * Assembles the bar chart script: picks the swf by row count, builds the XML, and returns five
	 * JavaScript statements separated by CRLF. The script uses domID, chartWidth and chartHeight
	 * without defining them, so the page that evaluates it must supply these names and must
	 * already define $.chart.
	 */
	private static String createBarChartDataScriptString(BarChart chart, CategoryDataset dataset) throws Exception {
		int rowCount = dataset.getRowCount();

		String swfName = null;
		String chartType = null;

		// Must test the same condition as createBarChartData, because the multi-series swf is
		// paired with categories/dataset XML and the single-series swf with flat sets. For
		// example, 3 rows gives FCF_MSBar2D and 1 row gives FCF_Bar2D.
		if (rowCount > 1) {// 多序列
			swfName = "FCF_MSBar2D";
		} else {// 单序列
			swfName = "FCF_Bar2D";
		}

		// The query string after .swf stays part of the path handed to combineResourceFilePath.
		chartType = swfName + ".swf?ChartNoDataText=NO DATA.........";

		String dataStr = createBarChartData(chart, dataset);

		// dataStr can sit inside double quotes because the data builder has already turned every
		// double quote into a single quote.
		String scriptStr = "var dataStr=\"" + dataStr + "\";\r\n";
		// Produces a statement that calls $.chart with the resolved swf path as a quoted string
		// and the three page-supplied names as bare identifiers.
		scriptStr += "var chart=$.chart(\"" + BaseUtil.combineResourceFilePath(FLASH_CHARTS_PATH + chartType, true, false) + "\",domID, chartWidth, chartHeight);\r\n";
		scriptStr += "chart.addParam(\"menu\", \"false\");\r\n";
		scriptStr += "chart.setDataXML(dataStr);\r\n";
		// The last statement has no trailing CRLF, so anything appended after the returned script
		// needs its own separator.
		scriptStr += "chart.render(domID);";

		return scriptStr;
	}

	/**
	 * Always uses the 2D stacked bar swf; the method consults neither row count nor a 3D flag.
	 */
	private static String createStackedBarChartDataScriptString(StackedBarChart chart, CategoryDataset dataset) throws Exception {
		String chartType = "FCF_StackedBar2D.swf?ChartNoDataText=NO DATA.........";

		String dataStr = createStackedBarChartData(chart, dataset);

		String scriptStr = "var dataStr=\"" + dataStr + "\";\r\n";
		scriptStr += "var chart=$.chart(\"" + BaseUtil.combineResourceFilePath(FLASH_CHARTS_PATH + chartType, true, false) + "\",domID, chartWidth, chartHeight);\r\n";
		scriptStr += "chart.addParam(\"menu\", \"false\");\r\n";
		scriptStr += "chart.setDataXML(dataStr);\r\n";
		scriptStr += "chart.render(domID);";

		return scriptStr;
	}

	/**
	 * Only the chart's 3D flag picks between the 3D and 2D stacked column swf. Row count plays no
	 * part because the XML is always in the multi-series form.
	 */
	private static String createStackedColumnChartDataScriptString(StackedColumnChart chart, CategoryDataset dataset) throws Exception {
		String swfName = null;
		String chartType = null;

		swfName = chart.isChart3D() ? "FCF_StackedColumn3D" : "FCF_StackedColumn2D";
		chartType = swfName + ".swf?ChartNoDataText=NO DATA.........";
		String dataStr = createStackedColumnChartData(chart, dataset);

		String scriptStr = "var dataStr=\"" + dataStr + "\";\r\n";
		scriptStr += "var chart=$.chart(\"" + BaseUtil.combineResourceFilePath(FLASH_CHARTS_PATH + chartType, true, false) + "\",domID, chartWidth, chartHeight);\r\n";
		scriptStr += "chart.addParam(\"menu\", \"false\");\r\n";
		scriptStr += "chart.setDataXML(dataStr);\r\n";
		scriptStr += "chart.render(domID);";

		return scriptStr;
	}

	/**
	 * The 3D flag picks FCF_MSColumn3DLineDY or FCF_MSColumn2DLineDY. Both receive the
	 * multi-series XML whose last series is marked for the secondary axis.
	 */
	private static String createColumnLineChartDataScriptString(ColumnLineChart chart, CategoryDataset dataset) throws Exception {
		String swfName = null;
		String chartType = null;

		swfName = chart.isChart3D() ? "FCF_MSColumn3DLineDY" : "FCF_MSColumn2DLineDY";
		chartType = swfName + ".swf?ChartNoDataText=NO DATA.........";
		String dataStr = createColumnLineChartData(chart, dataset);

		String scriptStr = "var dataStr=\"" + dataStr + "\";\r\n";
		scriptStr += "var chart=$.chart(\"" + BaseUtil.combineResourceFilePath(FLASH_CHARTS_PATH + chartType, true, false) + "\",domID, chartWidth, chartHeight);\r\n";
		scriptStr += "chart.addParam(\"menu\", \"false\");\r\n";
		scriptStr += "chart.setDataXML(dataStr);\r\n";
		scriptStr += "chart.render(domID);";

		return scriptStr;
	}

	/**
	 * Mirrors the bar script builder: more than one row selects FCF_MSArea2D, otherwise
	 * FCF_Area2D, matching the branch taken in createAreaChartData.
	 */
	private static String createAreaChartDataScriptString(AreaChart chart, CategoryDataset dataset) throws Exception {
		int rowCount = dataset.getRowCount();

		String swfName = null;
		String chartType = null;

		if (rowCount > 1) {// 多序列
			swfName = "FCF_MSArea2D";
		} else {// 单序列
			swfName = "FCF_Area2D";
		}

		chartType = swfName + ".swf?ChartNoDataText=NO DATA.........";

		String dataStr = createAreaChartData(chart, dataset);

		String scriptStr = "var dataStr=\"" + dataStr + "\";\r\n";
		scriptStr += "var chart=$.chart(\"" + BaseUtil.combineResourceFilePath(FLASH_CHARTS_PATH + chartType, true, false) + "\",domID, chartWidth, chartHeight);\r\n";
		scriptStr += "chart.addParam(\"menu\", \"false\");\r\n";
		scriptStr += "chart.setDataXML(dataStr);\r\n";
		scriptStr += "chart.render(domID);";

		return scriptStr;
	}

	private static String createColumnChartDataScriptString(ColumnChart chart, CategoryDataset dataset) throws Exception {
		String swfName = null;
		int rowCount = dataset.getRowCount();

		// Two independent choices give four swf names. 3D with 2 rows gives FCF_MSColumn3D, and 3D
		// with 1 row gives FCF_Column3D. 2D with 2 rows gives FCF_MSColumn2D, and 2D with 1 row
		// gives FCF_Column2D.
		if (chart.isChart3D()) {
			swfName = (rowCount > 1) ? "FCF_MSColumn3D" : "FCF_Column3D";
		} else {
			swfName = (rowCount > 1) ? "FCF_MSColumn2D" : "FCF_Column2D";
		}

		String chartType = swfName + ".swf?ChartNoDataText=NO DATA.........";
		String dataStr = createColumnChartData(chart, dataset);

		String scriptStr = "var dataStr=\"" + dataStr + "\";\r\n";
		scriptStr += "var chart=$.chart(\"" + BaseUtil.combineResourceFilePath(FLASH_CHARTS_PATH + chartType, true, false) + "\",domID, chartWidth, chartHeight);\r\n";
		scriptStr += "chart.addParam(\"menu\", \"false\");\r\n";
		scriptStr += "chart.setDataXML(dataStr);\r\n";
		scriptStr += "chart.render(domID);";

		return scriptStr;
	}

	private static String createPieChartDataScriptString(PieChart chart, PieDataset dataset) throws Exception {
		// The pie chart's 3D flag picks the 3D or 2D swf. Pie XML has no multi-series form, so no
		// count affects the choice.
		String chartType = chart.isChart3D() ? "FCF_Pie3D.swf?ChartNoDataText=NO DATA........." : "FCF_Pie2D.swf?ChartNoDataText=NO DATA.........";
		String dataStr = createPieChartData(chart, dataset);

		String scriptStr = "var dataStr=\"" + dataStr + "\";\r\n";
		scriptStr += "var chart=$.chart(\"" + BaseUtil.combineResourceFilePath(FLASH_CHARTS_PATH + chartType, true, false) + "\",domID, chartWidth, chartHeight);\r\n";
		scriptStr += "chart.addParam(\"menu\", \"false\");\r\n";
		scriptStr += "chart.setDataXML(dataStr);\r\n";
		scriptStr += "chart.render(domID);";

		return scriptStr;
	}

	private static String createDoughnutChartDataScriptString(DoughnutChart chart, PieDataset dataset) throws Exception {
		// Doughnut always uses the 2D swf.
		String chartType = "FCF_Doughnut2D.swf?ChartNoDataText=NO DATA.........";
		String dataStr = createDoughnutChartData(chart, dataset);

		String scriptStr = "var dataStr=\"" + dataStr + "\";\r\n";
		scriptStr += "var chart=$.chart(\"" + BaseUtil.combineResourceFilePath(FLASH_CHARTS_PATH + chartType, true, false) + "\",domID, chartWidth, chartHeight);\r\n";
		scriptStr += "chart.addParam(\"menu\", \"false\");\r\n";
		scriptStr += "chart.setDataXML(dataStr);\r\n";
		scriptStr += "chart.render(domID);";

		return scriptStr;
	}

	/**
	 * Same pattern as the bar script builder, with FCF_MSLine for more than one row and FCF_Line
	 * otherwise.
	 */
	private static String createLineChartDataScriptString(LineChart chart, CategoryDataset dataset) throws Exception {
		int rowCount = dataset.getRowCount();

		String swfName = null;
		String chartType = null;

		if (rowCount > 1) {// 多序列
			swfName = "FCF_MSLine";
		} else {// 单序列
			swfName = "FCF_Line";
		}

		chartType = swfName + ".swf?ChartNoDataText=NO DATA.........";

		String dataStr = createLineChartData(chart, dataset);

		String scriptStr = "var dataStr=\"" + dataStr + "\";\r\n";
		scriptStr += "var chart=$.chart(\"" + BaseUtil.combineResourceFilePath(FLASH_CHARTS_PATH + chartType, true, false) + "\",domID,chartWidth, chartHeight);\r\n";
		scriptStr += "chart.addParam(\"menu\", \"false\");\r\n";
		scriptStr += "chart.setDataXML(dataStr);\r\n";
		scriptStr += "chart.render(domID);";

		return scriptStr;
	}

	/**
	 * Stores the finished script in the request cycle under the attribute CHART_SCRIPT_STR. Every
	 * create method here writes that same key, so two charts built in one cycle both target one
	 * attribute.
	 */
	public static void createBarChart(IRequestCycle cycle, BarChart chart, CategoryDataset dataset) throws Exception {
		cycle.setAttribute("CHART_SCRIPT_STR", createBarChartDataScriptString(chart, dataset));
	}

	public static void createStackedBarChart(IRequestCycle cycle, StackedBarChart chart, CategoryDataset dataset) throws Exception {
		cycle.setAttribute("CHART_SCRIPT_STR", createStackedBarChartDataScriptString(chart, dataset));
	}

	public static void createStackedColumnChart(IRequestCycle cycle, StackedColumnChart chart, CategoryDataset dataset) throws Exception {
		cycle.setAttribute("CHART_SCRIPT_STR", createStackedColumnChartDataScriptString(chart, dataset));
	}

	public static void createColumnLineChart(IRequestCycle cycle, ColumnLineChart chart, CategoryDataset dataset) throws Exception {
		cycle.setAttribute("CHART_SCRIPT_STR", createColumnLineChartDataScriptString(chart, dataset));
	}

	public static void createAreaChart(IRequestCycle cycle, AreaChart chart, CategoryDataset dataset) throws Exception {
		cycle.setAttribute("CHART_SCRIPT_STR", createAreaChartDataScriptString(chart, dataset));
	}

	public static void createColumnChart(IRequestCycle cycle, ColumnChart chart, CategoryDataset dataset) throws Exception {
		cycle.setAttribute("CHART_SCRIPT_STR", createColumnChartDataScriptString(chart, dataset));
	}

	public static void createPieChart(IRequestCycle cycle, PieChart chart, PieDataset dataset) throws Exception {
		cycle.setAttribute("CHART_SCRIPT_STR", createPieChartDataScriptString(chart, dataset));
	}

	public static void createDoughnutChart(IRequestCycle cycle, DoughnutChart chart, PieDataset dataset) throws Exception {
		cycle.setAttribute("CHART_SCRIPT_STR", createDoughnutChartDataScriptString(chart, dataset));
	}

	public static void createLineChart(IRequestCycle cycle, LineChart chart, CategoryDataset dataset) throws Exception {
		cycle.setAttribute("CHART_SCRIPT_STR", createLineChartDataScriptString(chart, dataset));
	}

	/**
	 * The IDataset overloads convert KeyValue rows first. Java picks this version when the
	 * argument's static type is IDataset rather than PieDataset. Pie rows use getKey and getValue.
	 */
	public static void createPieChart(IRequestCycle cycle, PieChart chart, IDataset dataset) throws Exception {
		createPieChart(cycle, chart, parsePieDataset(dataset));
	}

	public static void createDoughnutChart(IRequestCycle cycle, DoughnutChart chart, IDataset dataset) throws Exception {
		createDoughnutChart(cycle, chart, parsePieDataset(dataset));
	}

	/**
	 * Converts a list of KeyValue rows into a PieDataset, adding each row's key and value in list
	 * order. Bad input goes to Utility.error with a configured message: one message for an empty
	 * list, another when the first element is not a KeyValue.
	 */
	private static PieDataset parsePieDataset(IDataset dataset) {
		PieDataset piedataset = new PieDataset();

		if (dataset.size() == 0)
			Utility.error(CodeCfg.getProperty("com.valvalio.web.view.component.chart.ChartManager.datanull"));
		// Only the first element is type-checked; the loop then casts every row, so a later
		// non-KeyValue element throws ClassCastException out of this method. Duplicate keys go to
		// addValue as they come, and PieDataset decides how they combine.
		if (dataset.get(0) instanceof KeyValue) {
			for (Object row : dataset) {
				KeyValue kv = (KeyValue) row;
				piedataset.addValue(kv.getKey(), kv.getValue());
			}
		} else {
			Utility.error(CodeCfg.getProperty("com.valvalio.web.view.component.chart.ChartManager.unknown"));
		}

		return piedataset;
	}

	/**
	 * Category-chart overload: converts the IDataset with parseDataset, then delegates to the
	 * CategoryDataset version of the same chart. The bar, stacked, column-line, column and line
	 * overloads below follow the same pattern.
	 */
	public static void createAreaChart(IRequestCycle cycle, AreaChart chart, IDataset dataset) throws Exception {
		createAreaChart(cycle, chart, parseDataset(dataset));
	}

	public static void createBarChart(IRequestCycle cycle, BarChart chart, IDataset dataset) throws Exception {
		createBarChart(cycle, chart, parseDataset(dataset));
	}

	public static void createStackedBarChart(IRequestCycle cycle, StackedBarChart chart, IDataset dataset) throws Exception {
		createStackedBarChart(cycle, chart, parseDataset(dataset));
	}

	public static void createStackedColumnChart(IRequestCycle cycle, StackedColumnChart chart, IDataset dataset) throws Exception {
		createStackedColumnChart(cycle, chart, parseDataset(dataset));
	}

	public static void createColumnLineChart(IRequestCycle cycle, ColumnLineChart chart, IDataset dataset) throws Exception {
		createColumnLineChart(cycle, chart, parseDataset(dataset));
	}

	public static void createColumnChart(IRequestCycle cycle, ColumnChart chart, IDataset dataset) throws Exception {
		createColumnChart(cycle, chart, parseDataset(dataset));
	}

	public static void createLineChart(IRequestCycle cycle, LineChart chart, IDataset dataset) throws Exception {
		createLineChart(cycle, chart, parseDataset(dataset));
	}

	/**
	 * Same empty-list and first-element checks as parsePieDataset. Here each KeyValue contributes
	 * its value and two keys to a CategoryDataset.
	 */
	private static CategoryDataset parseDataset(IDataset dataset) {
		CategoryDataset catedataset = new CategoryDataset();

		if (dataset.size() == 0)
			Utility.error(CodeCfg.getProperty("com.valvalio.web.view.component.chart.ChartManager.datanull"));
		if (dataset.get(0) instanceof KeyValue) {
			for (Object row : dataset) {
				KeyValue kv = (KeyValue) row;
				// Argument order is value first, then key1 and key2. CategoryDataset.addValue
				// decides how these two keys become row (category) and column (series).
				catedataset.addValue(kv.getValue(), kv.getKey1(), kv.getKey2());
			}
		} else {
			Utility.error(CodeCfg.getProperty("com.valvalio.web.view.component.chart.ChartManager.unknown"));
		}

		return catedataset;
	}
}
