/*
 * A doughnut chart's description, holding only its title, which stays null until set.
 */
package com.valvalio.web.view.component.chart.info;

/** 环形图数据 **/
public class DoughnutChart extends ChartInfo {
	private static final long serialVersionUID = 2779412613529617318L;

	/** 图表名称 **/
	private String title;

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
