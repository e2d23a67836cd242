/*
 * Drives the running desktop application over HTTP as a logged-in admin and checks the rendered
 * HTML and ajax answers of the CustDemo and CalendarPage pages. Each test fetches a page through
 * the shared client, then asserts exact markup fragments, the relative order of scripts found with
 * indexOf, and how often a snippet appears. Ajax calls are checked by parsing their JSON with
 * json-lib. The error pages under errors.* are fetched like ordinary pages and only their message
 * text is checked, so the response status is never asserted.
 */
package com.valvalio.web.view.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valvalio.WebApp.Client;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

/** Components part 1 on the example page CustDemo (and the calendar page) of the desktop application. */
public class CustDemoTest
{
    private static Client client;

    @BeforeClass
    public static void login() throws Exception
    {
        client = new Client();
        client.login("admin");
    }

    private static String page(String query) throws Exception
    {
        return client.get("/desktop?service=page/" + query).body();
    }

    /**
     * Counts occurrences that may overlap, because each search restarts one character after the
     * previous hit. For example, "aaa" with part "aa" gives 2. An empty part would match at every
     * index and never end the loop, so callers pass non-empty text.
     */
    private static int count(String text, String part)
    {
        int n = 0;
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1))
            n++;
        return n;
    }

    @Test
    public void registeredResourcesAndScriptsAreWrittenOnceInTheirPlaces() throws Exception
    {
        // The page is rendered once before the response that is checked, so the counts of exactly
        // one below also show that a repeated render does not write the registered scripts a
        // second time.
        page("CustDemo");
        String html = page("CustDemo");
        // When <body> is present, a missing marker gives -1, which lies below body's position, so
        // the ordering checks fail instead of passing by accident.
        int body = html.indexOf("<body>"), end = html.indexOf("</body>"), form = html.indexOf("<form id=\"custForm\"");
        // a template component (NavBar) and code components (Flip, DateField) register them
        int navbarJs = html.indexOf("<script src=\"component/base/navbar/navbar.js\"");
        assertTrue(body < navbarJs && navbarJs < form);
        assertEquals(1, count(html, "navbar.js"));
        int flip = html.indexOf("window.Flip_COUNT=$.Flip('COUNT'");
        assertTrue(body < flip && flip < form);
        // Page-initialisation scripts must come after the form and before </body>, unlike the
        // component scripts above, which sit before the form. The third argument is the literal
        // text 'null'.
        int nav = html.indexOf("$.initNavPage('custNav','custNav','null');");
        assertTrue(form < nav && nav < end);
        assertEquals(1, count(html, "$.initNavPage("));
        assertEquals(1, count(html, "$(\"#BIRTH\").bind(\"click\",$.datefield.events.onInputClick);"));
        // the template of NavBar, with its bindings, through ComponentTemplateLoader
        assertTrue(html.contains("<span id=\"nav\"  _comp_path=\"nav\"  ><div class=\"e_navbar\">共25条 第1/3页 每页10条</div>"));
    }

    @Test
    public void pageShellWritesTheContextMetaAndResources() throws Exception
    {
        String html = page("CustDemo&subsys=base");
        // The subsys query parameter comes back both as an attribute and as the name listed in
        // urlparams.
        assertTrue(html.contains("<meta id=\"ctx\" page=\"CustDemo\" ajax=\"ajax\" v=\"1.0.0\""));
        assertTrue(html.contains(" subsys=\"base\" urlparams=\"subsys\" title=\"&#34920;&#21333;&#31034;&#20363;\" />"));
        int ext = html.indexOf("<script src=\"component/ext/validate.js\""), include = html.indexOf("<script src=\"scripts/custdemo.js\"");
        // Asserts one ordering chain: the jcl script, then the ext validate script, then the
        // page's own included script, and finally the ecl stylesheet.
        assertTrue(html.indexOf("jcl/webframe-jcl.js") < ext && ext < include && include < html.indexOf("ecl/webframe-ecl-base.css"));
        assertTrue(html.contains("<script src=\"scripts/custdemo-page.js\" type=\"text/javascript\"></script>"));
        assertTrue(html.contains("<link href=\"css/custdemo.css\" rel=\"stylesheet\" type=\"text/css\" media=\"screen\"/>"));
        assertTrue(html.contains("<h1 id=\"label\">已选择3个文件</h1>"));
    }

    @Test
    public void partialRefreshAnswersTheNamedParts() throws Exception
    {
        // The ajax answer is JSON on its first line followed by the part markup. The limit of 2 in
        // split keeps every later newline inside grid[1].
        String[] grid = client.post("/desktop?service=ajax&page=CustDemo&partids=grid", "").body().split("\n", 2);
        assertEquals("0", JSONObject.fromObject(grid[0]).getJSONObject("context").getString("x_resultcode"));
        assertTrue(grid[1].startsWith("<__part_grid>\n<span id=\"list\" _comp_path=\"list\">客户列表</span>"));
        // Scripts that a component registered are returned as $.includeScript calls instead of
        // script tags, because the part is inserted into a page that is already loaded.
        assertTrue(grid[1].contains("$.includeScript(\"component/base/navbar/navbar.js\");"));
        // Only the contents of the named part come back, not the element that wraps it; the nav
        // part below follows the same rule for its span.
        assertFalse(grid[1].contains("<div id=\"grid\""));
        String nav = client.post("/desktop?service=ajax&page=CustDemo&partids=nav", "").body();
        assertTrue(nav.contains("<__part_nav>"));
        assertTrue(nav.contains("<div class=\"e_navbar\">"));
        assertFalse(nav.contains("<span id=\"nav\""));
    }

    @Test
    public void formInputsWriteTheirNamesValuesAndStates() throws Exception
    {
        String html = page("CustDemo");
        // Non-ASCII characters in the value are written as numeric character references and the
        // angle brackets as &lt; and &gt;, while the onkeypress script is left as plain text.
        assertTrue(html.contains("<input type=\"text\" name=\"CUST_NAME\" id=\"CUST_NAME\" value=\"&#24352;&lt;&#19977;&gt;\" onkeypress=\"var e=$.event.fix(event);if (e.which == 13) {query();"));
        assertTrue(html.contains("<input type=\"hidden\" name=\"CUST_ID\" id=\"CUST_ID\" value=\"1001\""));
        assertTrue(html.contains("<input type=\"text\" name=\"REMARK\" id=\"REMARK\" value=\"&#21482;&#35835;\" readonly=\"true\"/>"));
        assertTrue(html.contains("<textarea name=\"ADDRESS\" id=\"ADDRESS\" disabled=\"true\">a&lt;b</textarea>"));
        assertTrue(html.contains("<input name=\"PASSWD\" id=\"PASSWD\" value=\"secret\" type=\"password\"/>"));
        assertTrue(html.contains("<input name=\"VIP\" type=\"checkbox\" class=\"e_checkbox\" value=\"1\" checked=\"checked\"/>"));
        assertTrue(html.contains("<input name=\"SEX\" type=\"radio\" class=\"e_radio\" value=\"F\" disabled=\"disabled\"/>"));
        assertTrue(html.contains("<select name=\"LEVEL\" id=\"LEVEL\" type=\"select-one\"><option value=\"\" title=\"--&#35831;&#36873;&#25321;--\">"));
        assertTrue(html.contains("<option value=\"2\" title=\"&#37329;&#21345;\" selected=\"true\">"));
        assertFalse(html.contains("<option value=\"3\""));
        assertTrue(html.contains("<input name=\"FEE\" id=\"FEE\" value=\"12.50\" onchange=\"javascript:regCheck_FEE(this, 2)\""));
        assertTrue(html.contains("<button name=\"QUERY\" id=\"QUERY\" type=\"button\" parameters=\"&a=1\"><i class=\"e_ico-search\"></i>查询</button>"));
        assertTrue(html.contains("<textarea id=\"NOTE\" name=\"NOTE\" cols=\"80\" rows=\"10\" __ckeditor=\"true\">&lt;p&gt;&#22791;&#27880;&lt;/p&gt;</textarea>"));
        assertTrue(html.contains("<input type=\"text\" name=\"COUNT\" id=\"COUNT\" minsize=\"0\" maxsize=\"9\" value=\"3\""));
        assertTrue(page("errors.NoName").contains("TextField&#32452;&#20214;&#30340;name&#21442;&#25968;&#19981;&#33021;&#20026;&#31354;"));
        // an amount with a quote, and options from a map of values to texts
        String inputs = page("forms.Boxed");
        // A double quote inside a value becomes &quot;, so the value attribute keeps its closing
        // quote.
        assertTrue(inputs.contains("<input name=\"FEE\" id=\"FEE\" value=\"12&quot;50\""));
        // When options come from a map, each key becomes the option value and its text fills both
        // the title and the label.
        assertTrue(inputs.contains("<option value=\"01\" title=\"&#26222;&#36890;\">&#26222;&#36890;</option>"));
        assertTrue(inputs.contains("<option value=\"02\" title=\"&#37329;&#21345;\">&#37329;&#21345;</option>"));
    }

    @Test
    public void datesAreReformattedAndRangesScripted() throws Exception
    {
        String html = page("CustDemo");
        assertTrue(html.contains("name=\"BIRTH\" id=\"BIRTH\" min=\"2012-01-01\" desc=\"&#20986;&#29983;&#26085;&#26399;\" time=\"false\" datatype=\"date\" format=\"yyyy-MM-dd\" value=\"2012-08-01\"/>"));
        assertTrue(html.contains("name=\"VISIT_TIME\" id=\"VISIT_TIME\" format=\"yyyy-MM-dd HH:mm:ss\" readonly=\"true\" time=\"true\" value=\"2012-08-01 10:20:30\"/>"));
        // VISIT_TIME binds $.datePickerClickEvent, while the BIRTH field, checked in the first
        // test, binds $.datefield.events.onInputClick.
        assertTrue(html.contains("$(\"#VISIT_TIME\").bind(\"click\",$.datePickerClickEvent);"));
        assertTrue(html.contains("<span id=\"OPEN_DATE\" class=\"e_elapse\">") && html.contains("window.CrossDate_OPEN_DATE=$.CrossDate(\"OPEN_DATE\");"));
        assertTrue(html.contains("<input type=\"text\" name=\"AGE_end\" id=\"AGE_end\" value=\"9\""));
        // The range limits are written as quoted strings, while degree is written as a bare
        // number.
        assertTrue(html.contains("window.CrossNumber_AGE=$.CrossNumber('AGE',{isDisabled:\"false\",isReadOnly:\"false\",minData:\"1\",maxData:\"9\",degree:2});"));
        assertTrue(page("errors.NoDesc").contains("DateField&#32452;&#20214;&#35774;&#32622;&#20102;min"));
    }

    @Test
    public void calendarShowsTheSelectedMonth() throws Exception
    {
        String html = page("CalendarPage&listener=initialCalendar&s_year=2012&s_month=1&s_day=15");
        assertTrue(html.contains("month=\"01\" year=\"2012\" day=\"15\""));
        // The count matches every button whose class begins with e_button, which includes the
        // focused year button asserted next.
        assertEquals(20 + 12, count(html, "<button class=\"e_button"));
        assertTrue(html.contains("<button class=\"e_button e_button-focus\">2012</button>"));
        // The pattern only matches cells that have a class attribute and contain no tags, so cells
        // with other markup are not counted.
        Matcher days = Pattern.compile("<td class=\"([^\"]*)\">([^<]*)</td>").matcher(html);
        int cells = 0;
        while (days.find())
        {
            cells++;
            if ("15".equals(days.group(2)))
                assertEquals("on", days.group(1));
            if ("1".equals(days.group(2)))
                assertEquals("sunday", days.group(1));
        }
        // The page and the getCalendarData listener below both yield 42 day cells, so the two
        // build the same grid.
        assertEquals(42, cells);

        JSONObject data = JSONObject.fromObject(client.post("/desktop?service=ajax&page=CalendarPage&listener=getCalendarData",
                "s_year=2012&s_month=1&s_day=15").body()).getJSONObject("data");
        assertEquals("01", data.getString("CUR_MONTH"));
        JSONArray cellData = data.getJSONArray("DAYS");
        assertEquals(42, cellData.size());
        // Index 14 holds the fifteenth cell, and its CLS of on matches the class the rendered
        // table gives day 15.
        assertEquals("on", cellData.getJSONObject(14 + 0).getString("CLS"));
        assertEquals("02", JSONObject.fromObject(client.post("/desktop?service=ajax&page=CalendarPage&listener=getCalendarData",
                "year=2013&month=2").body()).getJSONObject("data").getString("CUR_MONTH"));
    }

    @Test
    public void valuesAreFormattedByTheirLayouts() throws Exception
    {
        assertTrue(page("CustDemo").contains("<p id=\"formats\">2012/08/01 2012.00</p>"));
    }
}
