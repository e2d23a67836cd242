package com.valvalio.common.file;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletResponse;

/**
 * Prepares the response for a file: its headers, then its stream.
 */
public class FileMan
{
    /** For a download saved under its real name. */
    public static OutputStream getOutputStreamByDown(HttpServletResponse res, String realName) throws IOException
    {
        res.setContentType("application/octet-stream");
        // URLEncoder writes spaces as "+", so they are turned into %20 for the browser to show
        // spaces. A null name gives an empty file name.
        res.setHeader("Content-Disposition", "attachment; filename*=UTF-8''" + URLEncoder.encode(realName == null ? "" : realName, "UTF-8").replace("+", "%20"));
        return res.getOutputStream();
    }

    /** For a slice of a download; a length below 0 means to the end of the file. */
    public static OutputStream getOutputStreamByBytes(HttpServletResponse res, String realName, String length) throws IOException
    {
        OutputStream out = getOutputStreamByDown(res, realName);
        // length must be numeric, or this throws NumberFormatException. Content-Length is set only
        // for 0 or more.
        if (Long.parseLong(length) >= 0)
            res.setHeader("Content-Length", length);
        return out;
    }

    /** For a file shown in the page, by its upper-case type (JPG, PNG, TXT ...). */
    public static OutputStream show(HttpServletResponse res, String fileType) throws IOException
    {
        String type = "application/octet-stream";
        // The match is case-sensitive: "jpg" or an unlisted type is served as
        // application/octet-stream.
        if ("JPG".equals(fileType) || "JPEG".equals(fileType))
            type = "image/jpeg";
        else if ("PNG".equals(fileType) || "GIF".equals(fileType) || "BMP".equals(fileType))
            type = "image/" + fileType.toLowerCase();
        else if ("TXT".equals(fileType) || "CSV".equals(fileType))
            type = "text/plain";
        else if ("HTML".equals(fileType) || "HTM".equals(fileType))
            type = "text/html";
        else if ("PDF".equals(fileType))
            type = "application/pdf";
        res.setContentType(type);
        res.setHeader("Content-Disposition", "inline");
        return res.getOutputStream();
    }
}
