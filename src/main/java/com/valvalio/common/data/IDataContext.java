package com.valvalio.common.data;

import java.io.Serializable;
import java.util.Map;

/**
 * The execution context of a service call; its attributes travel with the answer.
 */
public interface IDataContext extends Serializable
{
    void setResultCode(String code);

    void setResultInfo(String info);

    void setErrorInfo(String stackTrace);

    void setAttr(String name, String value);

    /**
     * Returns the attributes themselves. The answer's context object is built from this map.
     */
    Map<String, Object> getAttrs();
}
