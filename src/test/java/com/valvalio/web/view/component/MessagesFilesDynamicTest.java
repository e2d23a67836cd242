/*
 * Covers float messages, tips, file upload, import, export and print, and dynamic ECL templates,
 * each test with its own logged-in Client. The action helper posts a component action to CustDemo
 * and returns the boolean result from the JSON answer. The message test relies on state the server
 * keeps for the user between requests: the same hasShow query answers false before noshow and true
 * after it. The dynamic test renders TemplateList and then reads a header template through
 * ECLTemplate directly.
 */
package com.valvalio.web.view.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valvalio.WebApp.Client;
import com.valvalio.web.view.component.dynamic.ECLTemplate;

import net.sf.json.JSONObject;

import org.junit.Test;

/** Components part 4: messages, file transfer and print, dynamic ECL templates. */
public class MessagesFilesDynamicTest
{
    /**
     * wade_renderType=1 with partids names the component that takes the action. The answer must be
     * plain JSON with no part markup, and data.result is returned.
     */
    private static boolean action(Client client, String part, String query) throws Exception
    {
        String answer = client.post("/desktop?service=ajax&page=CustDemo&partids=" + part + "&wade_renderType=1&" + query, "").body();
        assertFalse(answer.contains("<__part_"));
        return JSONObject.fromObject(answer).getJSONObject("data").getBoolean("result");
    }

    @Test
    public void messagesRememberWhatTheUserWillNotSeeAgain() throws Exception
    {
        Client client = new Client();
        client.login("tips-user");
        String page = client.get("/desktop?service=page/CustDemo").body();
        assertTrue(page.contains("<div id=\"msg\" type=\"\" class=\"c_float\"><div class=\"title\">&#36890;&#30693;</div>"));
        assertTrue(page.contains("window.FloatMsg_msg=new $.floatmsg('msg',{afterAction:null,openAction:null,time:5});window.FloatMsg_msg.setPage(null,'CustDemo','loadMsg',null);"));
        // forms.Parts writes its message with time:0, while CustDemo uses time:5.
        assertTrue(client.get("/desktop?service=page/forms.Parts").body().contains("new $.floatmsg('msg',{afterAction:null,openAction:null,time:0});"));
        assertTrue(page.contains("<div id=\"tip\" class=\"c_tip\" x_tips=\"tip\" style=\"\" hasShow=\"false\">"));
        assertTrue(page.contains("window.Tips_tip=$.tips(\"tip\");"));

        // ct carries percent-encoded tip text, and the same value goes into all three tip calls so
        // that they refer to one tip.
        String tip = "&ct=%E6%AC%A2%E8%BF%8E%E4%BD%BF%E7%94%A8";
        assertFalse(action(client, "tip", "actionType=hasShow" + tip));
        assertTrue(action(client, "tip", "actionType=noshow" + tip));
        assertTrue(action(client, "tip", "actionType=hasShow" + tip));
        // After noshow the next page render hides the tip with display:none, whereas the first
        // render above left its style empty.
        assertTrue(client.get("/desktop?service=page/CustDemo").body().contains("<div id=\"tip\" class=\"c_tip\" x_tips=\"tip\" style=\"display:none;\""));

        assertFalse(action(client, "msg", "actionType=hasShow&content=m1"));
        assertTrue(action(client, "msg", "actionType=noshow&content=m1"));
        assertTrue(action(client, "msg", "actionType=hasShow&content=m1"));
        // The noshow for m1 does not carry over to m2, which still answers false. close on m2
        // answers true.
        assertFalse(action(client, "msg", "actionType=hasShow&content=m2"));
        assertTrue(action(client, "msg", "actionType=close&content=m2"));
    }

    @Test
    public void fileAndPrintComponentsCallTheirServlets() throws Exception
    {
        Client client = new Client();
        client.login("admin");
        String page = client.get("/desktop?service=page/CustDemo").body();
        assertTrue(page.contains("name=\"UPLOAD_FILES\" value=\"&#24050;&#36873;&#25321;2&#20010;&#25991;&#20214;\"/><input type=\"hidden\" id=\"FILES\" name=\"FILES\" desc=\"\" value=\"1,2\" filePath=\"cust/a\""));
        assertTrue(page.contains("var simpleUpload_data_PHOTO={filePath:\"upload/attach\",fileSize:\"30\","));
        assertTrue(page.contains("filePath:\"upload/import\",ftpSite:\"\",model:\"\",config:\"\",posX:\"\",posY:\"\",servletName:\"impexp\",fileType:\"csv\",fileTypes:\"*.csv\""));
        assertTrue(page.contains("onclick=\"window.Export_custExport.showExportConfig('CustExport','impexp','&amp;model=m1');\""));
        assertTrue(page.contains("window.Print_custPrint=$.print('custPrint','T1','2','null');") && page.contains("<span>打印</span>"));
        assertTrue(client.get("/desktop?service=page/errors.BadUpload").body().contains("Param filePath @Upload includes illegal characters"));

        // The fileSize of 999 and the non-numeric fileLimit x both come back as 30, and with no
        // fileTypes given the page writes *.* and All Files. The next request shows that a
        // fileSize of 5 is kept as given.
        String upload = client.get("/desktop?service=page/UploadPage&listener=initialUpload&fileSize=999&fileLimit=x&filePath=cust").body();
        assertTrue(upload.contains("fileSize=\"30\" fileLimit=\"30\" filePath=\"cust\"") && upload.contains("fileTypes=\"*.*\" fileTypesDesc=\"All Files\""));
        assertTrue(client.get("/desktop?service=page/UploadPage&listener=initialUpload&fileSize=5").body().contains("fileSize=\"5\""));
    }

    @Test
    public void dynamicModelBuildsItsTemplate() throws Exception
    {
        Client client = new Client();
        client.login("admin");
        String html = client.get("/desktop?service=page/TemplateList").body();
        assertTrue(html.contains("<div class=\"text\">客户查询</div>"));
        assertTrue(html.contains("<input type=\"text\" name=\"cond_CUST_NAME\" id=\"cond_CUST_NAME\""));
        assertTrue(html.contains("<button onclick=\"queryCust()\" type=\"button\" >"));
        assertTrue(html.contains("<table selected=\"-1\" name=\"custTable\" id=\"custTable\">"));
        // \s* between the tags lets the row check ignore the whitespace the template emits around
        // cell contents.
        assertTrue(html.matches("(?s).*<tbody><tr>\\s*<td\\s*>\\s*&#24352;&#19977;\\s*</td>\\s*<td\\s*>\\s*1980-05-01.*"));
        String header = "com/valvalio/base/view/jwcs/dynamic/basehtml/BaseHeader.html";
        assertTrue(ECLTemplate.getTemplate(header).startsWith("<div class=\"header\">"));
        // assertSame passes only if both calls return the same object, so the template text is
        // kept after the first load and not read again.
        assertSame(ECLTemplate.getTemplate(header), ECLTemplate.getTemplate(header));
    }
}
