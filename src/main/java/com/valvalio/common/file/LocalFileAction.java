/*
 * Keeps uploaded files under a root folder. Each upload gets a generated id; the content is
 * written to root/filePath/id, and root/id.properties records its name, path, size, time and
 * uploader. query reads that info, and download, downloadBinary and deletes all go through it, so
 * a file is found only when its id is 32 lowercase hex digits and its info file exists. Sizes, the
 * threshold and the temp folder come from GlobalCfg.
 */
package com.valvalio.common.file;

import com.valvalio.common.BaseException;
import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.data.IData;
import com.valvalio.common.data.IVisit;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.util.FileManHelper;
import com.valvalio.common.util.IFileAction;
import com.valvalio.common.util.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Files kept in a folder (fileman.local.path, created when missing): the file under its path and
 * id, and its info beside the ids (id.properties).
 */
public class LocalFileAction implements IFileAction
{
    /**
     * Resolved once per instance, defaulting to a valvalio-files folder under the JVM temp
     * directory.
     */
    private final File root = new File(GlobalCfg.getProperty("fileman.local.path", System.getProperty("java.io.tmpdir") + "/valvalio-files"));

    /**
     * May be null; it is used only to record the uploader's staffId.
     */
    private IVisit visit;

    public LocalFileAction()
    {
        // The result of mkdirs is ignored, and an existing folder is left as it is.
        root.mkdirs();
    }

    public void setVisit(IVisit visit)
    {
        this.visit = visit;
    }

    private File infoFile(String fileId)
    {
        return new File(root, fileId + ".properties");
    }

    /** Null for an id that names no file (ids are 32 hex digits). */
    public IData query(String fileId) throws Exception
    {
        // A null id, an id that is not exactly 32 lowercase hex digits, or an id without an info
        // file gives null, and no file is read.
        if (fileId == null || !fileId.matches("[0-9a-f]{32}") || !infoFile(fileId).isFile())
            return null;
        File info = infoFile(fileId);
        Properties props = new Properties();
        InputStream in = new FileInputStream(info);
        props.load(in);
        in.close();
        IData data = new DataMap();
        // Every value comes back as text, including size and uploadTime.
        for (String name : props.stringPropertyNames())
            data.put(name, props.getProperty(name));
        return data;
    }

    public IData querys(String fileIds) throws Exception
    {
        IData infos = new DataMap();
        // Ids are split on commas and trimmed, and unknown ids are left out. An empty string
        // yields an empty map.
        for (String fileId : fileIds.split(","))
        {
            IData info = query(fileId.trim());
            if (info != null)
                infos.put(fileId.trim(), info);
        }
        return infos;
    }

    public String upload(InputStream in, String ftpSite, String filePath, String fileName) throws Exception
    {
        // download can find the file later only if this id matches query's pattern of 32 lowercase
        // hex digits.
        String fileId = Utility.getUniqeName();
        // filePath is taken relative to root, and null means root itself. The info file is always
        // written directly under root, whatever the path.
        File dir = new File(root, filePath == null ? "" : filePath);
        dir.mkdirs();
        File file = new File(dir, fileId);
        FileManHelper.writeInputToOutput(in, new FileOutputStream(file));
        Properties props = new Properties();
        props.setProperty("fileId", fileId);
        props.setProperty("fileName", fileName);
        props.setProperty("filePath", filePath == null ? "" : filePath);
        // Measured after the content has been written, so it is the stored byte count.
        props.setProperty("size", String.valueOf(file.length()));
        // Milliseconds since the epoch.
        props.setProperty("uploadTime", String.valueOf(System.currentTimeMillis()));
        if (visit != null && visit.get("login_userId") != null)
            props.setProperty("staffId", visit.get("login_userId"));
        OutputStream out = new FileOutputStream(infoFile(fileId));
        props.store(out, null);
        out.close();
        return fileId;
    }

    public File download(String fileId) throws Exception
    {
        IData info = query(fileId);
        if (info == null)
            throw new BaseException("file " + fileId + " not exists");
        // The location is rebuilt from the stored filePath, not from any path the caller passes.
        return new File(new File(root, info.getString("filePath")), fileId);
    }

    public void downloadBinary(OutputStream out, String fileId, long start, long end) throws Exception
    {
        RandomAccessFile file = new RandomAccessFile(download(fileId), "r");
        try
        {
            // end is inclusive, and a negative end or one past the last byte means the last byte.
            // For example, a 100-byte file with start 10 and end -1 gives last 99 and 90 bytes to
            // send.
            long last = end < 0 || end >= file.length() ? file.length() - 1 : end;
            file.seek(start);
            byte[] buffer = new byte[8192];
            // The loop copies at most 8192 bytes per read and stops early if the file ends first.
            for (long left = last - start + 1; left > 0;)
            {
                // The cast is within int range because the count is at most the buffer length.
                int n = file.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0)
                    break;
                out.write(buffer, 0, n);
                left -= n;
            }
        }
        finally
        {
            file.close();
        }
    }

    public List<String> deletes(String fileIds) throws Exception
    {
        List<String> failed = new ArrayList<String>();
        for (String fileId : fileIds.split(","))
        {
            fileId = fileId.trim();
            IData info = query(fileId);
            // Short-circuit order: an unknown id is reported without deleting anything, and if
            // deleting the content fails, the info file is kept and the id is reported.
            if (info == null || !download(fileId).delete() || !infoFile(fileId).delete())
                failed.add(fileId);
        }
        return failed;
    }

    /** The largest upload in bytes (GlobalCfg's file max size is in MB). */
    public long getMaxSize()
    {
        // The L suffix keeps the arithmetic in long; for example, the default 30 MB gives
        // 31457280.
        return GlobalCfg.getFileMaxSize() * 1024L * 1024L;
    }

    public int getThresholdSize()
    {
        // Defaults to 10240; a non-numeric setting throws NumberFormatException.
        return Integer.parseInt(GlobalCfg.getProperty("fileman.threshold", "10240"));
    }

    public String getTempRepository()
    {
        // Defaults to the JVM temp directory.
        return GlobalCfg.getProperty("fileman.temp", System.getProperty("java.io.tmpdir"));
    }
}
