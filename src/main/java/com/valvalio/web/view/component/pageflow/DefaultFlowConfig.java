/*
 * Reads page-flow definitions from XML files and turns them into nested data maps of flow
 * attributes, steps and cases. create maps a page name to a resource path and keeps one loaded
 * instance per path in a static pool. The constructor parses the file at once through getFlowData.
 * getFlowData reads the root's attributes, builds each step or switch with buildStepData, and then
 * merges sub-flow steps through buildSubFlowData, which may load further flow files via create. An
 * instance made with no arguments only serves as a factory and holds no flow.
 */
package com.valvalio.web.view.component.pageflow;

import com.valvalio.common.BaseException;
import com.valvalio.common.config.CodeCfg;
import com.valvalio.common.data.IData;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.util.Utility;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class DefaultFlowConfig extends FlowConfig {

    private static final transient Logger log = Logger.getLogger(DefaultFlowConfig.class);
    /**
     * Shared by all instances and keyed by resource path; an entry is added only after its file
     * loads without error.
     */
    private static Hashtable<String, FlowConfig> flowPool = new Hashtable<String, FlowConfig>();

    /**
     * Leaves flowFile, flow and steps null, so only create should be called on such an instance.
     */
    public DefaultFlowConfig() {
    }

    /**
     * Parsing happens here, so a missing file, a bad document or a flow without any step or switch
     * fails before create can pool the instance.
     */
    public DefaultFlowConfig(String flowFile, boolean debug) throws Exception {
        super();
        this.flowFile = flowFile;
        this.debug = debug;
        flow = getFlowData();
        steps = (IData) flow.get("steps");
        if (steps == null) {
            throw new BaseException("step config not exist!");
        }
    }

    /**
     * Maps a page name to a resource path, e.g. "a.b" becomes "pageflow/a/b.pf". If loading fails,
     * the error is logged and thrown by Utility.error, and nothing is cached.
     */
    public FlowConfig create(String page) throws Exception {
        String dir = "pageflow." + page;
        String file = dir.replaceAll("\\.", "/") + ".pf";
        // The get and the later put are separate steps; calls made through
        // FlowCreatorFactory.create are serialized by that synchronized method.
        FlowConfig config = flowPool.get(file);
        if (config == null) {
            try {
                config = new DefaultFlowConfig(file, false);
                flowPool.put(file, config);
            } catch (Exception e) {
                e.printStackTrace();
                log.error("can't create pageflow by " + dir);
                Utility.error(e);
            }
        }
        return config;
    }

    /**
     * In debug mode file is a file-system path, otherwise a class-path resource name; the stream
     * is closed whenever it was opened, and parse or lookup failures become a BaseException that
     * carries the file name.
     */
    private Element getRoot(String file) throws Exception {
        InputStream in = null;
        Element root = null;
        Document doc = null;
        try {
            if (debug) {
                in = new FileInputStream(file);
            } else {
                in = FlowConfig.class.getClassLoader().getResourceAsStream(file);
            }
            SAXReader reader = new SAXReader();
            // 不解析外部实体
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            doc = reader.read(in);
            root = doc.getRootElement();
        } catch (DocumentException e) {
            throw new BaseException(file + " document parse error!");
        } catch (FileNotFoundException e) {
            throw new BaseException(file + " not exist!");
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                throw new BaseException(file + " document parse error!");
            }
        }
        return root;
    }

    public IData getFlowData() throws Exception {
        Element flowcf = getRoot(flowFile);
        IData dflow = new DataMap();
        // The root's tag name and every root attribute, with lower-cased names, go into the flow
        // map unfiltered; verifyAttributes then requires name and desc when the root tag is flow.
        dflow.put("tagname", flowcf.getName());
        List flowattrcfs = flowcf.attributes();
        for (int i = 0; i < flowattrcfs.size(); i++) {
            Attribute flowattrcf = (Attribute) flowattrcfs.get(i);
            dflow.put(flowattrcf.getName().toLowerCase(), flowattrcf.getValue());
        }
        verifyAttributes(dflow, (String) dflow.get("tagname"));

        IData dsteps = new DataMap();
        // The // axis matches step and switch elements at any depth below the document root, not
        // only direct children.
        List stepcfs = flowcf.selectNodes("//step|//switch");

        // 避免多个子流程的顺序问题，根据引用顺序处理
        List<Element> subFlowSteps = new ArrayList<Element>();
        for (int i = 0; i < stepcfs.size(); i++) {
            Element stepcf = (Element) stepcfs.get(i);
            String stepname = stepcf.attributeValue("name");
            // Only names already put into dsteps are checked, and sub-flow elements are held back,
            // so a clash with a sub-flow element or with a step merged from a tab sub-flow is not
            // reported here.
            if (dsteps.containsKey(stepname)) {
                throw new BaseException("step " + stepname + " already redundant!");
            }
            Attribute subFlowAttr = stepcf.attribute(FLOW_ATTR_SUBFLOW);
            // A blank subflow attribute counts as absent, so the element is built as a plain step.
            if (subFlowAttr != null && StringUtils.isNotBlank(subFlowAttr.getValue())) {
                subFlowSteps.add(stepcf);
            } else {
                dsteps.put(stepname, buildStepData(stepcf));
            }
        }

        // Sub-flows are merged only after every plain step is in dsteps, because a tab sub-flow
        // redirects the steps that already name it as nextstep; sub-flows are merged in document
        // order, so steps merged from an earlier one can also be redirected by a later one.
        for (Element subFlow : subFlowSteps) {
            buildSubFlowData(dsteps, subFlow);
        }

        // With no step or switch elements, steps and size are left out and the constructor then
        // throws. Example of size: three plain steps plus a tab sub-flow of begin, end and two
        // inner steps give 3 + 2 = 5, since the tab element itself is not stored.
        if (stepcfs.size() > 0) {
            dflow.put("steps", dsteps);
            dflow.put("size", String.valueOf(dsteps.size()));
        }

        return dflow;
    }

    /**
     * A page sub-flow is stored as one ordinary step under its own name, and a tab sub-flow is
     * expanded into its inner steps in place of the element. Any other subflow value adds nothing,
     * so that element drops out of the flow.
     */
    protected void buildSubFlowData(IData dsteps, Element stepcf) throws Exception {
        Attribute subFlowType = stepcf.attribute(FLOW_ATTR_SUBFLOW);
        if (subFlowType != null) {
            String subFlowValue = subFlowType.getValue();
            if (FLOW_VALUE_SUBFLOW_TAB.equals(subFlowValue)) {
                IData subFlow = buildNestedSubFlow(dsteps, stepcf);
                dsteps.putAll(subFlow);
            }
            if (FLOW_VALUE_SUBFLOW_PAGE.equals(subFlowValue)) {
                dsteps.put(stepcf.attributeValue("name"), buildStepData(stepcf));
            }
        }
    }

    /**
     * Needs page, name and nextstep attributes on the element and a step named begin in the
     * sub-flow file. getFlowData is called again on the pooled sub-flow config and builds new
     * maps, so the rewrites below leave the pooled copy unchanged.
     */
    protected IData buildNestedSubFlow(IData dsteps, Element stepcf) throws Exception {
        Attribute pageAttr = stepcf.attribute(FLOW_ATTR_PAGE);
        IData subflowData = create(pageAttr.getValue()).getFlowData();
        IData subFlow = subflowData.getData("steps");
        String subFlowName = stepcf.attribute(FLOW_ATTR_NAME).getValue();
        String subFlowNextStep = stepcf.attribute(FLOW_ATTR_NEXTSTEP).getValue();
        // 修改子流程的引用nextStep
        Set<String> subFlowNames = subFlow.keySet();
        for (String subKey : subFlowNames) {
            IData subStep = subFlow.getData(subKey);
            // Inner steps that ended the sub-flow now lead to the main step after it; for example,
            // with nextstep pay on the tab element, an inner step whose nextstep is end gets pay.
            if ("end".equals(subStep.getString(FLOW_ATTR_NEXTSTEP))) {
                subStep.put(FLOW_ATTR_NEXTSTEP, subFlowNextStep);
            }
        }
        IData subBegin = subFlow.getData("begin");
        String subBeginNextStep = subBegin.getString(FLOW_ATTR_NEXTSTEP);
        // 修改主流程中对子流程引用的nextStep
        Set<String> flowNames = dsteps.keySet();
        // Main-flow steps, and their cases, that pointed to the sub-flow's name now go to begin's
        // nextstep, which skips the begin marker.
        for (String key : flowNames) {
            IData step = dsteps.getData(key);
            String nextStep = step.getString(FLOW_ATTR_NEXTSTEP);
            if (subFlowName.equals(nextStep)) {
                step.put(FLOW_ATTR_NEXTSTEP, subBeginNextStep);
            }
            IData cases = step.getData("cases");
            if (cases == null || cases.isEmpty()) {
                continue;
            }
            Set<String> caseNames = cases.keySet();
            for (String caseKey : caseNames) {
                IData dcase = cases.getData(caseKey);
                if (subFlowName.equals(dcase.getString(FLOW_ATTR_NEXTSTEP))) {
                    dcase.put(FLOW_ATTR_NEXTSTEP, subBeginNextStep);
                }
            }
        }
        // The sub-flow's begin and end are dropped so that putAll does not replace the main flow's
        // own begin and end.
        subFlow.remove("begin");
        subFlow.remove("end");
        return subFlow;
    }

    /**
     * Copies only the listed attributes, with lower-cased names, then requires the tag's mandatory
     * attributes; a switch, for instance, needs name, desc, expression and default.
     */
    protected IData buildStepData(Element stepcf) throws Exception {
        IData dstep = new DataMap();
        dstep.put("tagname", stepcf.getName());
        List stepattrcfs = stepcf.attributes();
        for (int j = 0; j < stepattrcfs.size(); j++) {
            Attribute stepattrcf = (Attribute) stepattrcfs.get(j);
            String name = stepattrcf.getName().toLowerCase();
            String value = stepattrcf.getValue();
            if (!(FLOW_ATTR_NAME.equals(name) ||
                    FLOW_ATTR_DESC.equals(name) ||
                    FLOW_ATTR_PAGE.equals(name) ||
                    FLOW_ATTR_NEXTSTEP.equals(name) ||
                    FLOW_ATTR_NEXTBUTTON.equals(name) ||
                    FLOW_ATTR_BACKBUTTON.equals(name) ||
                    FLOW_ATTR_MONITOR.equals(name) ||
                    FLOW_ATTR_TRANSDATA.equals(name) ||
                    FLOW_ATTR_EXPRESSION.equals(name) ||
                    FLOW_ATTR_VALUE.equals(name) ||
                    FLOW_ATTR_SUBMITDATA.equals(name) ||
                    FLOW_ATTR_DEFAULT.equals(name) ||
                    FLOW_ATTR_LISTENER.equals(name)
                    || FLOW_ATTR_SUBFLOW.equals(name)
            )) {
                continue;
            }

            // A desc of the form i18n:key is replaced by the CodeCfg property for key, or by an
            // empty string when none is set; for example, i18n:flow.title looks up flow.title. An
            // empty result still passes verifyAttributes, but getAttribute later throws on it.
            if (FLOW_ATTR_DESC.equals(name) && value != null && value.startsWith("i18n:")) {
                value = CodeCfg.getProperty(value.substring(5), "");
            }
            dstep.put(name, value);
        }
        verifyAttributes(dstep, (String) dstep.get("tagname"));

        IData dcases = new DataMap();
        List casecfs = stepcf.selectNodes("case");
        for (int j = 0; j < casecfs.size(); j++) {
            IData dcase = new DataMap();
            Element casecf = (Element) casecfs.get(j);
            String casevalue = casecf.attributeValue("value");
            // Cases are keyed by their value attribute, so a duplicate value replaces the earlier
            // case.
            dcase.put("tagname", casecf.getName());
            List caseattrcfs = casecf.attributes();
            for (int k = 0; k < caseattrcfs.size(); k++) {
                Attribute caseattrcf = (Attribute) caseattrcfs.get(k);
                String name = caseattrcf.getName().toLowerCase();
                String value = caseattrcf.getValue();
                // Cases accept the same attribute list as steps except subflow, which is dropped
                // here.
                if (!(FLOW_ATTR_NAME.equals(name) ||
                        FLOW_ATTR_DESC.equals(name) ||
                        FLOW_ATTR_PAGE.equals(name) ||
                        FLOW_ATTR_NEXTSTEP.equals(name) ||
                        FLOW_ATTR_NEXTBUTTON.equals(name) ||
                        FLOW_ATTR_BACKBUTTON.equals(name) ||
                        FLOW_ATTR_MONITOR.equals(name) ||
                        FLOW_ATTR_TRANSDATA.equals(name) ||
                        FLOW_ATTR_EXPRESSION.equals(name) ||
                        FLOW_ATTR_VALUE.equals(name) ||
                        FLOW_ATTR_SUBMITDATA.equals(name) ||
                        FLOW_ATTR_DEFAULT.equals(name) ||
                FLOW_ATTR_LISTENER.equals(name)
                )) {
                    continue;
                }
                if (FLOW_ATTR_DESC.equals(name) && value != null && value.startsWith("i18n:")) {
                    value = CodeCfg.getProperty(value.substring(5), "");
                }
                dcase.put(name, value);
            }
            verifyAttributes(dcase, (String) dcase.get("tagname"));
            dcases.put(casevalue, dcase);
        }
        // The cases key exists only when the element has at least one direct case child; getCases
        // relies on this to report a missing case config.
        if (casecfs.size() > 0) {
            dstep.put("cases", dcases);
        }

        return dstep;
    }

}
