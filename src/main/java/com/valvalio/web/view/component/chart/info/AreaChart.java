/*
 * Area chart settings extending ChartInfo with a chart title and the titles of the horizontal and
 * vertical axes. All three start null until set and can be replaced at any time.
 */
package com.valvalio.web.view.component.chart.info;

/** 区域图数据 **/
public class AreaChart extends ChartInfo {
	/** 区域名称 **/
	private String title;

	/** 横轴标题 **/
	private String horizontalTitle;

	/** 纵轴标题 **/
	private String verticalTitle;

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHorizontalTitle() {
		return this.horizontalTitle;
	}

	public void setHorizontalTitle(String horizontalTitle) {
		this.horizontalTitle = horizontalTitle;
	}

	public String getVerticalTitle() {
		return this.verticalTitle;
	}

	public void setVerticalTitle(String verticalTitle) {
		this.verticalTitle = verticalTitle;
	}

}
