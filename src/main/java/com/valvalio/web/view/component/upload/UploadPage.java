/*
 * Reads the upload control's settings from request parameters, replaces missing or out-of-range
 * values with defaults, and hands them to the page as one data map through setInfo. The framework
 * default for each parameter is an empty string, except fileDelete, which defaults to "true".
 */
package com.valvalio.web.view.component.upload;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.data.IData;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.web.BaseContext;
import com.valvalio.web.BasePage;

import org.apache.tapestry.IRequestCycle;

public abstract class UploadPage extends BasePage
{
    /**
     * Receives the map built by initialUpload, with one string entry per upload parameter.
     */
    public abstract void setInfo(IData info);

    public void initialUpload(IRequestCycle cycle) throws Exception
    {
        BaseContext context = this.getContext();
        String uploadField = context.getParameter("uploadField",""); // 上传控件ID
        String ftpSite = context.getParameter("ftpSite","");  // 外部FTP上传服务信息
        String fileData = context.getParameter("fileData","");  // 上传文件信息
        String filePath = context.getParameter("filePath",""); // 上传文件保存路径
        String fileSize = context.getParameter("fileSize",""); // 上传文件大小上限
        String fileLimit = context.getParameter("fileLimit",""); // 最大允许有多少文件同时上传
        String fileDelete = context.getParameter("fileDelete","true"); // 上传文件，如果已经存在，是否需要删去原来的, 默认删除
        String fileTypes = context.getParameter("fileTypes","");//过滤上传的文件类型
        String fileTypesDesc = context.getParameter("fileTypesDesc","");
        String afterAction = context.getParameter("afterAction","");//上传完成后后续处理的Action

        // Any fileSize that is not a positive integer no larger than the configured maximum
        // becomes that maximum. For example, with a maximum of 10, "0", "50" and "abc" all become
        // "10", while "5" is kept.
        int maxSize = GlobalCfg.getFileMaxSize();
        try {
            int size = Integer.parseInt(fileSize);
            if(size <= 0 || size > maxSize)fileSize = String.valueOf(maxSize);
        }
        catch(Exception e) {
            fileSize = String.valueOf(maxSize);
        }
        // The parse only checks that fileLimit is an integer, and the original text is kept; an
        // empty or non-numeric value becomes "30".
        try{
            Integer.parseInt(fileLimit);
        }catch(Exception e) {
            fileLimit="30";
        }
        // The match is exact and case-sensitive, so "TRUE" or "yes" also becomes "true".
        if(!(fileDelete.equals("true")||fileDelete.equals("false")))fileDelete="true";
        // An empty filter accepts every file type.
        fileTypes="".equals(fileTypes)?"*.*":fileTypes;
        fileTypesDesc="".equals(fileTypesDesc)?"All Files":fileTypesDesc;

        // Keys repeat the parameter names. uploadField, fileData, filePath, ftpSite and
        // afterAction pass through unchecked, as empty strings when absent.
        IData info = new DataMap();
        info.put("uploadField", uploadField);
        info.put("fileData", fileData);
        info.put("filePath", filePath);
        info.put("ftpSite", ftpSite);
        info.put("fileSize", fileSize);
        info.put("fileDelete", fileDelete);
        info.put("fileLimit", fileLimit);
        info.put("fileTypes", fileTypes);
        info.put("fileTypesDesc", fileTypesDesc);
        info.put("afterAction", afterAction);

        setInfo(info);
    }

}
