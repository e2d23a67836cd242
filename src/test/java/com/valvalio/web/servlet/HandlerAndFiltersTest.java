/*
 * Runs the handler servlet, the security, caching and preload filters, the friendly-URL servlet
 * and the login with a verify code against the web application that WebApp starts. Several tests
 * start the application with one setting changed through WebApp.startWith and use a Client bound
 * to that root. Handler and ajax answers are JSON whose context carries x_resultcode and
 * x_resultinfo, which the context helper pulls out.
 */
package com.valvalio.web.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.valvalio.WebApp;
import com.valvalio.WebApp.Client;
import com.valvalio.WebApp.Response;

import java.io.ByteArrayInputStream;
import java.util.zip.GZIPInputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import net.sf.json.JSONObject;

import org.junit.Test;

/** The handler servlet, the input and caching filters and the friendly URLs. */
public class HandlerAndFiltersTest
{
    /**
     * Handler calls name the class in clazz, and each test appends the method and other parameters
     * after it.
     */
    private static final String HANDLER = "/handler?clazz=";

    /**
     * Returns the context object of a JSON answer, where the result code and info are carried.
     */
    private static JSONObject context(Response r)
    {
        return JSONObject.fromObject(r.body()).getJSONObject("context");
    }

    @Test
    public void handlersAnswerScriptAndErrorsWithoutLogin() throws Exception
    {
        Client client = new Client();
        // The script-variable handler answers without a login, with a JavaScript content type.
        Response js = client.get(HANDLER + "com.valvalio.web.BaseHttpHandlerJSVariable&method=init");
        assertTrue(js.header("Content-Type").startsWith("text/javascript"));
        assertTrue(js.body().startsWith("var releaseNumber=\"1.0.0\",provinceCode=\"YUNN\","));
        assertTrue(js.body().contains("var subsys_cfg={") && js.body().contains("\"base\":\"基础平台\""));
        // The exception handler reports its message parameter, or "handler error" when none is
        // given.
        assertEquals("boom", context(client.get(HANDLER + "com.valvalio.web.BaseHttpHandlerException&method=Exception&message=boom"))
                .getString("x_resultinfo"));
        assertEquals("handler error", context(client.get(HANDLER + "com.valvalio.web.BaseHttpHandlerException&method=Exception"))
                .getString("x_resultinfo"));
        // A missing clazz is reported inside the JSON answer, not as an HTTP error.
        assertEquals("parameter \"clazz\" is null", context(client.get("/handler?method=x")).getString("x_resultinfo"));
        // TestHandler needs a login, so an anonymous call is redirected to the exception handler.
        Response gated = client.get(HANDLER + "com.valvalio.web.TestHandler&method=echo");
        assertEquals(302, gated.status);
        assertTrue(gated.header("Location").endsWith("handler?clazz=com.valvalio.web.BaseHttpHandlerException&method=Exception"));
    }

