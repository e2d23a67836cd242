package com.valvalio.web.servlet.etag;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletOutputStream;

/**
 * Forwards to an inner stream. Once closed, writes and flushes are silently dropped instead of
 * throwing.
 */
public class ETagResponseStream extends ServletOutputStream
{

    /**
     * Whether or not this stream is closed.
     */
    private boolean closed = false;

    /**
     * Inner stream.
     */
    private OutputStream stream = null;

    /**
     * Construct a servlet output stream writing to the specified stream.
     * 
     * @param outputStream
     *            The inner stream
     */
    public ETagResponseStream(OutputStream outputStream) throws IOException
    {
        stream = outputStream;
    }

    /**
     * Close this output stream; further output is ignored.
     */
    @Override
    public void close() throws IOException
    {
        if (closed)
        {
            return;
        }
        // If the inner close throws, closed stays false, so a later close tries again.
        stream.close();
        closed = true;
    }

    /**
     * Flush the inner stream unless this stream is closed.
     */
    @Override
    public void flush() throws IOException
    {
        if (closed)
        {
            return;
        }
        stream.flush();
    }

    /**
     * Write the specified byte to our output stream.
     * 
     * @param b
     *            The byte to be written
     * 
     * @exception IOException
     *                if an input/output error occurs
     */
    @Override
    public void write(int b) throws IOException
    {
        if (closed)
        {
            return;
        }
        // The cast keeps the low eight bits, as OutputStream.write(int) does anyway.
        this.stream.write((byte) b);
    }

    /**
     * Write <code>len</code> bytes from the specified byte array, starting at the specified offset, to our output
     * stream.
     * 
     * @param b
     *            The byte array containing the bytes to be written
     * @param off
     *            Zero-relative starting offset of the bytes to be written
     * @param len
     *            The number of bytes to be written
     * 
     * @exception IOException
     *                if an input/output error occurs
     */
    @Override
    public void write(byte b[], int off, int len) throws IOException
    {
        if (closed)
        {
            return;
        }
        this.stream.write(b, off, len);
    }

    /**
     * Write the specified byte array to our output stream.
     * 
     * @param b
     *            The byte array to be written
     * 
     * @exception IOException
     *                if an input/output error occurs
     */
    @Override
    public void write(byte b[]) throws IOException
    {
        // Goes through the three-argument write so the closed check applies; a null array throws
        // NullPointerException.
        write(b, 0, b.length);
    }

    /**
     * Has this response stream been closed?
     */
    public boolean closed()
    {
        return (this.closed);
    }

    /**
     * Does nothing.
     */
    public void reset()
    {
    }
}
