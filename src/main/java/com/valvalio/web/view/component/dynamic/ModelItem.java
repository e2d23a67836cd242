/*
 * A node of a dynamic component's tree; begin and end give the markup written before and after its
 * children.
 */
package com.valvalio.web.view.component.dynamic;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态组件的模型
 */
public abstract class ModelItem {
	private  List<ModelItem> children = null;
	private  boolean hasChild = false;
	protected boolean hasChild(){
		return hasChild;
	}
	protected List<ModelItem> getChildren(){
		return children;
	}
	protected void addChild(ModelItem child){
		// Null children are ignored. The list is created on the first real child, which is also
		// when hasChild becomes true.
		if(child==null) return;
		if(children==null){
			children = new ArrayList<ModelItem>();
			hasChild = true;
		}
		children.add(child);
	}
	protected abstract CharSequence begin();
	protected abstract CharSequence end();
}
