/*
 * Base for components that carry their own template. At finishLoad the template is processed by
 * ComponentTemplateLoader before the framework's own finishing runs, and render elements are
 * collected through addOuter. When the "element" binding is set, rendering wraps those elements in
 * that element with the id, informal parameters and component path. A partial refresh aimed at
 * this component drops the wrapper. The subclass hook runs after the opening tag is built and
 * before it is written.
 */
package com.valvalio.web.view.component;

import com.valvalio.common.util.Utility;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRender;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.engine.IPageLoader;
import org.apache.tapestry.engine.IPageSource;
import org.apache.tapestry.engine.ITemplateSource;
import org.apache.tapestry.parse.ComponentTemplate;
import org.apache.tapestry.spec.IComponentSpecification;

public abstract class AbstractTempComponent extends AbstractComponent
{
	private static final int OUTER_INIT_SIZE = 5;

	/**
	 * Growable array of body elements; only the first _outerCount slots are filled.
	 */
	private IRender[] _outer;

	private int _outerCount = 0;

	protected void addOuter(IRender element)
	{
		if (_outer == null)
		{
			_outer = new IRender[OUTER_INIT_SIZE];

			_outer[0] = element;

			_outerCount = 1;

			return;
		}

		// When the array is full its capacity doubles: the sixth element grows it from 5 to 10
		// slots, the eleventh from 10 to 20.
		if (_outerCount == _outer.length)
		{
			IRender[] newOuter = new IRender[_outer.length * 2];

			System.arraycopy(_outer, 0, newOuter, 0, _outerCount);

			_outer = newOuter;
		}

		_outer[_outerCount++] = element;

	}

	protected void readTemplate(IRequestCycle cycle, IPageLoader loader)
	{
		IPageSource pageSource = loader.getEngine().getPageSource();
		this.debug(this + " reading template");
		ITemplateSource source = loader.getTemplateSource();
		ComponentTemplate componentTemplate = source
				.getTemplate(cycle, this);
		ComponentTemplateLoader templateLoader = new ComponentTemplateLoader(cycle, loader, this, componentTemplate, pageSource);
		templateLoader.process();
		this.debug(this + " finished reading template");

	}

	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle)
	{
		try
		{
			String id = getId();
			StringBuilder tagBuilder = new StringBuilder();
			String elTag = null;
			IBinding eb = getBinding("element");
			if (eb != null)
				elTag = eb.getString();

			boolean hasElementAttr = elTag != null && !"".equals(elTag);
			if (hasElementAttr)
			{
				// A wrapper element needs a real id, so an empty id or one starting with "$" is
				// rejected.
				if (id == null || "".equals(id) || id.startsWith("$"))
					throw new ApplicationRuntimeException(
							"component id is required,when the property \"element\" is not null");
				tagBuilder.append("<" + elTag + " id=\"" + id + "\" ");
				// "element" itself is excluded so it does not become an attribute of the tag.
				renderInformalParameters(tagBuilder, cycle, new String[] { "element" });
			}
			// a partial refresh of this component renders only its content, without the wrapping element
			boolean renderWrap = true;
			String partids = this.getContext().getParameter("partids");
			// The substring test only filters; the loop then matches the last dot-separated
			// segment of each comma-separated entry exactly, so for id "grid" the value
			// "panel.gridx" passes the filter but fails the match.
			if (partids != null && !"".equals(partids) && partids.indexOf(id) > -1)
			{
				String[] parts = partids.split(",");
				for (String partId : parts)
				{
					String[] ids = partId.split("\\.");
					if (ids[ids.length - 1].equals(this.getId()))
					{
						renderWrap = false;
						break;
					}
				}
			}
			// Reset before each render so the hook can switch the body off for this pass only.
			this.setRenderContent(true);
			// The hook may append attributes to tagBuilder before the tag is closed; anything it
			// writes to the writer lands before the opening tag.
			renderComponent(tagBuilder, writer, cycle);
			if (hasElementAttr && renderWrap)
			{
				tagBuilder.append(" _comp_path=\"" + this.getComponentPath()
						+ "\" ");
				tagBuilder.append(" >");
				writer.printRaw(tagBuilder.toString());
			}
			if (isRenderContent())
			{
				this.debug("Begin render " + getExtendedId());
				for (int i = 0; i < _outerCount; i++)
				{
					_outer[i].render(writer, cycle);
				}
				writer.print("\n");
				this.debug("End render " + getExtendedId());
			}
			if (hasElementAttr && renderWrap)
				writer.printRaw("</" + elTag + ">");
		}
		catch (Exception ex)
		{
			Utility.error(ex);
		}
	}

	@Override
	public void finishLoad(IRequestCycle cycle, IPageLoader loader,
			IComponentSpecification specification)
	{
		// The template is processed first, then the framework's own finishing runs.
		readTemplate(cycle, loader);
		super.finishLoad(cycle, loader, specification);
	}

}
