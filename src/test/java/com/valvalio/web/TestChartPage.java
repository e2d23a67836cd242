/*
 * Gives the tests a page listener that draws a pie chart through ChartManager from one key and
 * value row.
 */
package com.valvalio.web;

import com.valvalio.common.data.IDataset;
import com.valvalio.common.data.impl.DatasetList;
import com.valvalio.web.view.component.chart.ChartManager;
import com.valvalio.web.view.component.chart.info.KeyValue;
import com.valvalio.web.view.component.chart.info.PieChart;

import org.apache.tapestry.IRequestCycle;

/** A page for the tests whose chart has apostrophes in its title and keys. */
public abstract class TestChartPage extends BasePage
{
    public void drawPie(IRequestCycle cycle) throws Exception
    {
        IDataset levels = new DatasetList();
        // One row of 60 is the only slice, so the chart holds a single key with an apostrophe.
        levels.add(new KeyValue("VIP's", 60));
        PieChart chart = new PieChart();
        chart.setTitle("Customers' levels");
        ChartManager.createPieChart(cycle, chart, levels);
    }
}
