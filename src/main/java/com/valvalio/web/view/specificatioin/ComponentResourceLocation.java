/*
 * Tapestry resource location whose URL is fixed at construction or by setResourceURL, and which
 * ignores locale.
 */
package com.valvalio.web.view.specificatioin;

import java.net.URL;
import java.util.Locale;

import org.apache.tapestry.IResourceLocation;
import org.apache.tapestry.resource.AbstractResourceLocation;

public class ComponentResourceLocation extends AbstractResourceLocation {
	private URL url;

	protected ComponentResourceLocation(String path, URL url) {
		super(path);
		this.url = url;
	}

	/**
	 * Localization is not supported, so every locale gets this location itself.
	 */
	public IResourceLocation getLocalization(Locale locale) {
		return this;
	}

	public void setResourceURL(URL url) {
		this.url = url;
	}

	public URL getResourceURL() {
		return url;
	}

	/**
	 * Relative locations are looked up in the finder's HTML table by the exact path given, so a
	 * path not registered there yields null.
	 */
	@Override
	protected IResourceLocation buildNewResourceLocation(String path) {
		return PageSpecificationFinder.getHtmlResourceLocation(path);
	}
	
}
