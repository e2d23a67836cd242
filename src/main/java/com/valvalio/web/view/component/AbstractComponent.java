/*
 * Base class for the application's Tapestry components. It adds shared helpers on top of the
 * framework's component: logging guarded by level, a per-object instance number that keys render
 * state in AjaxService, and a dotted path of container ids. It also writes script and stylesheet
 * tags, looks up the page's context and listener names, and renders informal parameters. Rendering
 * goes through renderComponent(writer, cycle), which calls the overridable renderComponent hook
 * with a fresh builder and routes any exception to Utility.error.
 */
package com.valvalio.web.view.component;

import com.valvalio.common.config.CodeCfg;
import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.config.SystemCfg;
import com.valvalio.common.data.IVisit;
import com.valvalio.common.util.Utility;
import com.valvalio.web.BaseContext;
import com.valvalio.web.util.BaseUtil;
import com.valvalio.web.view.VisitManager;
import com.valvalio.web.view.component.base.AjaxService;
import com.valvalio.web.view.page.AbstractPage;
import com.valvalio.web.view.page.ProtectedPage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.tapestry.IActionListener;
import org.apache.tapestry.IAsset;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IComponent;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IPage;
import org.apache.tapestry.IRequestCycle;

public abstract class AbstractComponent extends org.apache.tapestry.AbstractComponent
{
	protected static final transient Logger log = Logger
			.getLogger(AbstractComponent.class);

	/**
	 * Config singletons fetched once when the class loads and shared by all subclasses.
	 */
	protected static transient GlobalCfg global = GlobalCfg.getInstance();
	protected static transient SystemCfg system = SystemCfg.getInstance();

	/**
	 * Whether the body should be rendered; it starts as true.
	 */
	private boolean _isRenderContent = true;

	public boolean isRenderContent()
	{
		return _isRenderContent;
	}

	/**
	 * Besides setting the field, records the flag with AjaxService under id + "_" + instance
	 * number, so a component "grid" with instance number 42 is keyed "grid_42".
	 */
	public void setRenderContent(boolean render)
	{
		_isRenderContent = render;
		AjaxService.setComponentRender(getId() + "_" + getInstanceNumber(),
				render);
	}

	public void debug(String message)
	{
		if (log.isDebugEnabled())
		{
			log.debug(message);
		}
	}

	public void info(String message)
	{
		if (log.isInfoEnabled())
		{
			log.info(message);
		}
	}

	public void error(String message)
	{
		if (log.isEnabledFor(Level.ERROR))
		{
			log.error(message);
		}
	}

	/**
	 * True when the current request is served by the Ajax service, matched by service name.
	 */
	public boolean isAjaxServiceRequest(IRequestCycle cycle)
	{
		return AjaxService.SERVICE_NAME.equals(cycle.getService().getName());
	}

	/**
	 * -1 marks a number not yet assigned; getInstanceNumber replaces it on first use.
	 */
	private long _instanceNumber = -1;

	/**
	 * One counter shared by every component in the JVM; getAndIncrement is atomic, so concurrent
	 * first calls still get distinct numbers.
	 */
	private static final AtomicLong INSTANCE_NUMBERS = new AtomicLong(System.currentTimeMillis());

	/**
	 * Counted on from the clock in milliseconds on the first call and kept afterwards, so the
	 * render key stays the same for the life of this object and differs from every other's.
	 */
	public long getInstanceNumber()
	{
		if (_instanceNumber < 0)
			_instanceNumber = INSTANCE_NUMBERS.getAndIncrement();
		return _instanceNumber;
	}

	/**
	 * Walks up through the containers, collecting ids until it reaches the page (not included) or
	 * a null container, then reverses them so the outermost comes first; "grid" inside "panel"
	 * yields "panel.grid".
	 */
	public String getComponentPath()
	{
		ArrayList<String> all = new ArrayList<String>();
		IComponent comp = this;
		while (comp != null && !(comp instanceof IPage))
		{
			all.add(comp.getId());
			comp = comp.getContainer();
		}
		String[] array = new String[all.size()];
		all.toArray(array);
		ArrayUtils.reverse(array);
		return StringUtils.join(array, ".");
	}

	/**
	 * The shorter overloads pass false for whichever of wade_res and outer_res they omit.
	 */
	protected void addResourceFile(IMarkupWriter writer, String path)
	{
		addResourceFile(writer, path, false);
	}

	protected void addResourceFile(IMarkupWriter writer, String path,
			boolean outer_res)
	{
		addResourceFile(writer, path, false, outer_res);
	}

	/**
	 * The tag is chosen by the path's ending: .js or .gzjs gives a script tag and .css or .gzcss a
	 * stylesheet link, while any other ending, or a null or empty path, writes nothing.
	 */
	protected void addResourceFile(IMarkupWriter writer, String path,
			boolean wade_res, boolean outer_res)
	{
		if (path == null || "".equals(path))
			return;
		if (path.endsWith(".js") || path.endsWith(".gzjs"))
		{
			writer.printRaw("\r\n<script src=\""
					+ BaseUtil.combineResourceFilePath(path, wade_res, outer_res)
					+ "\" type=\"text/javascript\"></script>");
		}
		else if (path.endsWith(".css") || path.endsWith(".gzcss"))
		{
			writer.printRaw("\r\n<link href=\""
					+ BaseUtil.combineResourceFilePath(path, wade_res, outer_res)
					+ "\"  rel=\"stylesheet\" type=\"text/css\"  media=\"screen\"/>");
		}
	}

