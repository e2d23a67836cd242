/*
 * Reads the tree-loading request parameters, all named with a "Tree_" prefix, into one value
 * object and exposes them through getters. The setters are protected, so callers outside the
 * package or subclasses only read the result. The three flags are true only when their parameter
 * is exactly "true". The has* checks treat null and "" alike as absent.
 */
package com.valvalio.web.view.component.tree;

import javax.servlet.http.HttpServletRequest;

import org.apache.tapestry.IRequestCycle;

public class TreeParam {
	private String treeId;   //树所有者，待定
	private String parentNodeId;  //上级节点Id
	private String nodeId;  //当前节点Id
	
	private String parentDataId;  //上级节点数据项Id
	private String parentGroupId; //上级数据分组Id，待定
	private boolean parentChecked;  //上级是否被选中
	
	private boolean showCheckBox;  //当前节点的Check框是否显示
	private String checkBoxName;  //当前节点Check的名称
	private String checkBoxType;  //当前节点Check类型
	
	private boolean folder;

	/**
	 * Takes the servlet request from the Tapestry request cycle and reads it the same way as the
	 * request overload below.
	 */
	public static TreeParam getTreeParam(IRequestCycle cycle){
		HttpServletRequest request = cycle.getRequestContext().getRequest();
		
		return getTreeParam(request);
	}
	
	/**
	 * A missing parameter leaves its String field null, and its flag false.
	 */
	public static TreeParam getTreeParam(HttpServletRequest request){
		String tId = request.getParameter("Tree_ID");
		String pNodeId = request.getParameter("Tree_Parent_NodeID");
		String nodeId = request.getParameter("Tree_NodeID");
		String pDataId = request.getParameter("Tree_Parent_DataID");
		String pGroupId = request.getParameter("Tree_Parent_GroupID");
		String pIsChecked = request.getParameter("Tree_Parent_isChecked");
		String checkBoxType = request.getParameter("Tree_CheckBoxType");
		String isShowCheckBox = request.getParameter("Tree_IsShowCheckBox");
		String isFolder = request.getParameter("Tree_IsFolder");
		
		TreeParam param = new TreeParam();
		param.setTreeId(tId);
		param.setParentNodeId(pNodeId);
		param.setNodeId(nodeId);
		param.setParentDataId(pDataId);
		param.setParentGroupId(pGroupId);
		// The match is case-sensitive, so "TRUE" or "1" gives false. equals on a literal already
		// returns false for null.
		param.setParentChecked(pIsChecked != null && "true".equals(pIsChecked));
		param.setCheckBoxType(checkBoxType);
		param.setShowCheckBox(isShowCheckBox!=null && "true".equals(isShowCheckBox));
		param.setFolder(isFolder!=null && "true".equals(isFolder));
		
		return param;
	}

	public String getTreeId() {
		return treeId;
	}
	
	/**
	 * Only null and "" count as absent, so a value of " " still reports a tree id. hasParentNode
	 * and hasParentGroupId use the same rule.
	 */
	public boolean hasTreeId(){
		return this.treeId != null && !"".equals(this.treeId);
	}

	protected void setTreeId(String treeId) {
		this.treeId = treeId;
	}

	public String getParentNodeId() {
		return parentNodeId;
	}

	protected void setParentNodeId(String parentNodeId) {
		this.parentNodeId = parentNodeId;
	}

	public String getNodeId() {
		return nodeId;
	}

	protected void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
	
	public boolean hasParentNode() {
		return this.parentNodeId!=null && !"".equals(this.parentNodeId);
	}

	public String getParentDataId() {
		return parentDataId;
	}

	protected void setParentDataId(String parentDataId) {
		this.parentDataId = parentDataId;
	}

	public String getParentGroupId() {
		return parentGroupId;
	}
	
	public boolean hasParentGroupId(){
		return parentGroupId!=null && !"".equals(parentGroupId);
	}

	protected void setParentGroupId(String parentGroupId) {
		this.parentGroupId = parentGroupId;
	}

	public boolean isParentChecked() {
		return parentChecked;
	}

	protected void setParentChecked(boolean parentChecked) {
		this.parentChecked = parentChecked;
	}

	public boolean isShowCheckBox() {
		return showCheckBox;
	}

	protected void setShowCheckBox(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}

	public String getCheckBoxName() {
		return checkBoxName;
	}

	protected void setCheckBoxName(String checkBoxName) {
		this.checkBoxName = checkBoxName;
	}

	public String getCheckBoxType() {
		return checkBoxType;
	}

	protected void setCheckBoxType(String checkBoxType) {
		this.checkBoxType = checkBoxType;
	}

	public boolean isFolder() {
		return folder;
	}

	protected void setFolder(boolean folder) {
		this.folder = folder;
	}
	
	
}
