/*
 * A pie chart's description: a title, null until set, and whether it is drawn in 3D, which starts
 * true.
 */
package com.valvalio.web.view.component.chart.info;

/** 饼型图数据 **/
public class PieChart extends ChartInfo {
	private static final long serialVersionUID = -4069253718813624175L;

	/** 图表名称 **/
	private String title;

	/** 是否3D **/
	private boolean chart3D = true;

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isChart3D() {
		return this.chart3D;
	}

	public void setChart3D(boolean chart3D) {
		this.chart3D = chart3D;
	}

}
