/*
 * Checks, as a logged-in admin over HTTP, the CustFlow page: its page-flow script, the switch
 * listener that picks the next step, its layout containers and its navigation components. The page
 * HTML is fetched once in @BeforeClass and shared by every test. The flow's step list is cut out
 * of that HTML with a regular expression, parsed as a JSON array, and searched by step name. The
 * switching and form tests post to the ajax and direct services and read the JSON or HTML they get
 * back.
 */
package com.valvalio.web.view.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvalio.WebApp.Client;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

/** Components part 3 on the example page CustFlow of the desktop application. */
public class CustFlowTest
{
    private static Client client;

    /**
     * Filled by open() before any test runs and never fetched again, so no test sees changes made
     * by another request.
     */
    private static String html;

    @BeforeClass
    public static void open() throws Exception
    {
        client = new Client();
        client.login("admin");
        html = client.get("/desktop?service=page/CustFlow").body();
    }

    /**
     * A linear search by step name that returns null when no step matches, so a missing step shows
     * up as a NullPointerException in the caller.
     */
    private static JSONObject step(JSONArray steps, String name)
    {
        for (int i = 0; i < steps.size(); i++)
            if (name.equals(steps.getJSONObject(i).getString("name")))
                return steps.getJSONObject(i);
        return null;
    }

    @Test
    public void pageFlowWritesTheStepsOfItsFile() throws Exception
    {
        assertTrue(html.contains("<p id=\"isflow\">页面流：true</p>"));
        assertTrue(client.get("/desktop?service=page/CustDemo").body().contains("<p id=\"isflow\">页面流：false</p>"));
        // (?s) lets .* cross newlines, and the lazy \[.*?\] grows only until the text that follows
        // reads "],0);", so nested arrays inside the steps survive. If nothing matches, replaceAll
        // returns the whole page and the JSON parse below fails.
        String set = html.replaceAll("(?s).*window.custflow=new \\$.pageflow\\(\"custflow\",(\\[.*?\\]),0\\);.*", "$1");
        JSONArray steps = JSONArray.fromObject(set);
        // Seven steps in total, which counts the tab sub-flow's steps that have been merged into
        // the flow.
        assertEquals(7, steps.size());
        assertEquals("examples.cust.CustFlowMain", step(steps, "cust").getString("page"));
        // the tab sub-flow's steps stand in the flow, joined to the steps around it
        assertEquals("card", step(steps, "check").getJSONObject("cases").getJSONObject("2").getString("nextstep"));
        assertEquals("account", step(steps, "gift").getString("nextstep"));

        String biz = client.get("/desktop?service=page/examples.cust.CustFlowMain").body();
        // The business page of the flow writes a $.bizpageflow instead of a $.pageflow and still
        // lists the step contact.
        assertTrue(biz.contains("window.custflow=new $.bizpageflow(\"custflow\",[") && biz.contains("\"name\":\"contact\""));
        assertTrue(client.get("/desktop?service=page/errors.BadFlow").body().contains("step attributes must contains [name, desc]"));
    }

    @Test
    public void switchStepFollowsTheRequestData() throws Exception
    {
        // The same step answers a different NEXT_STEP depending only on LEVEL: 2 gives card and 9
        // gives account.
        String next = "/desktop?service=ajax&page=CustFlow&listener=nextStep&step=cust&LEVEL=";
        assertEquals("card", JSONObject.fromObject(client.post(next + "2", "").body()).getJSONObject("data").getString("NEXT_STEP"));
        assertEquals("account", JSONObject.fromObject(client.post(next + "9", "").body()).getJSONObject("data").getString("NEXT_STEP"));
        // For step begin the answer carries a PAGE to open instead of a NEXT_STEP.
        JSONObject begin = JSONObject.fromObject(client.post("/desktop?service=ajax&page=CustFlow&listener=nextStep&step=begin", "").body())
                .getJSONObject("data");
        assertEquals("examples.cust.CustFlowMain", begin.getString("PAGE"));
    }