    @Test
    public void handlerMethodsRunWithTheirDataAndPrivileges() throws Exception
    {
        Client client = new Client();
        client.login("admin");
        // Only parameters with the prefixes cond and more are taken, with the prefixes removed.
        // other=3 is dropped, leaving A, B and X_PAGENAME.
        JSONObject echo = JSONObject.fromObject(client.get(HANDLER + "com.valvalio.web.TestHandler&method=echo&cond_A=1&more_B=2&other=3").body())
                .getJSONObject("data");
        assertEquals(3, echo.size());
        assertEquals("1", echo.getString("A"));
        assertEquals("2", echo.getString("B"));
        // X_PAGENAME carries the handler class name.
        assertEquals("com.valvalio.web.TestHandler", echo.getString("X_PAGENAME"));
        // secret is marked with the privilege admin, and TestHandler.hasPriv refuses exactly
        // "admin", so the call is denied even for the admin user.
        assertEquals("权限拒绝[admin]，请与系统管理员联系！", context(client.get(HANDLER + "com.valvalio.web.TestHandler&method=secret"))
                .getString("x_resultinfo"));
        // A missing method is reported before the class is checked; with a method given, the
        // unknown class a.B is reported by its name alone.
        assertEquals("parameter \"method\" is null", context(client.get(HANDLER + "a.B")).getString("x_resultinfo"));
        assertEquals("a.B", context(client.get(HANDLER + "a.B&method=x")).getString("x_resultinfo"));
        // A class that exists but is not an IHttpHandler gives result code -1 and its name.
        JSONObject notHandler = context(client.get(HANDLER + "java.lang.String&method=x"));
        assertEquals("-1", notHandler.getString("x_resultcode"));
        assertEquals("HttpHandlerServlet: class\"java.lang.String\" is not an IHttpHandler", notHandler.getString("x_resultinfo"));
        // Asking for gzip compresses even an error answer, so the bytes are unzipped to check the
        // JSON inside.
        Response zipped = client.get(HANDLER + "a.B&method=x", "Accept-Encoding", "gzip");
        assertEquals("gzip", zipped.header("Content-Encoding"));
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped.bytes));
        assertTrue(new String(readAll(in), "UTF-8").startsWith("{\"context\":{\"x_resultcode\":\"-1\""));
    }

    /**
     * Reads the stream one byte at a time until read returns -1.
     */
    private static byte[] readAll(GZIPInputStream in) throws Exception
    {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0;)
            out.write(b);
        return out.toByteArray();
    }

    @Test
    public void securityFilterRefusesScriptAndSqlAtLevelOne() throws Exception
    {
        Client client = new Client();
        client.login("admin");
        // At the default level, a script tag in an ajax parameter is refused with result code -1
        // in JSON.
        JSONObject refused = context(client.post("/app?service=ajax&page=Main&listener=loadMenu", "q=%3Cscript%3E"));
        assertEquals("-1", refused.getString("x_resultcode"));
        assertEquals("请求参数含有非法字符", refused.getString("x_resultinfo"));
        // For a page request the same refusal is a redirect to the exception page, with the
        // message URL-encoded in the query.
        Response page = client.get("/app?service=page/Welcome&q=select%20*%20from%20t");
        assertEquals(302, page.status);
        assertTrue(page.header("Location").contains("?service=page/Exception&message=%E8%AF%B7%E6%B1%82"));
        // At this level a bare b tag passes while script and SQL are refused.
        assertEquals(200, client.get("/app?service=page/Welcome&q=%3Cb%3E").status);
        // a plain percent sign is checked, not taken for a broken escape
        assertEquals("0", context(client.post("/app?service=ajax&page=Main&listener=loadMenu", "q=100%25")).getString("x_resultcode"));
    }

    @Test
    public void securityFilterLevelsTwoAndThree() throws Exception
    {
        // Level 2 is stricter: a lone "<" between letters is refused.
        Client level2 = new Client(WebApp.startWith("websecurity.filter.check.level", "2"));
        level2.login("admin");
        assertEquals("-1", context(level2.post("/app?service=ajax&page=Main&listener=loadMenu", "q=a%3Cb")).getString("x_resultcode"));

        Client level3 = new Client(WebApp.startWith("websecurity.filter.check.level", "3"));
        level3.login("admin");
        String main = level3.get("/app?service=page/Main").body();
        // Level 3 puts a 32-hex-digit code into the page. The regex keeps only that code; if there
        // is none, the whole page is left, and the length check catches it.
        String code = main.replaceAll("(?s).*ws_randomCode=\"([0-9a-f]{32})\".*", "$1");
        assertEquals(32, code.length());
        // An ajax post without the code is refused as an expired session, while the same post with
        // the code passes.
        assertEquals("会话已失效，请重新登录", context(level3.post("/app?service=ajax&page=Main&listener=loadMenu", "")).getString("x_resultinfo"));
        assertEquals("0", context(level3.post("/app?service=ajax&page=Main&listener=loadMenu", "ws_randomCode=" + code)).getString("x_resultcode"));
        // a request that names no page passes the check
        assertEquals(200, level3.get("/handler?clazz=com.valvalio.web.BaseHttpHandlerJSVariable&method=init").status);
    }

    @Test
    public void staticResourcesAndCachedPagesAnswerByRelease() throws Exception
    {
        Client client = new Client();
        Response icon = client.get("/temp/form.png");
        assertEquals(200, icon.status);
        // Static files are cached for 25200 seconds and carry the release as a weak ETag.
        assertEquals("max-age=25200", icon.header("Cache-Control"));
        assertEquals("W/\"1.0.0\"", icon.header("ETag"));
        assertTrue(icon.header("Last-Modified") != null);
        // A matching ETag gives 304, while a tag from another release gets the full file.
        assertEquals(304, client.get("/temp/flow.png", "If-None-Match", "W/\"1.0.0\"").status);
        assertEquals(200, client.get("/temp/flow.png", "If-None-Match", "W/\"0.9\"").status);

        client.login("admin");
        Response page = client.get("/app?service=page/Release");
        // Cached pages use a shorter max-age of 10080, and a matching release tag gives 304 with
        // an empty body.
        assertEquals("max-age=10080", page.header("Cache-Control"));
        assertTrue(page.body().contains("版本 1.0.0"));
        Response cached = client.get("/app?service=page/Release", "If-None-Match", "W/\"1.0.0\"");
        assertEquals(304, cached.status);
        assertEquals(0, cached.bytes.length);
    }

    @Test
    public void friendlyUrlsForwardToPagesAndResources() throws Exception
    {
        Client client = new Client();
        client.login("admin");
        String welcome = client.get("/page/Welcome").body();
        // /page/Welcome is forwarded to the Welcome page, which shows the redirect flag and the
        // pattern /page.
        assertTrue(welcome.contains("<h1>欢迎，admin</h1>") && welcome.contains("redirect=\"true\" pagepartten=\"/page\""));
        // /page alone opens the home page.
        assertTrue(client.get("/page").body().contains("page=\"Home\""));
        // A resource path under /page is forwarded to the file itself.
        assertEquals("image/png", client.get("/page/temp/form.png").header("Content-Type"));
        // This path is redirected to the exception page, with the message key left as a key in the
        // URL.
        Response bad = client.get("/page/a/b/c");
        assertEquals(302, bad.status);
        assertTrue(bad.header("Location").endsWith("/app?service=page/Exception&message=@servlet.redirect.error.msg"));

        // The servlet is started by hand with a mocked config whose redirect parameter, app, init
        // rejects with ServletException.
        ServletConfig config = mock(ServletConfig.class);
        when(config.getServletContext()).thenReturn(mock(ServletContext.class));
        when(config.getInitParameter("redirect")).thenReturn("app");
        try
        {
            new RedirectServlet().init(config);
            throw new AssertionError("started with a bad redirect");
        }
        catch (ServletException e)
        {
            assertTrue(e.getMessage().startsWith("RedirectServlet init-param name 'redirect' is bad value [app]"));
        }
    }

    @Test
    public void preloadGateAnswersUntilThePagesAreLoaded() throws Exception
    {
        // With preload on, pages answer "0" until /preload has run. The first /preload returns the
        // home page and later calls return "1".
        Client client = new Client(WebApp.startWith("SystemCfg.isPagePreloadOn", "true"));
        assertEquals("0", client.get("/app?service=page/Home").body());
        assertTrue(client.get("/preload").body().contains("page=\"Home\""));
        assertEquals("1", client.get("/preload").body());
        // After preloading, the real home page with its STAFF_ID field is served.
        assertTrue(client.get("/app?service=page/Home").body().contains("name=\"STAFF_ID\""));
    }

    @Test
    public void wadeLoginNeedsTheVerifyCodeOfTheImage() throws Exception
    {
        // Changes the access bean so the login checks a verify code; root names this application
        // so its session can be read later.
        String root = WebApp.startWith("access.bean", "com.valvalio.base.service.impl.WadeAccess");
        Client client = new Client(root);
        String login = "/app?service=ajax&page=Home&listener=loginHome";
        // Without VERIFY_CODE the login asks for one and does not go on.
        assertEquals("请输入验证码", context(client.post(login, "STAFF_ID=admin")).getString("x_resultinfo"));
        assertEquals("非法登录，请刷新验证码后重试", context(client.post(login, "STAFF_ID=admin&VERIFY_CODE=X")).getString("x_resultinfo"));
        // Fetching the image puts a four-character code in the session; the PNG is 80 pixels wide.
        Response image = client.get("/verifycode");
        assertEquals("image/png", image.header("Content-Type"));
        assertEquals(80, javax.imageio.ImageIO.read(new ByteArrayInputStream(image.bytes)).getWidth());
        assertEquals("验证码不正确", context(client.post(login, "STAFF_ID=admin&VERIFY_CODE=wrong")).getString("x_resultinfo"));
        // The test reads the expected code straight from the server session, then logs in with it
        // and loads the menus.
        String code = (String) WebApp.session(root, client).getAttribute("__SESSION_VERIFY__");
        assertEquals(4, code.length());
        assertEquals("0", context(client.post(login, "STAFF_ID=admin&VERIFY_CODE=" + code)).getString("x_resultcode"));
        JSONObject menus = JSONObject.fromObject(client.post("/app?service=ajax&page=Main&listener=loadMenu", "").body());
        assertEquals("资源管理", menus.getJSONArray("data").getJSONObject(0).getString("MENU_TITLE"));
    }
}
