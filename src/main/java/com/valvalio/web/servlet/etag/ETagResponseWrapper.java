/*
 * Wraps a response so that its body goes to a stream the caller passes in, through an
 * ETagResponseStream. getOutputStream and getWriter both write into that one stream, the writer
 * being made once and flushing on each string write. Flushing and the content length do not reach
 * the wrapped response.
 */
package com.valvalio.web.servlet.etag;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Keeps the response body in the given stream, so ETagFilter can set its headers before sending
 * it.
 */
public class ETagResponseWrapper extends HttpServletResponseWrapper
{
    private final ServletOutputStream stream;

    /**
     * Made on the first getWriter call and reused afterwards.
     */
    private PrintWriter writer;

    public ETagResponseWrapper(HttpServletResponse response, OutputStream out) throws IOException
    {
        super(response);
        stream = new ETagResponseStream(out);
    }

    public ServletOutputStream getOutputStream()
    {
        return stream;
    }

    /** A writer that passes every write on at once. */
    public PrintWriter getWriter() throws IOException
    {
        if (writer == null)
            writer = new PrintWriter(new OutputStreamWriter(stream, getCharacterEncoding()), true)
            {
                public void write(String s, int off, int len)
                {
                    super.write(s, off, len);
                    flush();
                }
            };
        return writer;
    }

    public void flushBuffer() throws IOException
    {
        // Flushes only the wrapper's stream; the wrapped response's own buffer is left alone.
        stream.flush();
    }

    /**
     * Does nothing, so a length a servlet sets never reaches the wrapped response.
     */
    public void setContentLength(int length)
    {
    }
}
