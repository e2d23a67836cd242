package com.valvalio.web.view.component.chart.info;

/** 柱形图数据 **/
public class ColumnChart extends ChartInfo {
	/** 图表名称 **/
	private String title;

	/** 横轴标题 **/
	private String horizontalTitle;

	/** 纵轴标题 **/
	private String verticalTitle;

	/** 是否3D **/
	private boolean chart3D = true;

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

	public boolean isChart3D() {
		return this.chart3D;
	}

	public void setChart3D(boolean chart3D) {
		this.chart3D = chart3D;
	}

}
