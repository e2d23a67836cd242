/*
 * Holds string codes for flow and step modes, states and results, and evaluates flow expressions
 * against request parameters with OGNL.
 */
package com.valvalio.web.view.component.pageflow;

import com.valvalio.common.BaseFactory;
import com.valvalio.common.data.IData;

import ognl.Ognl;

import org.apache.log4j.Logger;

public class FlowHelper extends BaseFactory {

    private static final Logger log = Logger.getLogger(FlowHelper.class);
    // ---------流程执行模式-------
    public static final String FLOW_MODE_EXECUTE = "1";// 当时执行

    /**
     * Together with FLOW_MODE_EXECUTE, these codes match the execmode values 1 and 2 that
     * FlowConfig allows.
     */
    public static final String FLOW_MODE_DELAY = "2";// 延时执行

    // ---------流程状态-------
    // 1:创建
    public static final String FLOW_STATUS_CREATE = "1";
    // 2:执行
    public static final String FLOW_STATUS_EXECUTE = "2";
    // 3:结束
    public static final String FLOW_STATUS_COMPLETE = "3";

    // ---------流程执行结果-------
    // 0:失败
    public static final String FLOW_RESULT_FAIL = "0";
    // 1:成功
    public static final String FLOW_RESULT_SUCC = "1";

    public static final String FLOW_NEED_NOTNOTIFY = "0";
    public static final String FLOW_NEED_NOTIFY = "1";

    // ---------步骤状态-------
    // 1:执行
    public static final String STEP_STATUS_EXECUTE = "1";
    // 2:结束
    public static final String STEP_STATUS_COMPLETE = "2";

    // ---------步骤执行结果-------
    // 0:失败
    public static final String STEP_RESULT_FAIL = "0";
    // 1:成功
    public static final String STEP_RESULT_SUCC = "1";

    /**
     * These log mode codes match the logmode values 1, 2 and 3 that FlowConfig allows.
     */
    public static final String FLOW_LOG_MODE_NO = "1";
    public static final String FLOW_LOG_MODE_FLOW = "2";
    public static final String FLOW_LOG_MODE_ALL = "3";

    /**
     * 取表达式的值，目前只处理 param. 开头的表达式（如 param.USER_ID），其它表达式记录错误并返回null
     */
    public static String getExpressionValue(IData param, String expression) throws Exception {
        // The prefix is stripped and the rest is evaluated with param as the OGNL root; for
        // example, param.USER_ID evaluates USER_ID against param, and a non-null result is
        // returned through toString. The expression must not be null, and any other form only logs
        // and yields null.
        if (expression.startsWith("param.")) {
            Object result = Ognl.getValue(expression.substring("param.".length()), param);
            return result == null ? null : result.toString();
        }
        log.error("expression " + expression + " not support, support expression contains {" + "param.USER_ID; pageData.getParameter('USER_ID'); com.TestBean@test, code example:"
                + " public String test(PageData pd, IData parma) throws Exception" + "}");
        return null;
    }

}
