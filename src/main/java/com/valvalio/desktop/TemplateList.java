package com.valvalio.desktop;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.IDataset;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.data.impl.DatasetList;
import com.valvalio.web.BasePage;
import com.valvalio.web.view.component.chart.ChartManager;
import com.valvalio.web.view.component.chart.info.ColumnChart;
import com.valvalio.web.view.component.chart.info.KeyValue;
import com.valvalio.web.view.component.chart.info.PieChart;
import com.valvalio.web.view.component.tree.TreeFactory;
import com.valvalio.web.view.component.tree.TreeParam;

import org.apache.tapestry.IRequestCycle;

/**
 * 模板列表: the grids list the customers, the tree and the tree table the departments, and the
 * charts the year's fees. Like Desktop, its data are fixed datasets.
 */
public abstract class TemplateList extends BasePage {

    /**
     * Alternating name and value arguments. An odd count throws ArrayIndexOutOfBoundsException on
     * the last name.
     */
    private static IData row(String... pairs) {
        IData row = new DataMap();
        for (int i = 0; i < pairs.length; i += 2) {
            row.put(pairs[i], pairs[i + 1]);
        }
        return row;
    }

    /**
     * 客户
     */
    public IDataset getCustomers() {
        IDataset rows = new DatasetList();
        rows.add(row("CUST_ID", "1001", "CUST_NAME", "张三", "LEVEL", "2", "BIRTH", "1980-05-01"));
        rows.add(row("CUST_ID", "1002", "CUST_NAME", "李四", "LEVEL", "1", "BIRTH", "1985-11-20"));
        return rows;
    }

    /**
     * 客户等级
     */
    public IDataset getLevels() {
        IDataset levels = new DatasetList();
        // VALUE matches the customers' LEVEL, so 张三 with 2 is 金卡.
        levels.add(row("TEXT", "普通", "VALUE", "1"));
        levels.add(row("TEXT", "金卡", "VALUE", "2"));
        return levels;
    }

    /**
     * 部门: a parent before its children, ORDER is the place among its siblings.
     */
    public IDataset getDepartments() {
        IDataset rows = new DatasetList();
        // A root has PARENT "", which loadTree matches when no node is asked for. CNT is the child
        // count: 总部 has 12 and 11.
        rows.add(row("ID", "1", "PARENT", "", "NAME", "总部", "LEVEL", "1", "CNT", "2", "ORDER", "0"));
        rows.add(row("ID", "12", "PARENT", "1", "NAME", "技术部", "LEVEL", "2", "CNT", "1", "ORDER", "1"));
        rows.add(row("ID", "121", "PARENT", "12", "NAME", "开发组", "LEVEL", "3", "CNT", "0", "ORDER", "0"));
        // Listed after 技术部's child, yet first among 总部's children by ORDER 0.
        rows.add(row("ID", "11", "PARENT", "1", "NAME", "市场部", "LEVEL", "2", "CNT", "0", "ORDER", "0"));
        return rows;
    }

    /**
     * The tree's nodes below the node the tree asks for (the roots when it asks for none).
     */
    public void loadTree(IRequestCycle cycle) throws Exception {
        TreeParam param = TreeParam.getTreeParam(cycle);
        // A null id asks for the roots, matched against PARENT "".
        String parent = param.getParentNodeId() == null ? "" : param.getParentNodeId();
        IDataset children = new DatasetList();
        // Only direct children are sent; deeper levels come from later requests for those nodes.
        for (Object department : getDepartments()) {
            if (parent.equals(((IData) department).getString("PARENT"))) {
                children.add(department);
            }
        }
        setAjax(TreeFactory.buildTreeData(param, children, "ID", "NAME", "CNT", "ORDER"));
    }

    /**
     * The fees of the year asked for (2012 when none is), by quarter and kind; other years have
     * none.
     */
    public void drawColumn(IRequestCycle cycle) throws Exception {
        IDataset fees = new DatasetList();
        // A missing year counts as 2012; any other year gives an empty chart.
        if ("2012".equals(getData().getString("year", "2012"))) {
            // Each quarter has an income (收入) and an expense (支出) value.
            fees.add(new KeyValue(120, "一季度", "收入"));
            fees.add(new KeyValue(80, "一季度", "支出"));
            fees.add(new KeyValue(150, "二季度", "收入"));
            fees.add(new KeyValue(90, "二季度", "支出"));
        }
        ColumnChart chart = new ColumnChart();
        chart.setTitle("费用");
        ChartManager.createColumnChart(cycle, chart, fees);
    }

    /**
     * The customers by level.
     */
    public void drawPie(IRequestCycle cycle) throws Exception {
        IDataset levels = new DatasetList();
        // Shares of 60, 30 and 10 add up to 100. They are fixed, not counted from getCustomers,
        // which has no 钻石 level.
        levels.add(new KeyValue("普通", 60));
        levels.add(new KeyValue("金卡", 30));
        levels.add(new KeyValue("钻石", 10));
        PieChart chart = new PieChart();
        chart.setTitle("客户等级");
        ChartManager.createPieChart(cycle, chart, levels);
    }
}
