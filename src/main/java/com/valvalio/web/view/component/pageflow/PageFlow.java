/*
 * Renders the client script that builds a page-flow widget for the current page from the steps of
 * that page's flow file; the flow property only names the browser global that holds the widget.
 */
package com.valvalio.web.view.component.pageflow;

import com.valvalio.common.util.Utility;
import com.valvalio.web.BaseComponent;

import net.sf.json.JSONArray;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

public abstract class PageFlow extends BaseComponent {

    public abstract String getFlow();

    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        getPage().addResAfterBodyBegin("component/pageflow/pageflow.js", true, false);
        String page = getPage().getPageName();

        // Dots are removed to form a script identifier, so a flow named main.flow becomes
        // window.mainflow.
        String flow = getFlow().replaceAll("\\.", "");
        try {
            // The flow file is chosen by the page name, not by the flow property; with
            // DefaultFlowConfig the name is mapped under the pageflow directory.
            FlowConfig config = FlowCreatorFactory.create(page);
            StringBuilder script = new StringBuilder();
            script.append("(function(){\n");
            // Any widget left under the same name is cleaned up first, so rendering again replaces
            // it rather than keeping two.
            script.append("if(window." + flow + "!=null){" + "window." + flow + ".cleanup();" + "window." + flow + "=null;" + "}");
            script.append("window." + flow + "=" + "new $.pageflow(\"" + flow + "\"," + JSONArray.fromObject(config.getStepSet()).toString() + ",0);\n");
            script.append("window.getFlow=function(){return window." + flow + ";};\n");
            script.append("$(window).bind('load',function(){window." + flow + ".setAutoHeight()" + ";});\n");
            script.append("$(window).bind('resize',function(){window." + flow + ".setAutoHeight()" + ";});\n");
            script.append("$('#flowimg').bind('click',function(){window." + flow + ".showImage();});\n");
            script.append("window." + flow + ".initFlow();\n");
            script.append("})();\n");
            // 关闭将所有iframe重置大小的功能
            script.append("window['Wade_isStopResizeHeight']=true;");
            addScriptContent(writer, script.toString());
        } catch (Exception e) {
            // On failure only the exception message is passed to Utility.error, and no script is
            // written.
            Utility.error(e.getMessage());
        }
    }
}
