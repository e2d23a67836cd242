/*
 * Chooses the IComponentWraper implementation that decorates rendered components, from a
 * configured class name or a default, and exposes it through a static accessor.
 */
package com.valvalio.web.view.component;

import org.apache.log4j.Logger;

public class ComponentWraperFactory
{
public static ComponentWraperFactory factory=null;
	
	private ComponentWraperFactory(){
		
	}

	private static IComponentWraper wraper=null;
	private static final Logger log = Logger.getLogger(ComponentWraperFactory.class);
	/**
	 * style is a class name, loaded with this class's loader and built with its no-argument
	 * constructor; a null or empty style, or any failure to load, build or cast, leaves
	 * DefaultComponentWraper in place.
	 */
	public static synchronized ComponentWraperFactory create(String style){
		if(factory!=null)
			return factory;
		try {
			if(style ==null || "".equals(style)){
				wraper = new DefaultComponentWraper();
			}
			else{
				Class<?> clazz = ComponentWraperFactory.class.getClassLoader().loadClass(style);
				wraper =  (IComponentWraper) clazz.newInstance();
			}
		} catch (Exception e) {
			wraper = new DefaultComponentWraper();
			if(log.isInfoEnabled())
				log.info("user default ui style");
		}
		return factory;
	}
	
	/**
	 * Returns null until create has chosen a wrapper.
	 */
	public static IComponentWraper getWraper(){
		return wraper;
	}
}
