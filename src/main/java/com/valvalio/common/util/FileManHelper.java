package com.valvalio.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File stream helpers.
 */
public class FileManHelper
{
    /** The file name's extension, upper case ("a.jpg" gives "JPG"). */
    public static String getFileType(String fileName)
    {
        // A name with no dot gives the whole name upper-cased ("readme" gives "README"); a
        // trailing dot gives "".
        return fileName.substring(fileName.lastIndexOf('.') + 1).toUpperCase();
    }

    /** Copies the input to the output and closes both. */
    public static void writeInputToOutput(InputStream in, OutputStream out) throws IOException
    {
        try
        {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0;)
                out.write(buffer, 0, n);
        }
        finally
        {
            // Both streams are closed even when the copy throws, so the caller must not use them
            // afterwards.
            in.close();
            out.close();
        }
    }
}
