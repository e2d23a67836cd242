/*
 * Checks, as a logged-in admin over HTTP, the data components on the TemplateList page: grid,
 * paging bar, AE table, tree table, tree and charts. The page HTML is fetched once in @BeforeClass
 * and reused. Other tests request variants of the page through query parameters (pagin and
 * grid_current, year), post to the loadTree ajax listener, or open forms.Parts and errors.BadTable
 * for other cases. Assertions match exact markup or the JSON returned by the listener.
 */
package com.valvalio.web.view.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valvalio.WebApp.Client;

import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

/** Components part 2 on the example page TemplateList of the desktop application. */
public class TemplateListTest
{
    private static Client client;

    /**
     * Rendered once by open() with no query parameters, so it holds page 1 and the default year.
     */
    private static String html;

    @BeforeClass
    public static void open() throws Exception
    {
        client = new Client();
        client.login("admin");
        html = client.get("/desktop?service=page/TemplateList").body();
    }

    @Test
    public void gridWritesHeadsColumnsAndItsScript() throws Exception
    {
        assertTrue(html.contains("<table selected=\"-1\" name=\"grid\" id=\"grid\">"));
        assertTrue(html.contains("<th col=\"LEVEL\" options=\"&#26222;&#36890;&#9679;1&#9675;&#37329;&#21345;&#9679;2\" type=\"select\">"));
        assertTrue(html.contains("<th col=\"BIRTH\" arguments=\" min='1900-01-01' desc='&#29983;&#26085;' datatype=date  time=false\" type=\"datefield\">"));
        // The {params} placeholder stays literal in the column arguments, and & in the query is
        // written as &amp;.
        assertTrue(html.contains("arguments=\"CustDemo&#9675;init&#9675;&amp;CUST_ID=1001{params}&#9675;&#23458;&#25143;&#9675;600&#9675;400&#9675;"));
        // a column's value from its body belongs to its own row
        assertTrue(html.contains("<td type=\"default\">1980-05-01") && html.contains("<td type=\"default\">1985-11-20"));
        assertTrue(html.contains("$.addContextMenu('edit','编辑', function(e){doEdit(e);},'grid');"));
        // The grid's options become a single-quoted object literal in the script that creates the
        // table.
        assertTrue(html.contains("window.Table_grid = new $.table('grid', {'checkbox':true,'row_click_event':'showCust','name':'Table_grid'});"));
    }

    @Test
    public void pageBarFollowsThePagingGroup() throws Exception
    {
        // 25 rows at 10 per page give 3 pages. The next request, with pagin=grid and
        // grid_current=2, shows page 2 of those 3.
        assertTrue(html.contains("<div class=\"e_navbar\">共25条 第1/3页 每页10条</div>"));
        assertTrue(html.contains("$.initNavPage('grid','gridNav','QueryForm');"));
        assertTrue(client.get("/desktop?service=page/TemplateList&pagin=grid&grid_current=2").body().contains("第2/3页"));
    }

    @Test
    public void aeTableHeaderComesFromTheColumnSpans() throws Exception
    {
        // The header row comes from the column definitions: each column's col and title become a
        // th, and a column's class, here wrap on BIRTH, is also written on that column's cells, as
        // the next line shows.
        assertTrue(html.contains("<table selected=\"-1\" name=\"aegrid\" id=\"aegrid\"><thead><tr><th col=\"CUST_NAME\">姓名</th><th col=\"BIRTH\" class=\"wrap\">生日</th></tr></thead><tbody>"));
        assertTrue(html.contains("<td type=\"default\" class=\"wrap\">1985-11-20"));
        // a body that is no XML shows its parse error
        assertTrue(client.get("/desktop?service=page/errors.BadTable").body().contains("The entity \"nbsp\" was referenced, but not declared."));
    }

    @Test
    public void treeTableRowsCarryLevelAndNode() throws Exception
    {
        assertTrue(html.contains("level=\"1\" parameters=\"\" parentNodeId=\"\" nodeId=\"1\""));
        assertTrue(html.contains("class=\"level level-2 fold\""));
        assertTrue(html.contains("class=\"level level-3 file\""));
        // The tree table's script names loadTree as its listener, the same listener the tree test
        // calls.
        assertTrue(html.contains("listener:'loadTree'}"));
        // a row without the node's text
        assertTrue(client.get("/desktop?service=page/forms.Parts").body().contains("class=\"level level-1 file\""));
    }

    @Test
    public void treeAnswersTheChildrenOfTheAskedNode() throws Exception
    {
        assertTrue(html.contains("window.deptTree=$.tree(\"deptTree\",{") && html.contains("page:\"TemplateList\",listener:\"loadTree\"});"));
        assertTrue(html.contains("$.each({\"a\":\"1\"},function(k,v){"));
        // With no parent parameters the listener answers the root nodes, keyed by node id.
        // haschild is a string, "true" or "false", not a JSON boolean.
        JSONObject roots = JSONObject.fromObject(client.post("/desktop?service=ajax&page=TemplateList&listener=loadTree", "").body())
                .getJSONObject("data");
        assertEquals("true", roots.getJSONObject("1").getString("haschild"));
        JSONObject children = JSONObject.fromObject(client.post("/desktop?service=ajax&page=TemplateList&listener=loadTree",
                "Tree_Parent_NodeID=1&Tree_Parent_DataID=1").body()).getJSONObject("data");
        // Node 1 has two children, 11 and 12, numbered 0 and 1 by order. A child's dataid joins
        // its parent's data id and its own id, as in "1●12".
        assertEquals(2, children.size());
        assertEquals("0", children.getJSONObject("11").getString("order"));
        assertEquals("1", children.getJSONObject("12").getString("order"));
        assertEquals("1●12", children.getJSONObject("12").getString("dataid"));
        assertEquals("false", children.getJSONObject("11").getString("haschild"));
    }

    @Test
    public void chartsCarryTheirDataAndAnEmptyYearHasNone() throws Exception
    {
        // The chart data is XML with single-quoted attributes: categories first, then one dataset
        // per series with a set for each category.
        assertTrue(html.contains("<categories><category name='一季度'/><category name='二季度'/></categories>"
                + "<dataset seriesname='收入' color='AFD8F8'><set value='120'/><set value='150'/></dataset>"
                + "<dataset seriesname='支出' color='F6BD0F'><set value='80'/><set value='90'/></dataset></graph>"));
        // The no-data text for the chart travels as a query parameter on the chart's swf URL.
        assertTrue(html.contains("$.chart(\"component/charts/FCF_MSColumn3D.swf?ChartNoDataText=NO DATA.........\",domID, chartWidth, chartHeight);"));
        assertTrue(html.contains("<set name='普通' value='60'") && html.contains("FCF_Pie3D.swf"));
        String parts = client.get("/desktop?service=page/forms.Parts").body();
        // Apostrophes in the chart text become &apos;, so they cannot end the single-quoted
        // attributes.
        assertTrue(parts.contains("<graph caption='Customers&apos; levels'") && parts.contains("<set name='VIP&apos;s' value='60'/>"));
        assertTrue(html.contains("<div id=\"chartContainer_fees\" style=\"text-align:center;width:400px;height:300px;\">"));
        // For year 1999 the chart has no rows, so the page writes an error message div and no
        // graph element at all.
        String empty = client.get("/desktop?service=page/TemplateList&year=1999").body();
        assertTrue(empty.contains("<div class=\"c_msg c_msg-error\">&#27809;&#26377;&#25968;&#25454;</div>"));
        assertFalse(empty.contains("<graph"));
    }
}
