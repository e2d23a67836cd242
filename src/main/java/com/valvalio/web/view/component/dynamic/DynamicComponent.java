/*
 * Loads a component's template at run time from text a subclass supplies, instead of from a
 * template file. If that text is an http or https address, the markup is fetched over HTTP first.
 * The result is parsed and handed to ComponentTemplateLoader, which builds the component's body.
 */
package com.valvalio.web.view.component.dynamic;

import com.valvalio.web.BaseContext;
import com.valvalio.web.view.component.AbstractTempComponent;
import com.valvalio.web.view.component.ComponentTemplateLoader;
import com.valvalio.web.view.page.ProtectedPage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.engine.IPageLoader;
import org.apache.tapestry.engine.IPageSource;
import org.apache.tapestry.parse.ComponentTemplate;
import org.apache.tapestry.spec.IComponentSpecification;

public abstract class DynamicComponent extends AbstractTempComponent {

	/* (non-Javadoc)
	 * @see com.valvalio.web.Component#getContext()
	 */
	@Override
	public BaseContext getContext() {
		// The page must be a ProtectedPage, or the cast throws ClassCastException.
		ProtectedPage page = (ProtectedPage)getPage();
		return page.getContext();
	}

	@Override
	public void finishLoad(IRequestCycle cycle, IPageLoader loader,
			IComponentSpecification specification) {
		super.finishLoad(cycle, loader, specification);
	}
	@Override
	protected void readTemplate(IRequestCycle cycle, IPageLoader loader) {

		String template = getTemplate();

		if(StringUtils.isNotBlank(template) && (template.startsWith("http://") || template.startsWith("https://"))){
			template = getHttpTemp(template);
		}
		
		IPageSource pageSource = loader.getEngine().getPageSource();

		if (log.isDebugEnabled())
			log.debug(this + " reading template");

		// Parsing runs on the final text, which is the fetched markup, the error fragment, or the
		// subclass's own text.
		ComponentTemplate componentTemplate = ComponentTemplateLoader.parseTemplate(cycle, this, template);

		new ComponentTemplateLoader(cycle, loader, this, componentTemplate, pageSource).process();

		if (log.isDebugEnabled()) {
			log.debug(this + " finished reading template");
		}
	}
	/**
	 * 由组件实现获取模板（模板内容或http地址）
	 * @return
	 */
	protected abstract String getTemplate();

	/**
	 * Always true for this class and its subclasses.
	 */
	public boolean isDynamic(){
		return true;
	}
	
	
	/**
	 * Line breaks are dropped when lines are joined, so "a\nb" becomes "ab". The reader, and with
	 * it the connection's stream, is closed once read.
	 */
	protected String getHttpTemp(String urlStr) {
		String httpErrorMsg = "";
		StringBuilder outStr = new StringBuilder();
		boolean hasError = false;
		try {
			URL url = new URL(urlStr);
			
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			try (BufferedReader br = new BufferedReader(new InputStreamReader(
					urlConn.getInputStream()))) {
				String tempStr = "";
				while ((tempStr = br.readLine()) != null) {
					outStr.append(tempStr);
				}
			}
		} catch (MalformedURLException e) {
			hasError = true;
			e.printStackTrace();
			httpErrorMsg = "Dynamic Get Template Error,Component Id is "
					+ getId() + "," + e.getMessage();
		} catch (IOException e) {
			hasError = true;
			e.printStackTrace();
			httpErrorMsg = "Dynamic Get Template Error,Component Id is "
					+ getId() + "," + e.getMessage();
		}
		if (hasError) {
			// The fragment holds an @Insert component, so the message is rendered as escaped text
			// when the fragment is parsed as a template.
			return "<div class=\"c_msg c_msg-error\"><div class=\"title\"><span jwcid=\"@Insert\" value=\""
					+ httpErrorMsg + "\" raw=\"false\" /></div></div>";
		}
		return outStr.toString();
	}
}
