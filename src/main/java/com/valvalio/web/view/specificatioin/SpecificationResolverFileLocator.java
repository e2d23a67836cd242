package com.valvalio.web.view.specificatioin;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.tapestry.IResourceLocation;

/**
 * An alternate way to get IResourceLocations given a relative path and a
 * starting IResourceLocation. Useful when trying to obtain a IResourceLocation
 * from a source path in the file system as opposed to a path in the classpath.
 */
public class SpecificationResolverFileLocator {
	/**
	 * Successful lookups are cached. Misses are not cached, so they are checked again every time.
	 */
	private IResourceLocation location;
	private File realRoot;
	private Map<String, IResourceLocation> locations = new HashMap<String, IResourceLocation>();
	private List<SpecificationResolverFileLocator> children = new ArrayList<SpecificationResolverFileLocator>();
	private boolean childrenLoaded = false;
	/**
	 * Constructor taking a starting IResourceLocation and the path of the
	 * real folder it corresponds to.
	 */
	public SpecificationResolverFileLocator(IResourceLocation location,
			String realRootFolder) {
		this.realRoot = new File(realRootFolder);
		this.location = location;
	}

	/**
	 * Takes a relative path (assumed to be relative to this locator's
	 * IResourceLocation) and returns the corresponding resource for it if the
	 * file exists (directly under that IResourceLocation or under one of it's
	 * sub Paths).
	 */
	public IResourceLocation resolveLocation(String expectedName) {
		IResourceLocation location = this
				.resolveThisFolderLocation(expectedName);
		if (location == null) {
			location = this.resolveChildFolderLocation(expectedName);
		}
		return location;
	}

	/*
	 * Attemps to get a resource for a file whose path matches the expected
	 * name. If it does not exist (checked by verifying if the path refers to a
	 * URL), returns Null, otherwise returns the appropriate resource.
	 */
	private IResourceLocation resolveThisFolderLocation(String expectedName) {
		// The name is appended to this location's own path and looked up again. A resource URL of
		// null means the file does not exist.
		IResourceLocation location = this.locations.get(expectedName);
		if (location == null) {
			location = this.location.getRelativeLocation(this.location.getPath() + expectedName);
			if (location.getResourceURL() == null) {
				return null;
			}
			this.locations.put(expectedName, location);
		}
		return location;
	}

	/*
	 * Goes through all children (sub paths) of this IResourceLocation and
	 * returns the first location that could be resolved from one of them.
	 */
	private IResourceLocation resolveChildFolderLocation(String expectedName) {
		// Children are searched depth-first in listFiles order, and the first match wins. That
		// order is not specified, so duplicate names may resolve to different files on different
		// systems.
		List<SpecificationResolverFileLocator> children = this.getChildFolderLocators();
		for (Iterator<SpecificationResolverFileLocator> iterator = children.iterator(); iterator
				.hasNext();) {
			SpecificationResolverFileLocator child = iterator.next();
			IResourceLocation location = child.resolveLocation(expectedName);
			if (location != null) {
				return location;
			}
		}
		return null;
	}

	private List<SpecificationResolverFileLocator> getChildFolderLocators() {
		if (!this.childrenLoaded) {
			this.loadChildFolderLocators();
			this.childrenLoaded = true;
		}
		return this.children;
	}

	/**
	 * The child list is built once and never refreshed. Folders named "classes" or "lib" are left
	 * out.
	 */
	private void loadChildFolderLocators() {
		File file = this.realRoot;
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				if (f.isDirectory() && !f.getName().equals("classes")
						&& !f.getName().equals("lib")) {
					SpecificationResolverFileLocator child = new SpecificationResolverFileLocator(
							this.location.getRelativeLocation(f.getName() + "/"), file.getAbsolutePath()+"/"+f.getName());
					this.children.add(child);
				}
			}
		}
	}

	@Override
	public String toString() {
		return "RecursiveFileLocator { " + this.location + " }";
	}

}
