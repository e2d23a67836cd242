/*
 * Base for page-flow definitions: a subclass supplies getFlowData and a create factory, and this
 * class stores the result and answers lookups of steps, cases and their attributes. Attribute
 * reads go through getAttribute, which checks for empty values, allowed option values and that a
 * nextstep names a known step. verifyAttributes enforces each tag's mandatory attributes while a
 * subclass builds the maps. The static option and mandatory-attribute tables are filled when the
 * class loads.
 */
package com.valvalio.web.view.component.pageflow;

import com.valvalio.common.BaseException;
import com.valvalio.common.data.IData;
import com.valvalio.common.data.IDataset;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.data.impl.DatasetList;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public abstract class FlowConfig {

    protected static final String FLOW_ATTR_NAME = "name";
    protected static final String FLOW_ATTR_DESC = "desc";
    protected static final String FLOW_ATTR_PAGE = "page";
    protected static final String FLOW_ATTR_NEXTSTEP = "nextstep";
    protected static final String FLOW_ATTR_NEXTBUTTON = "nextbutton";
    protected static final String FLOW_ATTR_BACKBUTTON = "backbutton";
    protected static final String FLOW_ATTR_MONITOR = "monitor";
    protected static final String FLOW_ATTR_TRANSDATA = "transdata";
    protected static final String FLOW_ATTR_EXPRESSION = "expression";
    protected static final String FLOW_ATTR_VALUE = "value";
    protected static final String FLOW_ATTR_SUBMITDATA = "submitdata";
    protected static final String FLOW_ATTR_DEFAULT = "default";
    // 子流程的功能，subflow的值：tab表示子流程的步骤嵌入到主流程中，成为主流程节点；page表示子流程作为一个步骤
    protected static final String FLOW_ATTR_LISTENER = "listener";
    protected static final String FLOW_ATTR_SUBFLOW = "subflow";
    protected static final String FLOW_VALUE_SUBFLOW_TAB = "tab";
    protected static final String FLOW_VALUE_SUBFLOW_PAGE = "page";

    /**
     * Maps an attribute name to its list of allowed values, checked by getAttribute; attributes
     * not listed here accept any non-empty value.
     */
    protected static IData paramOptions = new DataMap();
    /**
     * Maps a tag name to the attributes that must be present, checked by verifyAttributes; tags
     * not listed are not checked.
     */
    protected static IData requisiteAttrs = new DataMap();

    static {
        // Runs before any instance exists, so the tables are ready for the first verifyAttributes
        // call.
        initial();
    }

    /**
     * flow is the whole parsed map, and steps is its steps entry, mapping step name to step map.
     */
    protected String flowFile;
    protected IData flow;
    protected IData steps;
    protected boolean debug = false;

    public FlowConfig() {

    }

    /**
     * getFlowData is called while this constructor runs, so a subclass override executes before
     * the subclass constructor body.
     */
    public FlowConfig(String flowFile, boolean debug) throws Exception {
        super();
        this.flowFile = flowFile;
        this.debug = debug;
        flow = getFlowData();
        steps = (IData) flow.get("steps");
        if (steps == null) {
            throw new BaseException("step config not exist!");
        }
    }

    public abstract FlowConfig create(String page) throws Exception;

    protected static void initial() {
        // ----系统参数选择-----------
        paramOptions.put("logmode", Arrays.asList("1", "2", "3"));
        paramOptions.put("execmode", Arrays.asList("1", "2"));

        // ----XML节点属性列表-----------
        requisiteAttrs.put("flow", Arrays.asList("name", "desc"));
        requisiteAttrs.put("step", Arrays.asList("name", "desc"));
        requisiteAttrs.put("switch", Arrays.asList("name", "desc", "expression", "default"));
        requisiteAttrs.put("case", Arrays.asList("value", "desc", "nextstep"));
    }

    /**
     * defval is used only when the attribute is absent, and an empty string throws. A logmode
     * outside 1, 2, 3 or an execmode outside 1, 2 throws. A nextstep must name a defined step, so
     * a nextstep of end passes only when a step named end exists.
     */
    protected String getAttribute(IData data, String attrname, String defval) throws Exception {
        String attrvalue = data.getString(attrname, defval);

        if (attrvalue == null) {
            return null;
        }
        if ("".equals(attrvalue)) {
            throw new BaseException("attribute " + attrname + " value not exist!");
        }
        List paramOption = (List) paramOptions.get(attrname);
        if (paramOption != null && !paramOption.contains(attrvalue)) {
            throw new BaseException("attribute value must be " + paramOption + " between!");
        }
        if (("nextstep".equals(attrname)) && (getStep(attrvalue) == null)) {
            throw new BaseException("step  " + attrvalue + " not exist!");
        }
        return attrvalue;
    }

    protected void verifyAttributes(IData data, String tagname) throws Exception {
        List requisiteAttr = (List) requisiteAttrs.get(tagname);
        // Example: a case map holding value and nextstep but no desc fails, since value, desc and
        // nextstep are all required.
        if (requisiteAttr != null && !Arrays.asList(data.getNames()).containsAll(requisiteAttr)) {
            throw new BaseException(tagname + " attributes must contains " + requisiteAttr + ", existing data is " + data);
        }
    }

    public abstract IData getFlowData() throws Exception;

    public IData getFlow() throws Exception {
        return flow;
    }

    public String getFlowAttribute(String attrname) throws Exception {
        return getFlowAttribute(attrname, null);
    }

    public String getFlowAttribute(String attrname, String defval) throws Exception {
        return getAttribute(flow, attrname, defval);
    }

    public IData getSteps() throws Exception {
        return steps;
    }

    /**
     * steps is null on an instance built without a file, so lookups need a loaded flow.
     */
    public IData getStep(String stepname) throws Exception {
        return (IData) steps.get(stepname);
    }

    // 获得Step的属性
    public String getStepAttribute(String stepname, String attrname) throws Exception {
        return getStepAttribute(stepname, attrname, null);
    }

    /**
     * An unknown step gives null even when defval is given.
     */
    public String getStepAttribute(String stepname, String attrname, String defval) throws Exception {
        IData step = getStep(stepname);
        if (step == null) {
            return null;
        }
        return getAttribute(step, attrname, defval);
    }

    // 获得step下的cases
    public IData getCases(String stepname) throws Exception {
        IData step = getStep(stepname);
        // A missing step gives null; a step with no cases throws BaseException.
        if (step == null) {
            return null;
        }
        IData cases = (IData) step.get("cases");
        if (cases == null) {
            throw new BaseException(stepname + " case config not exist!");
        }
        return cases;
    }

    // 获得case
    public IData getCase(String stepname, String caseval) throws Exception {
        IData cases = getCases(stepname);
        if (cases == null) {
            return null;
        }
        return (IData) cases.get(caseval);
    }

    // 获得case的属性
    public String getCaseAttribute(String stepname, String caseval, String attrname) throws Exception {
        return getCaseAttribute(stepname, caseval, attrname, null);
    }

    /**
     * Null is returned when the step is unknown or no case has that value; a step without cases
     * throws from getCases instead.
     */
    public String getCaseAttribute(String stepname, String caseval, String attrname, String defval) throws Exception {
        IData cas = getCase(stepname, caseval);
        if (cas == null) {
            return null;
        }
        return getAttribute(cas, attrname, defval);
    }

    // 获得Step集合
    public IDataset getStepSet() throws Exception {
        return getStepSet("");
    }

    // 获得Step集合，按标签名过滤
    public IDataset getStepSet(String filttag) throws Exception {
        IDataset steps = new DatasetList();
        IData step = null;
        for (Iterator it = getSteps().keySet().iterator(); it.hasNext();) {
            String stepName = (String) it.next();
            step = getStep(stepName);
            // A null or empty filttag keeps every step; otherwise only steps whose tagname equals
            // it, such as step or switch, are kept.
            if ("".equals(filttag) || filttag == null) {
                steps.add(step);
            } else if (step.getString("tagname").equals(filttag)) {
                steps.add(step);
            }
        }
        return steps;
    }

    public static void main(String[] args) throws Exception {
    }

}