	protected void addScriptContent(IMarkupWriter writer, String scriptContent)
	{
		// Null or empty content writes nothing.
		if (scriptContent != null && !"".equals(scriptContent))
		{
			writer.printRaw("\n");
			writer.begin("script");
			writer.attribute("language", "javascript");
			writer.attribute("type", "text/javascript");
			// The CDATA markers sit behind // so script parsing ignores them, while an XML parser
			// keeps the script text from being read as markup.
			writer.printRaw("\n//<![CDATA[");
			writer.printRaw("\n");
			writer.printRaw(scriptContent);
			writer.printRaw("\n//]]>\n");
			writer.end();
		}
	}

	protected void includeScript(IMarkupWriter writer, String scriptPath)
	{
		includeScript(writer, scriptPath, false, false);
	}

	protected void includeScript(IMarkupWriter writer, String scriptPath,
			boolean outer_res)
	{
		includeScript(writer, scriptPath, false, outer_res);
	}

	/**
	 * Instead of a script tag, emits inline code that calls $.includeScript with the combined
	 * resource URL, so the file is loaded by that client-side function.
	 */
	protected void includeScript(IMarkupWriter writer, String scriptPath,
			boolean wade_res, boolean outer_res)
	{
		addScriptContent(writer, "$.includeScript(\""
				+ BaseUtil.combineResourceFilePath(scriptPath, wade_res,
						outer_res) + "\");");
	}

	public BaseContext getContext()
	{
		// Requires the page to be a ProtectedPage, or the cast throws ClassCastException.
		ProtectedPage page = (ProtectedPage) this.getPage();
		return page.getContext();
	}

	public IVisit getVisit()
	{
		return VisitManager.getVisit();
	}

	/**
	 * The owning page, which collects the resources and scripts that components register.
	 */
	public AbstractPage getPage()
	{
		return (AbstractPage) super.getPage();
	}

	/**
	 * The name under which the page's listener map hands out the listener.
	 */
	protected String getListenerMethodName(IActionListener listener)
	{
		// Compares by identity, so only the exact object held in the page's listener map matches;
		// if none does, the listener's toString() is returned.
		for (Object name : getPage().getListeners().getListenerNames())
		{
			if (getPage().getListeners().getListener((String) name) == listener)
				return (String) name;
		}
		return listener.toString();
	}

	/**
	 * Writes each informal parameter as an attribute of the element the writer currently has open.
	 */
	protected void renderInformalParameters(IMarkupWriter writer, IRequestCycle cycle, String[] excludes)
	{
		for (Map.Entry<String, String> entry : getInformalParameters(cycle, excludes).entrySet())
			writer.attribute(entry.getKey(), entry.getValue());
	}

	/**
	 * Same as the builder form below, with no names excluded.
	 */
	protected void renderInformalParameters(StringBuilder builder, IRequestCycle cycle)
	{
		renderInformalParameters(builder, cycle, new String[0]);
	}

	/**
	 * Appends name="value" followed by a space for each informal parameter.
	 */
	protected void renderInformalParameters(StringBuilder builder, IRequestCycle cycle, String[] excludes)
	{
		for (Map.Entry<String, String> entry : getInformalParameters(cycle, excludes).entrySet())
			builder.append(entry.getKey() + "=\"" + StringEscapeUtils.escapeHtml(entry.getValue()) + "\" ");
	}

	/**
	 * The bound parameters that the specification does not declare, but for the excluded names
	 * (any case) and null values; an asset gives its URL.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, String> getInformalParameters(IRequestCycle cycle, String[] excludes)
	{
		// LinkedHashMap keeps the bindings' iteration order in the output.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		for (Map.Entry<String, IBinding> entry : ((Map<String, IBinding>) getBindings()).entrySet())
		{
			String name = entry.getKey();
			// Parameters declared in the specification are formal and always skipped.
			boolean excluded = getSpecification().getParameter(name) != null;
			for (String exclude : excludes)
				excluded |= name.equalsIgnoreCase(exclude);
			// Excluded bindings are never evaluated, and a binding whose value is null is dropped.
			Object value = excluded ? null : entry.getValue().getObject();
			if (value != null)
				parameters.put(name, value instanceof IAsset ? ((IAsset) value).buildURL(cycle) : value.toString());
		}
		return parameters;
	}

	/**
	 * Exceptions from the subclass hook go to Utility.error, which throws them on, so a failing
	 * component stops the page with its message.
	 */
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle)
	{
		try
		{
			// The builder is never read afterwards, so only what the hook writes to the writer
			// reaches the page.
			renderComponent(new StringBuilder(), writer, cycle);
		}
		catch (Exception ex)
		{
			Utility.error(ex);
		}
	}

	/**
	 * Subclass hook with an empty default; a component that does not override it renders nothing
	 * here.
	 */
	public void renderComponent(StringBuilder informalParametersBuilder,
			IMarkupWriter writer, IRequestCycle cycle) throws Exception
	{
	}
	
	
	/**
	 * 获取字段的显示值，未配置时返回 code 本身
	 */
	public String getLabel(String code)
	{
		return CodeCfg.getProperty(code, code);
	}

}
