/*
 * Uploads files through the attach servlet with a multipart body built by hand, then queries,
 * downloads, shows and deletes them by the returned file id. It also checks files served from the
 * web root by path, the login gate, and the impexp servlet. That servlet runs imports and exports
 * in the background, and the tests poll it by serial id until the status is no longer running.
 */
package com.valvalio.web.servlet.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvalio.WebApp;
import com.valvalio.WebApp.Client;
import com.valvalio.WebApp.Response;

import java.nio.charset.StandardCharsets;

import net.sf.json.JSONObject;

import org.junit.Test;

/** The file servlet and the asynchronous imports and exports. */
public class FilesTest
{
    /**
     * Seventeen bytes: the rows a and b, a blank line, then row c starting at byte 12.
     */
    private static final byte[] ROWS = "a,1\r\nb,2\r\n\r\nc,3\r\n".getBytes(StandardCharsets.UTF_8);

    /**
     * Uploads the content and returns the fileId from the answer's data.
     */
    static String upload(Client client, String query, String name, byte[] content) throws Exception
    {
        return JSONObject.fromObject(post(client, query, name, content).body()).getJSONObject("data").getString("fileId");
    }

    /**
     * Builds a multipart/form-data body with a single file part: a head with the boundary and
     * headers, the raw content, then a tail that closes the boundary.
     */
    private static Response post(Client client, String query, String name, byte[] content) throws Exception
    {
        String boundary = "----b0undary";
        // The filename is written as UTF-8, so a non-ASCII name like the one used below arrives
        // intact.
        byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8);
        // The CRLF at the start of the tail ends the content, so the content itself is sent
        // unchanged.
        byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[head.length + content.length + tail.length];
        System.arraycopy(head, 0, body, 0, head.length);
        System.arraycopy(content, 0, body, head.length, content.length);
        System.arraycopy(tail, 0, body, head.length + content.length, tail.length);
        return client.send("POST", "/attach?action=upload" + query, body, "Content-Type", "multipart/form-data; boundary=" + boundary);
    }

    private static JSONObject json(Response r)
    {
        return JSONObject.fromObject(r.body());
    }

    @Test
    public void uploadedFilesAreQueriedDownloadedShownAndDeleted() throws Exception
    {
        Client client = new Client();
        client.login("admin");
        // Without filePath the file is stored under upload/attach; filePath=cust puts it in a
        // subfolder there.
        String id = upload(client, "", "行.csv", ROWS);
        String other = upload(client, "&filePath=cust", "b.png", new byte[] { 1, 2 });
        JSONObject info = json(client.get("/attach?action=query&fileId=" + id)).getJSONObject("data").getJSONObject(id);
        assertEquals("行.csv", info.getString("fileName"));
        assertEquals("upload/attach", info.getString("filePath"));
        // The size is the byte count, 17 here.
        assertEquals(String.valueOf(ROWS.length), info.getString("size"));
        assertEquals("upload/attach/cust", json(client.get("/attach?action=query&fileId=" + other)).getJSONObject("data")
                .getJSONObject(other).getString("filePath"));

        Response download = client.get("/attach?action=download&fileId=" + id);
        assertArrayEquals(ROWS, download.bytes);
        // The download names the file in the UTF-8'' encoded filename* form so the non-ASCII name
        // survives.
        assertEquals("attachment; filename*=UTF-8''%E8%A1%8C.csv", download.header("Content-Disposition"));
        assertEquals("image/png", client.get("/attach?action=show&fileId=" + other).header("Content-Type"));
        // realName decides the type: showing with x.txt gives text/plain, although the stored file
        // is a csv.
        assertEquals("text/plain", client.get("/attach?action=show&fileId=" + id + "&realName=x.txt").header("Content-Type"));
        // Ranges include both ends: bytes 2 to 5 are "1", CR, LF and "b". An open range from 12
        // runs to the end, which is the last row.
        assertEquals("1\r\nb", client.get("/attach?action=downloadbytes&fileId=" + id, "Range", "bytes=2-5").body());
        assertEquals("c,3\r\n", client.get("/attach?action=downloadbytes&fileId=" + id, "Range", "bytes=12-").body());

        // Several ids can be deleted at once when separated by commas; deleting one of them again
        // fails with -1 and names it.
        JSONObject deleted = json(client.get("/attach?action=delete&fileId=" + id + "," + other)).getJSONObject("context");
        assertEquals("0", deleted.getString("x_resultcode"));
        JSONObject again = json(client.get("/attach?action=delete&fileId=" + id)).getJSONObject("context");
        assertEquals("-1", again.getString("x_resultcode"));
        assertEquals("can't delete files: " + id, again.getString("x_resultinfo"));

        // With file.max.size set to 1, a 2 MiB upload fails with -1.
        Client limited = new Client(WebApp.startWith("file.max.size", "1"));
        limited.login("admin");
        JSONObject tooLarge = json(post(limited, "", "big.txt", new byte[2 * 1024 * 1024]));
        assertEquals("-1", tooLarge.getJSONObject("context").getString("x_resultcode"));
        assertEquals("文件上传失败", tooLarge.getJSONObject("context").getString("x_resultinfo"));
    }

    @Test
    public void webFilesAreServedOnlyFromAllowedPlaces() throws Exception
    {
        Client client = new Client();
        client.login("admin");
        // downloadweb returns a file under the web root by its relative path.
        assertEquals("名称,数量\r\n", client.get("/attach?action=downloadweb&filePath=upload/import/template.txt").body());
        // WEB-INF is refused, as are types outside the listed extensions, and a missing file is
        // reported; an absolute path or a ".." step ends in a server error.
        assertEquals("Downloadweb can not access files in directory WEB-INF.", client.get("/attach?action=downloadweb&filePath=WEB-INF/x.txt").body());
        assertEquals("The requested file type(html) is not allowed (only in xls.xlsx.doc.docx.txt.zip.rar)",
                client.get("/attach?action=downloadweb&filePath=base/Home.html").body());
        assertEquals("Param filePath(upload/none.txt) not exists", client.get("/attach?action=downloadweb&filePath=upload/none.txt").body());
        assertEquals(500, client.get("/attach?action=downloadweb&filePath=/etc/passwd").status);
        assertEquals(500, client.get("/attach?action=downloadweb&filePath=upload/../WEB-INF/web.xml").status);
    }

    @Test
    public void filesAndImportsNeedALogin() throws Exception
    {
        Client client = new Client();
        // Anonymous calls to both servlets are redirected.
        assertEquals(302, client.get("/attach?action=query&fileId=x").status);
        assertEquals(302, client.get("/impexp?listenerMethod=initTimer").status);
    }

    /**
     * Polls refreshStatus every 50 ms, up to 100 times (about 5 seconds), and returns the first
     * answer whose status is not running.
     */
    private static JSONObject finished(Client client, String serializeId) throws Exception
    {
        for (int i = 0; i < 100; i++)
        {
            JSONObject progress = json(client.get("/impexp?listenerMethod=refreshStatus&fileSerializeId=" + serializeId));
            if (!"running".equals(progress.getString("status")))
                return progress;
            Thread.sleep(50);
        }
        throw new AssertionError("still running");
    }

    @Test
    public void importsAndExportsRunInTheBackground() throws Exception
    {
        Client client = new Client();
        client.login("admin");
        String fileId = upload(client, "&filePath=upload/import", "rows.csv", ROWS);
        // A fileSerializeId of undefined with a type and a fileId starts a new import and answers
        // its 32-character serial id.
        JSONObject started = json(client.get("/impexp?listenerMethod=refreshStatus&fileSerializeId=undefined&type=import&fileId=" + fileId));
        assertEquals(32, started.getString("fileSerializeId").length());
        JSONObject done = finished(client, started.getString("fileSerializeId"));
        assertEquals("done", done.getString("status"));
        // The blank line in ROWS is not counted, so three rows are imported.
        assertEquals(3, done.getInt("count"));

        // Parameters other than the listener's own, here NAME=li, become the exported row, written
        // as NAME,li into cust.csv under upload/export.
        String export = json(client.get("/impexp?listenerMethod=refreshStatus&type=export&fileName=cust&fileType=csv&NAME=li")).getString(
                "fileSerializeId");
        JSONObject exported = finished(client, export);
        assertEquals("cust.csv", exported.getString("fileName"));
        assertEquals("NAME,li\r\n", client.get("/attach?action=download&fileId=" + exported.getString("fileId")).body());
        assertEquals("upload/export", json(client.get("/attach?action=query&fileId=" + exported.getString("fileId"))).getJSONObject("data")
                .getJSONObject(exported.getString("fileId")).getString("filePath"));
        // An import of an unknown file id still gets a serial id, but it ends with status error.
        assertEquals("error", finished(client, json(client.get("/impexp?listenerMethod=refreshStatus&type=import&fileId=x")).getString(
                "fileSerializeId")).getString("status"));
        // initTimer answers an interval of 1000.
        assertEquals(1000, json(client.get("/impexp?listenerMethod=initTimer")).getInt("interval"));
    }

    @Test
    public void cancelStopsARunningImport() throws Exception
    {
        // SlowImpExpAction is set as the action so the import is still running when cancel
        // arrives.
        Client client = new Client(WebApp.startWith("impexp.action", SlowImpExpAction.class.getName()));
        client.login("admin");
        String fileId = upload(client, "&filePath=upload/import", "rows.csv", ROWS);
        String id = json(client.get("/impexp?listenerMethod=refreshStatus&type=import&fileId=" + fileId)).getString("fileSerializeId");
        assertEquals(200, client.get("/impexp?listenerMethod=cancel&fileSerializeId=" + id).status);
        JSONObject cancelled = finished(client, id);
        assertEquals("cancel", cancelled.getString("status"));
        // The cancelled import stops before it reaches all three rows.
        assertTrue(cancelled.getInt("count") < 3);
    }
}
