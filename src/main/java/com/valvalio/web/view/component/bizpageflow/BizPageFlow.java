/*
 * Emits no markup of its own. It registers bizpageflow.js with the page and writes an inline
 * script that builds a global client-side flow object from the FlowConfig created for the current
 * page name. The flow binding, stripped of dots, names that global, and any failure is logged so
 * that no script is written.
 */
package com.valvalio.web.view.component.bizpageflow;

import com.valvalio.common.util.Utility;
import com.valvalio.web.BaseComponent;
import com.valvalio.web.view.component.pageflow.FlowConfig;
import com.valvalio.web.view.component.pageflow.FlowCreatorFactory;

import net.sf.json.JSONArray;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

public abstract class BizPageFlow extends BaseComponent {

    public abstract String getFlow();
    
    @Override
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle)
    {
        this.getPage().addResAfterBodyBegin("component/bizpf/bizpageflow.js",
                true, false);
        String page = this.getPage().getPageName();
        // Dots are removed because the name is used after window. as a property name, e.g.
        // order.main becomes ordermain.
        String flow = getFlow().replaceAll("\\.", "");
        try {
            // The config is looked up by page name, not by the flow binding.
            FlowConfig config = FlowCreatorFactory.create(page);
            StringBuilder script = new StringBuilder();
            script.append("(function(){\n");
            // If an object already exists under the same name, cleanup is called on it and it is
            // cleared. The new object then replaces it, built from the step set as a JSON array
            // with 0 as the third argument.
            script.append("if(window."+flow+"!=null){window." + flow+ ".cleanup();window."+flow+"=null;}");
            script.append("window."+ flow+ "=new $.bizpageflow(\""+ flow+"\","+ JSONArray.fromObject(config.getStepSet()).toString()+"," + 0 +");\n");
            script.append("window.getFlow=function(){return window." + flow+ ";};\n");
            script.append("$(window).bind('load',function(){window."
                    + flow
                    +".setAutoHeight()"+";});\n");
            script.append("$(window).bind('resize',function(){window."
                    + flow
                    + ".setAutoHeight()" + ";});\n");
            script.append("$('#flowimg').bind('click',function(){window."
                    + flow+ ".showImage();});\n");
            script.append("window."+flow+".initBindEvent=function(){return initBindEvent()};\n");
            script.append("window." + flow+ ".initFlow();\n");
            script.append("})();\n");
            // This flag is set outside the wrapping function, as a plain global.
            script.append("window['Wade_isStopResizeHeight']=true;");
            addScriptContent(writer, script.toString());
 
        } catch (Exception e) {

            // Only the message is logged, and the page renders without the flow script.
            Utility.error(e.getMessage());
        }
    }

 
}
