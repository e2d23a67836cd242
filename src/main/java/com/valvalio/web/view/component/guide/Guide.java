/*
 * Renders a step guide: steps from the steps binding become a JSON array of objects, each given a
 * clazz of first, last or active and an anchor starting with '#', and the id and array are stored
 * on the abstract properties for the template. guide.js and a script creating window.Guide_<id>
 * through $.guide are then emitted inline on Ajax requests or queued on the page otherwise, before
 * the superclass renders the body.
 */
package com.valvalio.web.view.component.guide;

import com.valvalio.common.data.IDataBus;
import com.valvalio.common.data.IDataset;
import com.valvalio.common.util.Utility;
import com.valvalio.web.BaseTempComponent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import com.valvalio.web.view.page.AbstractPage;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

public abstract class Guide extends BaseTempComponent {
	
	private static final String SCRIPT_PATH = "component/guide/guide.js";
	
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
		steps = initStepClasses(steps);
		String id = getBindingString("id");
		// A blank id binding falls back to the name; if both are blank Utility.error stops the render
		// with an error.
		id = Tapestry.isBlank(id) ? name : id;
		if (Tapestry.isBlank(id)) {
			Utility.error("The Component Guide must have id or name.");
			return;
		}
		setGuideId(id);
		// Set before super.renderComponent so the template body sees the decorated steps and the
		// id.
		setStepArray(steps);
		AbstractPage page = getPage();
		StringBuilder sb = new StringBuilder();
		String script = "window.Guide_" + id + "=new $.guide('" + id + "');";
		sb.append(script);
		if(isAjaxServiceRequest(cycle)){
			includeScript(writer, SCRIPT_PATH, true, false);
			addScriptContent(writer, sb.toString());
		} else {
			// On a full page the call is wrapped in a jQuery ready handler queued under id +
			// "_init", e.g. id "g1" gives "g1_init".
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
	 * Decorates the steps in place and returns the same array. With default "B" and step texts A,
	 * B, C the classes become "first", "active", "last"; a single step alone gets "first last". An
	 * anchor "top" becomes "#top", while an empty anchor is left as is.
	 */
	private JSONArray initStepClasses(JSONArray steps) {
		String activeName = getDefault();
		JSONObject step;
		List<String> clazzs = new ArrayList<String>();
		for (int i = 0; i < steps.size(); i++) {
			clazzs.clear();
			step = (JSONObject) steps.get(i);
			if (i == 0)
				clazzs.add("first");
			if (i == steps.size() - 1)
				clazzs.add("last");
			if (activeName != null && activeName.equals(step.get("text")))
				clazzs.add("active");
			String anchor = step.getString("anchor");
			if (!StringUtils.isEmpty(anchor) && !anchor.startsWith("#"))
				step.put("anchor", "#" + anchor);
			step.put("clazz", StringUtils.join(clazzs.toArray(), " "));
		}
		return steps;
	}
	
	/**
	 * Accepts an IDataBus holding a JSON array, a List or an IDataset; null, other types or a bus
	 * holding a JSON object give an empty array.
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
