/*
 * Tapestry specification resolver delegate that answers page lookups from
 * PageSpecificationFinder's prebuilt index and resolves no components.
 */
package com.valvalio.web.view.specificatioin;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry.INamespace;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.IResourceLocation;
import org.apache.tapestry.engine.ISpecificationSource;
import org.apache.tapestry.resolver.ISpecificationResolverDelegate;
import org.apache.tapestry.spec.IComponentSpecification;

public class PageSpecificationResolverDelegate implements
		ISpecificationResolverDelegate {

	public IComponentSpecification findComponentSpecification(IRequestCycle cycle,INamespace nameSpace,String type){
			// Returns null for every component type.
			return null;
	}
	
	public IComponentSpecification findPageSpecification(IRequestCycle cycle, INamespace nameSpace, String pageName) {
			// pageName must match the finder's dotted key, such as "a.B" for root/a/B.page.
			IResourceLocation location = PageSpecificationFinder.getPageResourceLocation(pageName);
			if(location!=null){
				ISpecificationSource source = cycle.getEngine().getSpecificationSource();
				return source.getPageSpecification(location);
			}
			return null;
	}

	/**
	 * Turns dots into slashes, so "a.b.C" becomes "a/b/C".
	 */
	public static String getPageRealPath(String pageName){
		return StringUtils.replace(pageName, ".", "/");
	}
	
	public static void main(String[] args) {
		String pageName = "examples.cust.CustFlowMain";
		PageSpecificationFinder.getPageResourceLocation(getPageRealPath(pageName));
	}
	
}
