/*
 * Renders the IR guide variant: steps from the steps binding become a JSON array of objects that
 * is written straight into the script as a literal, e.g. window.IRGuide_g1=new $.irguide('g1',
 * [...]). Unlike Guide, the steps get no class or anchor handling and are not stored on stepArray;
 * only the id is set. irguide.js and the script are emitted inline on Ajax requests, otherwise
 * queued on the page with the call inside a jQuery ready handler keyed id + "_init".
 */
package com.valvalio.web.view.component.guide;

import com.valvalio.common.data.IDataBus;
import com.valvalio.common.data.IDataset;
import com.valvalio.common.util.Utility;
import com.valvalio.web.BaseTempComponent;

import java.util.Iterator;
import java.util.List;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import com.valvalio.web.view.page.AbstractPage;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

public abstract class IRGuide extends BaseTempComponent {
	
	private static final String SCRIPT_PATH = "component/guide/irguide.js";
	
	public abstract String getGuideId();
	
	public abstract String getName();
	
	public abstract String getDefault();
	
	public abstract Object getSteps();
	
	public abstract void setGuideId(String guideId);
	
	public abstract JSONObject getStep();
	
	public abstract JSONArray getStepArray();
	
	public abstract void setStep(JSONObject jo);
	
	public abstract void setStepArray(JSONArray ja);
	
	
	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
		if (cycle.isRewinding())
			return;
		String name = getName();
		JSONArray steps = getGuideSteps(getSteps());
		String id = getBindingString("id");
		id = Tapestry.isBlank(id) ? name : id;
		if (Tapestry.isBlank(id)) {
			Utility.error("The Component Guide must have id or name.");
			return;
		}
		setGuideId(id);
		AbstractPage page = getPage();
		StringBuilder sb = new StringBuilder();
		// The JSONArray's string form supplies the literal, so an empty or unsupported steps value
		// becomes [].
		String script = "window.IRGuide_" + id + "=new $.irguide('" + id + "', " + steps + ");";
		sb.append(script);
		if(isAjaxServiceRequest(cycle)){
			includeScript(writer, SCRIPT_PATH, true, false);
			addScriptContent(writer, sb.toString());
		} else {
			page.addResAfterBodyBegin(SCRIPT_PATH, true, false);
			sb = new StringBuilder();
			sb.append("$(function(){\r\n");
			sb.append(script);
			sb.append("\r\n});");
			page.addScriptBeforeBodyEnd(id + "_init", sb.toString());
		}
		super.renderComponent(writer, cycle);
	}
	
	/**
	 * Same conversion as in Guide: an IDataBus holding a JSON array, a List or an IDataset is
	 * iterated and each item passed through JSONObject.fromObject; anything else yields an empty
	 * array.
	 */
	private JSONArray getGuideSteps(Object steps) {
		JSONArray result = new JSONArray();
		Iterator<?> dataIter = null;
		if (steps instanceof IDataBus) {
			JSON data = ((IDataBus) steps).getData();
			if (data.isArray())
				dataIter = ((JSONArray) data).iterator();
		}
		else if (steps instanceof List<?>) {
			dataIter = ((List<?>) steps).iterator();
		}
		else if (steps instanceof IDataset) {
			dataIter = ((IDataset) steps).iterator();
		}
		if (dataIter != null) {
			while (dataIter.hasNext()) {
				Object obj = dataIter.next();
				result.add(JSONObject.fromObject(obj));
			}
		}
		return result;
	}
	
	private String getBindingString(String property) {
		String value = null;

		IBinding binding = getBinding(property);

		if (binding != null && binding.getString() != null)
			value = binding.getString();
		return value;
	}

}
