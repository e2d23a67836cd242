/*
 * Drives the base application over HTTP with WebApp clients, each keeping its own session cookies.
 * Most tests log in through the ajax login first, then check pages by fragments of their HTML or
 * ajax answers by fields of their JSON. One test starts an extra instance to ask for shortcuts
 * before any menus were loaded there.
 */
package com.valvalio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valvalio.WebApp;
import com.valvalio.WebApp.Client;
import com.valvalio.WebApp.Response;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

/** The base application's jobs, through the running web application. */
public class BaseAppTest
{
    private static JSONObject json(Response r)
    {
        // The ajax answer's JSON is on the body's first line; later lines are ignored.
        return JSONObject.fromObject(r.body().split("\n")[0]);
    }

    private static Response enterMain(Client client, String flag) throws Exception
    {
        // Enters the main frame by a POST to the direct service, carrying the flag the login
        // answered.
        return client.post("/app", "service=direct/0/Home/main&sp=S0&Form0=&LOGIN_CHECK_FLAG=" + flag);
    }

    @Test
    public void loginPageIsFilledFromTheRememberedCookie() throws Exception
    {
        Client client = new Client();
        String page = client.get("/").body();
        // A client that has not logged in sees an empty staff id field.
        assertTrue(page.contains("<meta id=\"ctx\" page=\"Home\" ajax=\"ajax\""));
        assertTrue(page.contains("<input name=\"STAFF_ID\"></input>"));
        // With LOGIN_FLAG=1 the staff id is remembered, so the same client's next visit shows it
        // prefilled.
        client.post("/app?service=ajax&page=Home&listener=loginHome", "STAFF_ID=remembered&EPARCHY_CODE=0871&LOGIN_FLAG=1");
        assertTrue(client.get("/").body().contains("<input name=\"STAFF_ID\" value=\"remembered\"></input>"));
    }

    @Test
    public void loginStoresTheVisitAndAnswersTheFlag() throws Exception
    {
        Client client = new Client();
        Response login = client.login("admin");
        // A result code of "0" marks a successful login; the flag in the data is 32 characters
        // long.
        assertEquals("0", json(login).getJSONObject("context").getString("x_resultcode"));
        assertEquals(32, json(login).getJSONObject("data").getString("LOGIN_CHECK_FLAG").length());
        // The staff id shows on another page in the same visit, so the login is kept in the
        // session.
        assertTrue(client.get("/app?service=page/ModalHome").body().contains("<div id=\"modal\">admin</div>"));
    }

    @Test
    public void mainFrameShowsTheModulesOnlyForAPost() throws Exception
    {
        Client client = new Client();
        String flag = json(client.login("admin")).getJSONObject("data").getString("LOGIN_CHECK_FLAG");
        String main = enterMain(client, flag).body();
        assertTrue(main.contains("page=\"Main\""));
        assertTrue(main.contains("value=\"" + flag + "\""));
        // The menu text is checked as numeric character references, as the page writes it.
        assertTrue(main.contains("<ul id=\"moremenu\"><li>&#27880;&#38144;</li></ul>"));
        // The custinfo script must follow <body> with only whitespace between, which is where Body
        // writes after-begin resources.
        assertTrue(main.matches("(?s).*<body>\\s*<script src=\"scripts/component/custinfo/custinfo.js\".*"));
        // The welcome line shows the staff id and the client's address as the server sees it, the
        // loopback address here.
        assertTrue(main.contains("工号：admin，登录地址：127.0.0.1"));
        // A GET to the listener that enters the main frame lands on the Exception page instead.
        String refused = client.get("/app?service=page/Home&listener=excuteMain").body();
        assertTrue(refused.contains("page=\"Exception\""));
        assertTrue(refused.contains("&#21482;&#25509;&#21463;POST&#35831;&#27714;"));
    }

