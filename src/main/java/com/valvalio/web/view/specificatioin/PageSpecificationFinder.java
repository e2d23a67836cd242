/*
 * Indexes the web application's files once, when the class loads. It derives the web root from the
 * classpath root, walks the tree below it, and records .page files under a dotted name and .html
 * files under their absolute path, all in static maps. Lookups only read these maps.
 */
package com.valvalio.web.view.specificatioin;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.tapestry.IResourceLocation;

public class PageSpecificationFinder {
	private static final transient Logger log = Logger.getLogger(PageSpecificationFinder.class);

	private static Map<String, IResourceLocation> pages = new HashMap<String, IResourceLocation>(1000);
	private static Map<String, IResourceLocation> htmls = new HashMap<String, IResourceLocation>(1000);
	private static Map<String, IResourceLocation> jwcs = new HashMap<String, IResourceLocation>(1000);
	private static String CLASS_LOCATION;
	private static String WEB_LOCATION;
	
	private static String WEB_INF = "WEB-INF";
	private static String WEB_JCL = "jcl";
	private static String WEB_ECL = "ecl";
	private static String WEB_SCRIPTS = "scripts";
	private static String WEB_JS = "js";
	private static String WEB_CSS = "css";
	private static String WEB_IMAGE = "image";
	private static String WEB_ROOT = "jndi:/localhost/quickstart";
	
	static {
		// The classpath root is assumed to sit two levels below the web root. For example,
		// /app/WEB-INF/classes gives CLASS_LOCATION /app/WEB-INF and WEB_LOCATION /app.
		File f = new File(URI.create(PageSpecificationFinder.class.getResource("/").toString()));
		if (f.exists() && f.isDirectory()) {
			CLASS_LOCATION = f.getParent();
		}
		File classLocation = new File(CLASS_LOCATION);
		if (classLocation.exists() && classLocation.isDirectory()) {
			WEB_LOCATION = classLocation.getParent();
		}
		init(WEB_LOCATION);
	}

	private PageSpecificationFinder() {
	}

	/**
	 * Returns null for a name not found during the scan.
	 */
	public static IResourceLocation getPageResourceLocation(String pageName) {
		return pages.get(pageName);
	}
	
	public static IResourceLocation getJwcResourceLocation(String pageName) {
		return jwcs.get(pageName);
	}
	
	public static IResourceLocation getHtmlResourceLocation(String pageName) {
		return htmls.get(pageName);
	}
	
	private static void init(String path) {
		findPageFile(path);
	}
	

	private static void findPageFile(String path) {
		File f = new File(path);
		// listFiles returns null for a path that is not a readable directory, and the scan then
		// stops at that path.
		File[] files = f.listFiles();
		if(files==null){
			return;
		}
		String dir;
		for (int i = 0; i < files.length; i++) {
			dir = files[i].getAbsolutePath();
			// The excluded names are tested against the end of the absolute path, so ".../js" is
			// skipped, and so is a folder such as ".../myjs".
			if (files[i].isDirectory() && !dir.endsWith(WEB_INF) && !dir.endsWith(WEB_JCL) 
					&& !dir.endsWith(WEB_ECL) && !dir.endsWith(WEB_SCRIPTS) && !dir.endsWith(WEB_IMAGE) 
					&& !dir.endsWith(WEB_CSS) && !dir.endsWith(WEB_JS)) {
				findPageFile(dir);
			} else {
				String name = files[i].getName();
				boolean endPage = name.endsWith(".page"); 
				boolean endHtml = name.endsWith(".html");
				if (endPage) {
					// The page key is the path relative to the web root without ".page", with
					// its separators (backslashes or slashes) turned into dots.
					String pageName = getComponentNameByPath(dir);
					try {
						// A later file with the same page name replaces the earlier entry. A
						// malformed URL skips the file, and its stack trace is printed only at
						// debug level.
						pages.put(pageName,	new ComponentResourceLocation(dir, files[i].toURI().toURL()));
					} catch (MalformedURLException e) {
						if (log.isDebugEnabled()) {
							e.printStackTrace();
						}
					}
				} else if (endHtml) {
					try {
						// HTML entries are keyed by absolute file path, not by page name, and
						// their URL is the file's own.
						htmls.put(dir, new ComponentResourceLocation(dir, files[i].toURI().toURL()));
					} catch (MalformedURLException e) {
						if (log.isDebugEnabled()) {
							e.printStackTrace();
						}
					}

				}
			}
		}

	}
	
	private static String getComponentNameByPath(String dir) {
		// The "+ 1" drops the separator after the web root, and "- 5" drops ".page". For example,
		// root/a/B.page (or root\a\B.page) becomes "a.B".
		String pageName = dir.substring(WEB_LOCATION.length() + 1, dir.length() - 5);
		pageName = StringUtils.replace(StringUtils.replace(pageName, "\\", "."), "/", ".");
		return pageName;
	}
	
	/**
	 * Builds the path relative to the web root, turns backslashes into slashes, and prefixes
	 * WEB_ROOT.
	 */
	private static String getHtmlNameByPath(String dir) {
		String htmlName = dir.substring(WEB_LOCATION.length());
		return WEB_ROOT + StringUtils.replace(htmlName, "\\", "/");
	}

	public static void main(String[] args) throws Exception {
		new PageSpecificationFinder();
	}

}
