package com.valvalio.common.util;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.IVisit;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The file store behind the file servlet: files are kept under a file id, with their info
 * (fileName, filePath, size ...).
 */
public interface IFileAction
{
    /**
     * Called before the other methods, as DefaultImpExpAction does.
     */
    void setVisit(IVisit visit);

    /** The file's info, null when there is no such file. */
    IData query(String fileId) throws Exception;

    /** The infos of comma-separated file ids, by file id. */
    IData querys(String fileIds) throws Exception;

    /** Stores the stream as a new file and returns its id. */
    String upload(InputStream in, String ftpSite, String filePath, String fileName) throws Exception;

    /**
     * The file with this id, as a local File that the caller opens.
     */
    File download(String fileId) throws Exception;

    /** Writes bytes start to end (both included; end -1 is the end of the file). */
    void downloadBinary(OutputStream out, String fileId, long start, long end) throws Exception;

    /** Deletes comma-separated file ids and returns those that could not be deleted. */
    List<String> deletes(String fileIds) throws Exception;

    /**
     * Upload settings read by the file servlet; their units are set by the implementation.
     */
    long getMaxSize();

    int getThresholdSize();

    String getTempRepository();
}