    @Test
    public void menusCarryTheirParametersOnce() throws Exception
    {
        Client client = new Client();
        client.login("admin");
        // Loaded twice in one visit, the answers must match, so a module name such as
        // "Welcome&tab=cust" gets its parameters only once.
        for (int i = 0; i < 2; i++)
        {
            JSONArray menus = json(client.post("/app?service=ajax&page=Main&listener=loadMenu", "")).getJSONArray("data");
            // Seven menus; the first is top level and the third's parent is the second.
            assertEquals(7, menus.size());
            assertEquals("1", menus.getJSONObject(0).getString("CLASS_LEVEL"));
            assertEquals("Welcome&tab=cust", menus.getJSONObject(1).getString("MOD_NAME"));
            assertEquals(menus.getJSONObject(1).getString("MENU_ID"), menus.getJSONObject(2).getString("PARENT_MENU_ID"));
        }
        JSONArray shortcuts = json(client.post("/app?service=ajax&page=Main&listener=loadShortCutMenu", "")).getJSONArray("data");
        assertEquals("ModalHome", shortcuts.getJSONObject(1).getString("MOD_NAME"));
        assertEquals("25", shortcuts.getJSONObject(1).getString("MENU_ID"));
        // asked for before any menus were loaded
        Client fresh = new Client(WebApp.startWith());
        fresh.login("admin");
        long start = System.currentTimeMillis();
        shortcuts = json(fresh.post("/app?service=ajax&page=Main&listener=loadShortCutMenu", "")).getJSONArray("data");
        assertEquals("25", shortcuts.getJSONObject(1).getString("MENU_ID"));
        assertTrue(System.currentTimeMillis() - start < 5000);
    }

    @Test
    public void logoutEndsTheVisit() throws Exception
    {
        Client client = new Client();
        client.login("admin");
        String page = client.get("/app?service=page/Logout&listener=logout").body();
        // After logout the page shows the login form again.
        assertTrue(page.contains("已退出") && page.contains("name=\"STAFF_ID\""));
        Response main = client.get("/app?service=page/Main");
        // Main is no longer open to this client and redirects to the Exception page.
        assertEquals(302, main.status);
        assertTrue(main.header("Location").endsWith("?service=page/Exception"));
    }

    @Test
    public void pagesOfALoggedInVisitAndTheErrorPage() throws Exception
    {
        Client client = new Client();
        client.login("li");
        assertTrue(client.get("/app?service=page/Welcome").body().contains("<h1>欢迎，li</h1>"));
        // A message parameter starting with @ names a message key, and backPage becomes the link
        // back to that page; the placeholder stays unfilled here.
        String error = new Client().get("/app?service=page/Exception&message=@ajax.service.listener.not.find&backPage=Main").body();
        assertTrue(error.contains("&#25214;&#19981;&#21040;&#30417;&#21548;&#26041;&#27861;[{0}]"));
        assertTrue(error.contains("<a href=\"?service=page/Main\">"));
        // An unknown key shows a fallback message.
        assertTrue(new Client().get("/app?service=page/Exception&message=@no.such.key").body().contains("&#26410;&#23450;&#20041;&#30340;&#24322;&#24120;"));
    }

    @Test
    public void sessionGateRefusesPagesAndAjaxWithoutLogin() throws Exception
    {
        Client client = new Client();
        // Covers the /app path, the root path and the ajax service.
        for (String path : new String[] { "/app?service=page/Welcome", "/?service=page/Welcome", "/app?service=ajax&page=Main&listener=loadMenu" })
        {
            Response r = client.get(path);
            assertEquals(path, 302, r.status);
            assertTrue(r.header("Location").endsWith("?service=page/Exception"));
        }
        // Home and Logout answer without a login.
        assertEquals(200, client.get("/app?service=page/Home").status);
        assertEquals(200, client.get("/app?service=page/Logout").status);
    }

    @Test
    public void listenerParameterRunsBeforeRenderAndUnknownAjaxListenerAnswersAnError() throws Exception
    {
        Client client = new Client();
        client.login("admin");
        // listener=init runs before the page renders and fills the shortcut list; without it the
        // list has no items.
        assertTrue(client.get("/app?service=page/Main&listener=init").body().contains("<ul id=\"shortcut\"><li>&#27426;&#36814;&#39029;</li></ul>"));
        assertFalse(client.get("/app?service=page/Main").body().contains("<ul id=\"shortcut\"><li>"));
        // An unknown ajax listener answers a JSON error with code -1 and the listener name filled
        // into the message.
        JSONObject error = json(client.post("/app?service=ajax&page=Home&listener=nope", ""));
        assertEquals("-1", error.getJSONObject("context").getString("x_resultcode"));
        assertEquals("找不到监听方法[nope]", error.getJSONObject("context").getString("x_resultinfo"));
    }
}
