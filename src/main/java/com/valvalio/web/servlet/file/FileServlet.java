/*
 * Serves file operations chosen by the "action" request parameter: upload, download, delete, show,
 * query, ranged byte download, and download from the web root. init copies the servlet init
 * parameters, gets one IFileAction from FileUtil, and only then builds the upload item factory,
 * because the factory is sized from that action. Every request thread shares the action and the
 * factory. service checks filePath, resolves the file name, sets the visit on the action and then
 * calls one handler. Upload, delete and query results are written back as plain text through
 * print, and handler exceptions are printed the same way.
 */
package com.valvalio.web.servlet.file;

import com.valvalio.common.BaseException;
import com.valvalio.common.config.CodeCfg;
import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.data.IData;
import com.valvalio.common.data.IDataBus;
import com.valvalio.common.data.impl.DataBus;
import com.valvalio.common.data.impl.DataContext;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.file.FileMan;
import com.valvalio.common.file.FileUtil;
import com.valvalio.common.util.FileManHelper;
import com.valvalio.common.util.IFileAction;
import com.valvalio.common.util.Utility;
import com.valvalio.web.view.VisitManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class FileServlet extends HttpServlet {
    private final static transient Logger log = Logger.getLogger(FileServlet.class);
    private static final long serialVersionUID = 1L;
    private static final String FILE_ACTION_UPLOAD = "upload";
    private static final String FILE_ACTION_DOWNLOAD = "download";
    private static final String FILE_ACTION_DELETE = "delete";
    private static final String FILE_ACTION_SHOW = "show";
    private static final String FILE_ACTION_QUERY = "query";
    private static final String FILE_ACTION_DOWNLOAD_BINARY = "downloadbytes"; // 分片下载
    private static final String FILE_ACTION_DOWNLOAD_WEB = "downloadweb"; // 本地从web根目录下载
    /**
     * Filled in init with every servlet init parameter, keyed by name; download receives it as its
     * config argument.
     */
    protected IData initConfig = new DataMap();
    /**
     * Assigned once in init and shared by all request threads, so any per-request state set on it,
     * such as the visit, can be overwritten by a concurrent request.
     */
    protected IFileAction action = null; // 主要的实现类
    /**
     * Built in init and reused by every upload; getFileIterator wraps it in a new
     * ServletFileUpload for each request.
     */
    protected FileItemFactory factory = null;

    @Override
    public void init(ServletConfig config) throws ServletException {
        // The superclass stores the config here, so this call comes before anything that reads
        // servlet configuration.
        super.init(config);
        initConfig(config); // 得到初始化参数设置
        initFileAction(initConfig); // 初始化fileman
        // Must follow initFileAction, because the factory reads the threshold size and temp
        // repository from the action; run earlier, action would still be null.
        initFileItemFactory(action);
    }

    /**
     * 文件上传功能： /file?action=upload 文件下载功能： /file?action=download&fileId=${fileId} 文件删除功能：
     * /file?action=delete&fileId=${fileId} FtpSite 为指定上传到那个位置
     */
    public void service(ServletRequest req, ServletResponse res) throws ServletException, IOException {
        HttpServletRequest hreq = (HttpServletRequest) req;
        HttpServletResponse hres = (HttpServletResponse) res;
        // Absent parameters come back as null, and each handler receives them unchanged.
        String actionName = req.getParameter("action");
        String fileId = req.getParameter("fileId");
        String ftpSite = req.getParameter("ftpSite");
        String filePath = req.getParameter("filePath");
        if (StringUtils.isNotBlank(filePath)) { // 判断是否访问根目录以上目录
            // Rejects a filePath that starts with a slash or backslash, or that contains a dot
            // followed by a slash or backslash. For example, "upload/../x" contains "./" and is
            // refused.
            if (filePath.startsWith("/") || filePath.startsWith("\\/") || filePath.startsWith("\\")
                || filePath.startsWith("\\\\") || filePath.indexOf("./") >= 0 || filePath.indexOf(".\\/") >= 0
                || filePath.indexOf(".\\") >= 0 || filePath.indexOf(".\\\\") >= 0) {
                // This throw comes before the try block below, so it reaches the container instead
                // of being printed as a text reply.
                throw new BaseException("Param filePath includes illegal characters");
            }
        }
        // A non-blank realName from the request wins; only when it is blank is the name looked up
        // through the action.
        String fileName = req.getParameter("realName"); // from jsp, when
                                                        // download for encode,
                                                        // get first
        if (StringUtils.isBlank(fileName)) {
            // filename not in parameters, query self from db;
            try {
                // Any failure of this lookup is only logged and leaves fileName empty, so the
                // requested action still runs.
                IData fileData = action.query(fileId);
                if (fileData != null && !fileData.isEmpty()) {
                    fileName = fileData.getString("fileName");
                }
            } catch (Exception e) {
                fileName = "";
                Utility.error("Query File Data Error!");
            }
        }
        // Upload sets the visit again under a lock on the action, because another request can
        // replace this value before the upload call runs.
        action.setVisit(VisitManager.getVisit());
        try {
            // An action value that matches no branch, including a missing one, writes nothing to
            // the response.
            if (FILE_ACTION_UPLOAD.equals(actionName)) {// only upload use post
                if (!ServletFileUpload.isMultipartContent(hreq)) {
                    // A non-multipart upload request ends here with an empty response.
                    return;
                }
                if (StringUtils.isNotBlank(filePath)) {
                    // Paths under upload/export, upload/import, upload/image or upload/temp are
                    // used as given; any other path is combined under upload/attach. For example,
                    // "docs" becomes buildFilePath("upload/attach", "docs").
                    if (filePath.startsWith("upload/export") || filePath.startsWith("upload/import")
                        || filePath.startsWith("upload/image") || filePath.startsWith("upload/temp")) {
                    } else {
                        filePath = Utility.buildFilePath("upload/attach", filePath);
                    }
                } else {
                    filePath = "upload/attach"; // upload, default path
                }
                print(hreq, hres, upload(hreq, filePath, ftpSite).toString());
            } else if (FILE_ACTION_DOWNLOAD.equals(actionName)) {
                download(initConfig, hres, fileId, fileName);
            } else if (FILE_ACTION_DELETE.equals(actionName)) {
                print(hreq, hres, delete(fileId).toString());
            } else if (FILE_ACTION_SHOW.equals(actionName)) { // show or
                // download file
                // by type
                show(hres, fileId, fileName);
            } else if (FILE_ACTION_QUERY.equals(actionName)) { // query file infos
                print(hreq, hres, query(fileId).toString());
            } else if (FILE_ACTION_DOWNLOAD_BINARY.equals(actionName)) { // 分片下载
                downloadBinary(hreq, hres, fileId, fileName);
            } else if (FILE_ACTION_DOWNLOAD_WEB.equals(actionName)) { // 本地web目录下载
                downloadWeb(hreq, hres, filePath);
            }
        } catch (Exception e) {
            // Logs the stack trace of the bottom cause, but sends the message of the outer
            // exception as the reply.
            Utility.getBottomException(e).printStackTrace();
            print(hreq, hres, e.getMessage());
        }
    }

    /**
     * 以文本格式回显查询的数据
     * 
     * @param req
     * @param res
     * @param message
     * @throws IOException
     */
    protected void print(HttpServletRequest req, HttpServletResponse res, String message) throws IOException {
        // The length is counted in encoded bytes of the same charset used for the body, so
        // multi-byte characters are counted correctly. With UTF-8, "文件" gives 6, not 2. A null
        // message gives length 0 and an empty body.
        res.setContentType("text/plain;charset=" + GlobalCfg.getCharset());
        res.setContentLength(message == null ? 0 : message.getBytes(GlobalCfg.getCharset()).length);
        res.setCharacterEncoding(GlobalCfg.getCharset());
        res.setHeader("Connection", "close");

        PrintWriter out = res.getWriter();
        out.print(message == null ? "" : message);
    }

    /**
     * 根据fileId查询文件信息
     * 
     * @param fileIds
     * @return
     * @throws Exception
     */
    protected IDataBus query(String fileIds) throws Exception {
        IDataBus bus = createDataBus();
        // The result code is set to success up front and never changed here; a failure in querys
        // propagates as an exception to service.
        bus.getContext().setAttr("x_resultcode", "0");
        bus.getContext().setAttr("x_resultinfo", "ok");

        // The raw fileIds string is passed on as received. An empty result leaves the data object
        // empty.
        IData fileInfos = action.querys(fileIds);
        if (!fileInfos.isEmpty()) {
            bus.getDataObject().putAll(fileInfos);
        }
        return bus;
    }

    /**
     * upload files trough post
     * 
     * @param req
     * @param filePath
     * @param ftpSite
     * @return data bus holding the file_id
     */
    private IDataBus upload(HttpServletRequest req, String filePath, String ftpSite) throws Exception {
        IDataBus bus = createDataBus();
        boolean failed = false;
        String fileId = null;
        Iterator<FileItem> files = getFileIterator(req);
        // Failure is flagged only when parsing yields no iterator, for example when a file exceeds
        // the size limit. Errors inside the per-file upload propagate as exceptions instead.
        failed = files == null; // a request too large or not parsed fails
        if (files != null) {
            while (files.hasNext()) {
                FileItem file = files.next();
                // Items with a null or empty name, such as plain form fields, are skipped.
                if (file.getName() != null && !"".equals(file.getName())) {
                    fileId = upload(file, filePath, file.getName(), ftpSite);
                    // The same key is overwritten for each file, so with two files only the second
                    // file's id is returned.
                    bus.getDataObject().put("fileId", fileId);
                }
            }
        }

        if (failed) {
            bus.getContext().setAttr("x_resultcode", "-1");
            bus.getContext().setAttr("x_resultinfo", CodeCfg.getProperty("com.valvalio.common.util.FtpUtil"));
        }
        return bus;
    }

    /**
     * Reads the item's stream and hands it, with the target path, name and ftpSite, to the shared
     * action, which returns the new file id.
     */
    protected String upload(FileItem file, String filePath, String fileName, String ftpSite) throws Exception {
        InputStream input = file.getInputStream();
        // the one action is shared by all requests; it records the uploading visit's staff
        synchronized (action) {
            action.setVisit(VisitManager.getVisit());
            return action.upload(input, ftpSite, filePath, fileName);
        }
    }

    /**
     * download files trough get
     * 
     * @param config
     * @param response
     * @param fileId
     * @param real_name
     * @return "ok"
     */
    protected String download(IData config, HttpServletResponse response, String fileId, String real_name)
        throws Exception {
        File file = null;
        try {
            // action.download yields a local File, which is streamed to the response with
            // real_name as the download name.
            file = action.download(fileId);
            FileManHelper.writeInputToOutput(new FileInputStream(file),
                    FileMan.getOutputStreamByDown(response, real_name));
        } catch (Exception e) {
            // Failures are only logged, so service writes no error text and the method still
            // returns "ok".
            Utility.error(Utility.getBottomException(e));
        } finally {
            // 非local模式下删除下载得到的临时文件
            if (GlobalCfg.getProperty("fileman.mode", "local").equals("local") == false && file != null
                && file.exists()) {
                file.delete();
                // A second delete attempt is made when the first leaves the temporary file in
                // place.
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        return "ok";

    }

    /**
     * 让用户分片段段的下载
     * 
     * @param request
     * @param response
     * @param fileId
     * @param real_name
     * @return
     * @throws Exception
     */
    protected String downloadBinary(HttpServletRequest request, HttpServletResponse response, String fileId,
            String real_name) throws Exception {
        // Parses a header such as "bytes=100-199" into start 100 and end 199, which later gives a
        // length of 100. For "bytes=500-", split drops the trailing empty part, so end stays -1.
        // Without the header, the range is 0 to -1.
        String bytesStr = request.getHeader("RANGE");
        long startPos = 0;
        long endPos = -1;
        if (StringUtils.isNotBlank(bytesStr)) {
            String[] bytesArr = bytesStr.split("=");
            if (bytesArr != null && bytesArr.length > 1) {
                String bytesRange = bytesArr[1];
                if (StringUtils.isNotBlank(bytesRange)) {
                    String[] bytesRangeArr = bytesRange.split("-");
                    if (bytesRangeArr != null) {
                        // A non-numeric bound throws here, outside the try, so service prints the
                        // exception message.
                        startPos = Long.valueOf(bytesRangeArr[0]);
                        if (bytesRangeArr.length > 1) {
                            endPos = Long.valueOf(bytesRangeArr[1]);
                        } else {
                            endPos = -1;
                        }
                    }
                }
            }
        }

        OutputStream out = null;
        try {
            // The length is passed as text: end - start + 1 for a closed range, or "-1" when the
            // end is open.
            out = FileMan.getOutputStreamByBytes(response, real_name, (endPos < 0 ? -1 : endPos - startPos + 1) + "");
            action.downloadBinary(out, fileId, startPos, endPos);
        } catch (Exception e) {
            Utility.error(Utility.getBottomException(e));
        } finally {
            // The stream is flushed and closed even when downloadBinary fails; that failure is
            // only logged.
            if (out != null) {
                out.flush();
                out.close();
            }
        }
        return "ok";
    }

    /**
     * 下载服务器上的文件
     * 
     * @param request
     * @param response
     * @param filePath
     * @throws Exception
     */
    protected void downloadWeb(HttpServletRequest request, HttpServletResponse response, String filePath)
            throws Exception {
        // Resolves the classpath root to a file system path and keeps the part before
        // "WEB-INF/classes". For example, "/srv/app/WEB-INF/classes" yields "/srv/app/".
        String path = new File(getClass().getClassLoader().getResource("/").toURI()).getPath();
        // web根目录，即WEB-INF/classes之前的部分
        String web = path.substring(0, path.lastIndexOf("WEB-INF/classes"));

        if (StringUtils.isBlank(filePath)) {
            throw new BaseException("FilePath is blank.");
        }
        // The match is case-insensitive, so "web-inf/x.txt" is refused too.
        if (filePath.toUpperCase().indexOf("WEB-INF") != -1) {
            throw new BaseException("Downloadweb can not access files in directory WEB-INF.");
        }

        // 只允许下载配置好的格式
        String types = GlobalCfg.getProperty("downloadweb.fileType", "xls.xlsx.doc.docx.txt.zip.rar").toLowerCase();
        // The configured list is dot-separated, and blank entries never match.
        String[] typeArray = types.split("\\.");
        // Takes the text after the last dot, lowercased; "report.XLSX" gives "xlsx". A path with
        // no dot is compared as a whole.
        String fileType = filePath.substring(filePath.lastIndexOf(".") + 1).toLowerCase();
        boolean allowType = false;
        for (String type : typeArray) {
            if (StringUtils.isNotBlank(type) && StringUtils.isNotBlank(fileType) && type.equals(fileType)) {
                allowType = true;
                break;
            }
        }
        if (allowType) {
            // The request path is appended directly to the web root computed above.
            File file = new File(web + filePath);
            if (file.exists() && file.isFile()) {
                FileManHelper.writeInputToOutput(new FileInputStream(file),
                        FileMan.getOutputStreamByDown(response, file.getName()));
            } else {
                throw new BaseException("Param filePath(" + filePath + ") not exists");
            }
        } else {
            throw new BaseException("The requested file type(" + fileType + ") is not allowed (only in " + types + ")");
        }

    }

    /**
     * delete files
     * 
     * @param fileIds 可以是多个fileId
     * @return
     * @throws Exception
     */
    protected IDataBus delete(String fileIds) throws Exception {
        // deletes returns the ids it could not remove. For failed ids a and b, info becomes "can't
        // delete files: a b".
        List<String> failedFileIds = action.deletes(fileIds);
        String code = "0";
        String info = "ok";
        StringBuilder errorFiles = new StringBuilder();
        if (failedFileIds.size() > 0) {
            code = "-1";
            errorFiles.append("can't delete files:");
            for (String id : failedFileIds) {
                errorFiles.append(" " + id);
            }
            info = errorFiles.toString();
        }

        IDataBus bus = createDataBus();
        bus.getContext().setAttr("x_resultcode", code);
        bus.getContext().setAttr("x_resultinfo", info);
        // Echoes the whole requested id string, whatever the outcome.
        bus.getDataObject().put("fileId", fileIds);// 返回需要删除的fileId
        return bus;
    }

    /**
     * show image or text according to file's type
     * 
     * @param response
     * @param fileId
     * @param fileType
     */
    protected void show(HttpServletResponse response, String fileId, String fileType) throws Exception {
        // Here fileType holds the file name from service. A name containing a dot is mapped by
        // FileManHelper.getFileType; any other value is used uppercased, so "png" becomes "PNG".
        if (fileType.lastIndexOf(".") > -1) {
            fileType = FileManHelper.getFileType(fileType);
        } else {
            fileType = fileType.toUpperCase();
        }

        // The output stream is obtained before the file is fetched. Unlike download, a failure in
        // action.download propagates to service.
        OutputStream out = FileMan.show(response, fileType);
        File file = action.download(fileId);
        try {
            FileManHelper.writeInputToOutput(new FileInputStream(file), out);
        } finally {
            // 非local模式下删除下载得到的临时文件
            if (!"local".equals(GlobalCfg.getProperty("fileman.mode", "local")) && file != null && file.exists()) {
                file.delete();
            }
        }
    }

    protected IDataBus createDataBus() {
        // Each call returns a new bus with an empty context and an empty JSONObject as its data
        // object.
        return new DataBus(new DataContext(), new JSONObject());
    }

    private Iterator<FileItem> getFileIterator(HttpServletRequest req) {
        ServletFileUpload upload = new ServletFileUpload(factory);
        // The per-file size limit comes from the action, and the header charset governs how
        // uploaded file names are decoded.
        upload.setFileSizeMax(action.getMaxSize());
        upload.setHeaderEncoding(GlobalCfg.getCharset());
        List<FileItem> files = null;
        try {
            files = upload.parseRequest(req);
        } catch (FileUploadException e) {
            // Parse errors, including size-limit violations, are printed and reported to upload as
            // a null iterator.
            Utility.getBottomException(e).printStackTrace();
            return null;
        }
        return files.iterator();
    }

    @SuppressWarnings("rawtypes")
    private void initConfig(ServletConfig config) throws ServletException {
        Enumeration enu = config.getInitParameterNames();
        while (enu.hasMoreElements()) {
            String name = (String) enu.nextElement();
            String value = config.getInitParameter(name);
            initConfig.put(name, value);
        }
    }

    private void initFileAction(IData initConfig) {
        action = FileUtil.getFileAction();
    }

    private void initFileItemFactory(IFileAction action) {
        // Items smaller than the threshold stay in memory; larger ones are written to the action's
        // temp repository.
        this.factory = new DiskFileItemFactory(action.getThresholdSize(), new File(action.getTempRepository()));
        if (log.isInfoEnabled()) {
            log.info("file servlet init factory, threshold size " + action.getThresholdSize() + ", max size "
                + action.getMaxSize() + ", tmp dir " + action.getTempRepository());
        }
    }
}
