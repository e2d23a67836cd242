/*
 * Pie chart dataset that adds no members of its own to KeyedValues.
 */
package com.valvalio.web.view.component.chart.data;

/** 单构/多重序列简单饼型图数据 **/
public class PieDataset extends KeyedValues {
	private static final long serialVersionUID = 1L;

}
