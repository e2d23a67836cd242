package com.valvalio.web.view.component.pageflow;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.web.BasePage;

import org.apache.tapestry.IRequestCycle;

/**
 * 流程控制页基类
 */

public abstract class FlowPage extends BasePage {

    /**
     * Answers the step that follows the request's step: its nextstep, or for a switch the nextstep
     * of the case that the switch's expression (param.X, read from the request data) selects, else
     * the switch's default.
     */
    public void nextStep(IRequestCycle cycle) throws Exception {
        FlowConfig config = getConfig();
        String next = config.getStepAttribute(getData().getString("step"), "nextstep");
        IData step = config.getStep(next);
        if (step != null && "switch".equals(step.getString("tagname"))) {
            IData selected = config.getCase(next, FlowHelper.getExpressionValue(getData(), step.getString("expression")));
            next = selected != null ? selected.getString("nextstep") : step.getString("default");
        }
        IData answer = new DataMap();
        answer.put("NEXT_STEP", next);
        answer.put("PAGE", config.getStepAttribute(next, "page"));
        setAjax(answer);
    }
}
