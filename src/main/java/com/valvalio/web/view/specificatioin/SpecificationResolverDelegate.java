package com.valvalio.web.view.specificatioin;

import org.apache.tapestry.INamespace;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.IResourceLocation;
import org.apache.tapestry.Tapestry;
import org.apache.tapestry.engine.ISpecificationSource;
import org.apache.tapestry.resolver.ISpecificationResolverDelegate;
import org.apache.tapestry.spec.IComponentSpecification;

/**
 * Resolves Page References by searching for the Final .page file based on it's
 * Name. For example the Page MyPackage.Page0 resolves to a .page file under any
 * directory inside the root of the web application. The directory itself should
 * be named MyPackage
 */
public class SpecificationResolverDelegate implements
		ISpecificationResolverDelegate {
    private ISpecificationSource specificationSource;

    private SpecificationResolverFileLocator locator;

    private boolean initialized;
    private String folder;
    private String realRootFolder;
    
	public void setFolder(String aFolder) {
		folder = aFolder;
	}

    public String getFolder() {
        return folder;
    }

    /**
     * This runs only once, with the first page name seen; the locator's real folder is the web
     * root, as its resource location is, whatever folder that page lives in.
     */
    private void initialize(IRequestCycle cycle,String pageName) {
        IResourceLocation rootLocation = Tapestry.getApplicationRootLocation(cycle).getRelativeLocation("/");
        realRootFolder = cycle.getRequestContext().getServlet().getServletContext().getRealPath("/");
        locator = new SpecificationResolverFileLocator(rootLocation,realRootFolder);
        specificationSource = cycle.getEngine() .getSpecificationSource();
        this.initialized = true;
    }

	/*
	 * Turns the package part of a dotted page name (everything before the last
	 * segment) into a folder path; a name without a period yields "/".
	 */
	public String getPagePath(String pageName){
		// The page name is cut after its last period. For example, "a.b.C" gives "/a/b/".
		String[] n = pageName.split("\\.");
		String path = "/";
		if(n.length>1){
			path = "/"+pageName.substring(0, pageName.lastIndexOf('.') + 1).replaceAll("\\.", "/");
		}
		return path;
	}
	
	
	public IComponentSpecification findPageSpecification(IRequestCycle cycle,
			INamespace namespace, String pageName) {
        if (!this.initialized) {
            this.initialize(cycle,pageName);
        }
        // Dots become slashes, so "a.B" looks for "a/B.page" here and then in every subfolder.
        IResourceLocation location = this.locator.resolveLocation(pageName
                .replaceAll("\\.", "/")
                + ".page");
        if (location != null) {
            return this.specificationSource.getPageSpecification(location);
        }
        return null;
	}

	public IComponentSpecification findComponentSpecification(
			IRequestCycle cycle, INamespace namespace, String name) {
        if (!this.initialized) {
            this.initialize(cycle, name);
        }
        IResourceLocation location = this.locator.resolveLocation(name + ".jwc");
        if (location != null) {
            return this.specificationSource.getComponentSpecification(location);
        }
        return null;
	}


}
