/*
 * Drives the desktop pages through a client of the running web application. The home page opens
 * without a session, while the desktop page redirects to the exception page until a login. After a
 * login, the desktop's ajax listeners answer shortcuts, widgets and a flat menu list whose levels
 * must agree with the parent links. Pages in subfolders are reached by a dotted page name.
 */
package com.valvalio.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvalio.WebApp.Client;
import com.valvalio.WebApp.Response;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

/** The desktop application, through the running web application. */
public class DesktopAppTest
{
    /**
     * Posts an empty body to the Desktop page's ajax service with the given listener and returns
     * the "data" array of the JSON answer.
     */
    private static JSONArray query(Client client, String listener) throws Exception
    {
        return JSONObject.fromObject(client.post("/desktop?service=ajax&page=Desktop&listener=" + listener, "").body()).getJSONArray("data");
    }

    @Test
    public void homePageOpensWithoutLoginAndDesktopNeedsOne() throws Exception
    {
        Client client = new Client();
        String home = client.get("/desktop").body();
        assertTrue(home.contains("page=\"Home\"") && home.contains("<h1>桌面</h1>"));
        Response refused = client.get("/desktop?service=page/Desktop");
        // Without a session the desktop page answers with a redirect instead of its content.
        assertEquals(302, refused.status);
        assertTrue(refused.header("Location").endsWith("?service=page/Exception"));
    }

    @Test
    public void desktopAnswersItsShortcutsWidgetsAndMenuTree() throws Exception
    {
        Client client = new Client();
        client.login("admin");
        assertTrue(client.get("/desktop?service=page/Desktop").body().contains("<ul id=\"menus\" class=\"menus\"></ul>"));
        JSONArray shortcuts = query(client, "queryShortCuts");
        assertEquals(2, shortcuts.size());
        assertEquals("temp/flow.png", shortcuts.getJSONObject(1).getString("ICON"));
        assertEquals("?service=page/CustFlow", shortcuts.getJSONObject(1).getString("URL"));
        assertEquals("?service=page/TemplateList", query(client, "queryWidgets").getJSONObject(0).getString("URL"));
        JSONArray menus = query(client, "queryMenus");
        // The menu tree comes back as a flat list of 13 rows, each naming its parent.
        assertEquals(13, menus.size());
        Map<String, Integer> depth = new HashMap<String, Integer>();
        for (int i = 0; i < menus.size(); i++)
        {
            JSONObject menu = menus.getJSONObject(i);
            String parent = menu.getString("PARENT_MENU_ID");
            // A row with an empty parent is a root at level 1; any other row must come after its
            // parent, because depth.get of an unseen parent returns null and unboxing it throws.
            // For example, a root gets 1 and its child gets 2.
            int level = "".equals(parent) ? 1 : depth.get(parent) + 1;
            assertEquals(String.valueOf(level), menu.getString("MENU_LEVEL"));
            depth.put(menu.getString("MENU_ID"), level);
        }
    }

    @Test
    public void pagesInFoldersAreFoundByTheirDottedNames() throws Exception
    {
        Client client = new Client();
        client.login("admin");
        // The dotted name examples.cust.CustFlowMain reaches a page inside nested folders.
        String page = client.get("/desktop?service=page/examples.cust.CustFlowMain").body();
        assertTrue(page.contains("page=\"examples.cust.CustFlowMain\""));
        assertTrue(page.contains("<h1 id=\"custflowmain\">客户页面流</h1>"));
    }
}