    @Test
    public void layoutContainersWrapTheirParts() throws Exception
    {
        assertTrue(html.contains("<div x_panel_type=\"content\" panel_title=\"&#36164;&#26009;\" active=\"true\" class=\"c_acc c_acc-on\" keepOpen=\"false\">"));
        assertTrue(html.contains("<iframe id=\"F-PanelFrame\" name=\"F-PanelFrame\" frameborder=\"no\" page=\"CustDemo\" params=\"a=1\""));
        // The panel's switch action is written as a function that returns onSwitch(), so the
        // handler's return value passes through.
        assertTrue(html.contains("window.Panel_panels.switchAction=function(ptitle,title){\n\treturn onSwitch();"));
        assertTrue(html.contains("<div x-tabset-it=\"content\" tab_title=\"&#22522;&#26412;\" active=\"true\" style=\"display:none\">基本信息</div>"));
        assertTrue(html.contains("x-tabset-it=\"iframe\" tab_title=\"&#27169;&#26495;\" active=\"false\" frameborder=\"no\" page=\"TemplateList\""));
        assertTrue(html.contains("<div id=\"nav\" class=\"c_navtabset\"><a href=\"?service=page/CustDemo\">表单</a></div>"));
        // \s* lets the check ignore whatever whitespace the template leaves between the hidden
        // part's div and its text.
        assertTrue(html.matches("(?s).*<div id=\"box_hiddenPart\">\\s*客户内容.*") && html.contains("window.box=$.ContractBox(\"box\");"));
        assertTrue(html.contains("<div id=\"form_content\" x-contractform-ct=\"content\" style=\"display: none\">查询条件"));
        // titles are escaped, and the fields inside both boxes take what their form submits
        String boxed = client.get("/desktop?service=page/forms.Boxed").body();
        assertTrue(boxed.contains("<div class=\"text\">&#23458;&#25143;&lt;&#36164;&#26009;&gt;</div>"));
        assertTrue(boxed.contains("<div id=\"form_contractform\" title=\"&#26597;&#35810;&amp;&#26465;&#20214;\""));
        // The form body is URL-encoded: Form0 lists the two hidden field names, and the pairs
        // after it give them the values a and b, which the page echoes joined by a comma.
        assertTrue(client.post("/desktop", "service=direct%2F0%2Fforms.Boxed%2Ff&sp=S0&Form0=%24Hidden%2C%24Hidden%240&%24Hidden=a&%24Hidden%240=b")
                .body().contains("<p id=\"texts\">a,b</p>"));
    }

    @Test
    public void navigationAidsCarryTheirData() throws Exception
    {
        assertTrue(html.contains("new $.breadcrumb('crumbs', {crumbs:[{\"text\":\"首页\",\"url\":\"?service=page/Home\"},{\"text\":\"页面流示例\"}], leaveAction:'leave'});"));
        assertTrue(html.contains("<li class=\"first\"><a href=\"#cust\">") && html.contains("<li class=\"active\"><a href=\"#check\">")
                && html.contains("<li class=\"last\"><a href=\"#account\">"));
        assertTrue(html.contains("window.IRGuide_irguide=new $.irguide('irguide', [{\"text\":\"办卡\",\"anchor\":\"card\"}]);"));
        assertTrue(html.contains("window.Search_city.setParams({\"PROVINCE\":\"YUNN\"});window.Search_city.setSearchData(new $.DatasetList([{\"TEXT\":\"昆明\",\"VALUE\":\"0871\"}]));"));
        // The label is cut short with an ellipsis, while the title attribute keeps the full text
        // as character references, and & in parameters becomes &amp;.
        assertTrue(html.contains("<a href=\"javascript:void(0)\" parameters=\"&amp;a=1\" title=\"&#24320;&#25143;\" active=\"true\"><i class=\"e_ico-add\"></i><span>开...</span></a>"));
        // In params only & is escaped, and the space in "x y" is written unchanged.
        assertTrue(html.contains("<iframe id=\"main\" name=\"main\" src=\"about:blank\" frameborder=\"no\" page=\"CustDemo\" listener=\"init\" params=\"a=1&amp;b=x y\">"));
        assertTrue(html.contains("elem.attr('src', $.redirect.buildUrl(null,'CustDemo','init',p));"));
    }
}
