/*
 * The common serializable base of the chart descriptions; it holds no state.
 */
package com.valvalio.web.view.component.chart.info;

import java.io.Serializable;

/** 图表信息的基类 **/
public abstract class ChartInfo implements Serializable {
	private static final long serialVersionUID = 5361406225148437016L;

}
