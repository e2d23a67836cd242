/*
 * Prints the CodeCfg text for getCode() raw, with getParams() when given, passing the code itself
 * as the default value.
 */
package com.valvalio.web.view.component.base;

import com.valvalio.common.config.CodeCfg;
import com.valvalio.web.BaseComponent;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

public  abstract class Label extends BaseComponent{
	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
		if (cycle.isRewinding())
        {
            return;
        }

		String[] params=this.getParams();
       
        String code = this.getCode();
        
        // Only a null array takes the plain lookup; an empty array still takes the parameterised
        // one.
        if(params==null){
        	writer.printRaw(CodeCfg.getProperty(code, code));
        	return;
        }
        writer.printRaw(CodeCfg.getProperty(code, params, code));
	}
	
	public abstract String getCode();

	public abstract String[] getParams();


}
