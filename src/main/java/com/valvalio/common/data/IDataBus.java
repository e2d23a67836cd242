package com.valvalio.common.data;

import com.valvalio.common.BaseException;

import java.io.Serializable;
import java.util.Date;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 描述： 所有服务请求的输入以及输出总线
 * 
 * @see IData
 */
public interface IDataBus extends Serializable
{

    /**
     * 描述： 获取服务执行环境信息，用于跟踪服务执行状态
     */
    IDataContext getContext();

    /**
     * 描述： 获取DataBus承载的JSON数据
     * 
     * @return JSON
     */
    JSON getData();

    /**
     * 描述： 获取请求数据
     * 
     * @return JSONArray
     * @exception BaseException
     */
    JSONArray getDataArray() throws BaseException;

    /**
     * Returns the data as a JSON object; declared to throw BaseException, so callers must handle
     * the case where the data cannot be read as an object.
     */
    JSONObject getDataObject() throws BaseException;

    /**
     * 描述： 获取原始数据
     */
    JSON getRawData();

    /**
     * Array view of the raw data, throwing BaseException like the other typed views.
     */
    JSONArray getRawArray() throws BaseException;

    JSONObject getRawObject() throws BaseException;

    /**
     * @return 不存在即返回默认值
     */
    String getDataString(String name, String defalutValue);

    /**
     * Reads the named value as a Date, with the default given as a string.
     */
    Date getDataDate(String name, String defalutValue);

    String getRawString(String name, String defalutValue);

    String toString();

}
