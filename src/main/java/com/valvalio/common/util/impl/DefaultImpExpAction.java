/*
 * Runs an import or export on a daemon thread and lets other requests poll it. callService
 * registers a progress row in the static map under fileSerializeId and then starts the thread,
 * which runs export or load. The job thread and the polling requests share that row: writes go
 * through update and reads through getProgressData, which both lock the row. cancelProgress sets
 * status to cancel; load checks this before each row, and the thread sets done only while status
 * is still running.
 */
package com.valvalio.common.util.impl;

import com.valvalio.common.BaseException;
import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.data.IData;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.file.FileUtil;
import com.valvalio.common.util.AbstractImpExpAction;
import com.valvalio.common.util.IFileAction;
import com.valvalio.common.util.Utility;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs imports and exports in the background. type=import reads the rows (lines) of the uploaded
 * file fileId and hands each to importRow; type=export writes the request's other parameters as
 * name,value rows into the file fileName (fileType txt or csv) under filePath (upload/export by
 * default) of the file store, whose id the progress carries.
 */
public class DefaultImpExpAction extends AbstractImpExpAction
{
    /**
     * Static, so a poll handled by any instance finds a job that another instance started.
     */
    private static final Map<String, IData> progresses = new ConcurrentHashMap<String, IData>();

    /**
     * Parameters that steer the job; export leaves them out of the file it writes.
     */
    private static final String[] CONTROL_PARAMS = { "listenerMethod", "fileSerializeId", "type", "fileName", "fileType", "filePath",
            "serviceName" };

    public void callService(final IData param) throws Exception
    {
        final IData progress = new DataMap();
        progress.put("fileSerializeId", param.getString("fileSerializeId"));
        progress.put("type", param.getString("type", "import"));
        progress.put("status", "running");
        progress.put("count", 0);
        // Registered before the thread starts, so a poll made right after this call finds the row.
        // ConcurrentHashMap takes no null key, so a missing fileSerializeId throws here.
        progresses.put(param.getString("fileSerializeId"), progress);
        final IFileAction files = FileUtil.getFileAction();
        // The visit is set on the calling thread before the job starts, so the store works for the
        // caller's visit.
        files.setVisit(visit);
        Thread job = new Thread("impexp-" + param.getString("fileSerializeId"))
        {
            public void run()
            {
                try
                {
                    // Any type other than export, including the import default, runs load.
                    if ("export".equals(progress.get("type")))
                        export(files, param, progress);
                    else
                        load(files, param, progress);
                    // A job stopped by cancelProgress keeps the status cancel instead of getting
                    // done.
                    if ("running".equals(progress.get("status")))
                        update(progress, "status", "done");
                }
                catch (Exception e)
                {
                    // info goes in before status, so a poll that sees error also finds the
                    // message.
                    update(progress, "info", Utility.parseExceptionMessage(e));
                    update(progress, "status", "error");
                }
            }
        };
        // Daemon, so a running job does not keep the JVM from exiting.
        job.setDaemon(true);
        job.start();
    }

    private void load(IFileAction files, IData param, IData progress) throws Exception
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(files.download(param.getString("fileId"))),
                GlobalCfg.getCharset()));
        try
        {
            // The status check follows each readLine, so after a cancel the line just read is
            // dropped and not imported.
            for (String row; (row = reader.readLine()) != null && "running".equals(progress.get("status"));)
            {
                // Blank lines are neither imported nor counted.
                if (row.trim().length() == 0)
                    continue;
                importRow(param, row);
                update(progress, "count", (Integer) progress.get("count") + 1);
            }
        }
        finally
        {
            reader.close();
        }
    }

    /** Takes one row of an import; the rows are counted, and the host's service takes them. */
    protected void importRow(IData param, String row) throws Exception
    {
    }

    /**
     * For export parameters {type:export, a:1, b:2} with csv, the file holds "a,1\r\nb,2\r\n" and
     * count becomes 2; txt puts a tab between name and value.
     */
    private void export(IFileAction files, IData param, IData progress) throws Exception
    {
        String fileType = param.getString("fileType", "csv");
        if (!"csv".equals(fileType) && !"txt".equals(fileType))
            throw new BaseException("unsupported export fileType " + fileType);
        StringBuilder text = new StringBuilder();
        int count = 0;
        for (String name : param.getNames())
        {
            if (Arrays.asList(CONTROL_PARAMS).contains(name))
                continue;
            text.append(name).append("csv".equals(fileType) ? "," : "\t").append(param.getString(name)).append("\r\n");
            count++;
        }
        // fileName report with fileType txt gives report.txt; neither given gives export.csv.
        String fileName = param.getString("fileName", "export") + "." + fileType;
        // filePath q1 stores under upload/export/q1; a blank or missing filePath stores under
        // upload/export.
        update(progress, "fileId", files.upload(new ByteArrayInputStream(text.toString().getBytes(GlobalCfg.getCharset())), null,
                Utility.buildFilePath("upload/export", param.getString("filePath")), fileName));
        // fileId, fileName and count are set only after the upload returns, so a poll sees a
        // fileId only once the file is stored.
        update(progress, "fileName", fileName);
        update(progress, "count", count);
    }

    public String getProgressData(String fileSerializeId) throws Exception
    {
        IData progress = progresses.get(fileSerializeId);
        // An unknown id throws, as does any id after a restart, since the map lives only in
        // memory.
        if (progress == null)
            throw new BaseException("no import or export " + fileSerializeId);
        synchronized (progress)
        {
            // Built under the row's lock, so the text never mixes values from before and after a
            // put by the job thread.
            return progress.toString();
        }
    }

    /** Progress changes while it is read by another request. */
    private static void update(IData progress, String name, Object value)
    {
        // Locks the same row that getProgressData locks.
        synchronized (progress)
        {
            progress.put(name, value);
        }
    }

    /** Stops the job fileSerializeId after the row it is on. */
    public void cancelProgress(IData param) throws Exception
    {
        IData progress = progresses.get(param.getString("fileSerializeId"));
        // Only a running job changes; done, error and unknown ids are left as they are.
        if (progress != null && "running".equals(progress.get("status")))
            update(progress, "status", "cancel");
    }

    public String initTimer(IData param) throws Exception
    {
        IData timer = new DataMap();
        // interval comes from the servlet init-params, 1000 when absent; a non-numeric value
        // throws NumberFormatException.
        timer.put("interval", Integer.parseInt(config.getString("interval", "1000")));
        return timer.toString();
    }
}
