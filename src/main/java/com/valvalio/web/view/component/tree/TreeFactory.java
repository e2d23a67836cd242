/*
 * Turns TreeItem hierarchies or dataset rows into the nested IData that the tree script consumes.
 * Dataset overloads first make one flat TreeItem per row through the buildTreeItems chain. The
 * TreeItem[] overload then sorts the top level with TreeItemComparator, renumbers the order values
 * and maps each item to an IData keyed by its id, recursing into children. Each node's dataid is
 * its path of ids joined by "●", starting from TreeParam's parent data id. getStyleStr separately
 * emits CSS that points node icons at a directory.
 */
package com.valvalio.web.view.component.tree;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.IDataset;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.data.impl.TreeItem;
import com.valvalio.common.data.impl.TreeItemComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TreeFactory {

	/**
	 * 默认节点图标样式
	 */
	public static String getStyleStr(String iconDir) {
		StringBuffer str = new StringBuffer();
		str.append("<style type=\"text/css\">\n");
		str.append("<!--\n");
		str.append(".c_tree .name .text { background-image:url(" + iconDir + "icoRoot.gif);background-position:0 0;}\n");
		str.append(".c_tree .body .unfold .text { background-image:url(" + iconDir + "icoUnfold.gif);background-position:0 0;}\n");
		str.append(".c_tree .body .fold .text  { background-image:url(" + iconDir + "icoFold.gif);background-position:0 0;}\n");
		str.append(".c_tree .body .file .text { background-image:url(" + iconDir + "icoFile.gif);background-position:0 0;}\n");
		str.append(".c_tree .body .unfold .focus,\n");
		str.append(".c_tree .body .fold .focus,\n");
		str.append(".c_tree .body .file .focus { background-image:url(" + iconDir + "icoFocus.gif);background-position:0 0;}\n");
		str.append("-->\n");
		str.append("</style>\n");
		return str.toString();
	}

	/**
	 * Maps one item to an IData whose flags are stored as strings. dataid extends the parent path:
	 * parent "A●B" and item "C" give "A●B●C", and a null parent gives just "C".
	 */
	private static IData getTreeItemData(TreeParam param, String pDataId, TreeItem item) {
		String dataId = (pDataId != null ? (pDataId + "●" + item.getId()) : item.getId());
		IData data = new DataMap();
		data.put("id", item.getId());
		data.put("dataid", dataId);
		data.put("groupid", item.getGroupId());
		data.put("text", item.getText());
		data.put("href", item.getHref());
		data.put("value", item.getValue());
		data.put("haschild", String.valueOf(item.isHasChild()));
		// Under a parent node, both TreeParam and the item must allow the checkbox. At the top,
		// only the item's flag counts.
		data.put("showcheck", String.valueOf((param.hasParentNode() && param.isShowCheckBox() && item.isShowCheckBox()) || (!param.hasParentNode() && item.isShowCheckBox())));
		data.put("order", String.valueOf(item.getOrder()));
		data.put("checked", String.valueOf(item.isChecked()));
		data.put("disabled", String.valueOf(item.isDisabled()));
		data.put("expand", String.valueOf(item.isExpand()));
		data.put("complete", "false");
		data.put("level", item.getLevel());
		HashMap<String, String> attrs = item.getAttributes();
		if (attrs != null && attrs.size() > 0) {
			// Custom attributes are put after the fixed keys, so an attribute named, for example,
			// "text" replaces the item text.
			for (Map.Entry<String, String> entry : attrs.entrySet()) {
				data.put(entry.getKey(), entry.getValue());
			}
		}
		// childNodes is emitted only when hasChild is true. An item whose child list is filled but
		// whose flag is false is sent without children.
		if (item.isHasChild()) {
			item.sortItems();
			List<TreeItem> items = item.getItems();
			if (items != null && items.size() > 0){ data.put("childNodes", getTreeItemsData(param, dataId, items)); }
		}
		return data;
	}

	/**
	 * Each child's order is overwritten with its index (0, 1, 2...) in the list, and the IData is
	 * keyed by child id.
	 */
	private static IData getTreeItemsData(TreeParam param, String pDataId, List<TreeItem> items) {
		IData data = new DataMap();
		if (items != null && items.size() > 0) {
			int i = 0;
			for (TreeItem item : items) {
				item.setOrder(i);
				data.put(item.getId(), getTreeItemData(param, pDataId, item));
				i++;
			}
		}
		return data;
	}

	public static IData buildTreeData(TreeParam param, TreeItem item) {
		// A null item gives null rather than an empty IData.
		if (item != null) { return buildTreeData(param, new TreeItem[] { item }); }
		return null;
	}

	public static IData buildTreeData(TreeParam param, List<TreeItem> items) {
		// A null list gives null and an empty list gives an empty IData. The array is a copy, but
		// the TreeItem objects are still changed by setOrder.
		if (items != null) { return buildTreeData(param, items.toArray(new TreeItem[items.size()])); }
		return null;
	}

	public static IData buildTreeData(TreeParam param, TreeItem[] items) {
		IData data = new DataMap();
		if (items != null && items.length > 0) {
			// Sorts the caller's array in place. Afterwards each order is replaced by its
			// position, so an order read from a dataset affects only the comparator's sort.
			Arrays.sort(items, new TreeItemComparator());
			int i = 0;
			for (TreeItem item : items) {
				item.setOrder(i);
				data.put(item.getId(), getTreeItemData(param, param.getParentDataId(), item));
				i++;
			}
		}
		return data;
	}

	public static IData buildTreeData(TreeParam param, IDataset ds, String idField, String textField) {
		// Each dataset overload leaves its omitted fields null and showCheckBox false, through the
		// private buildTreeItems chain below.
		return buildTreeData(param, buildTreeItems(ds, idField, textField));
	}

	public static IData buildTreeData(TreeParam param, IDataset ds, String idField, String textField, String nodeCountField) {
		return buildTreeData(param, buildTreeItems(ds, idField, textField, nodeCountField));
	}

	public static IData buildTreeData(TreeParam param, IDataset ds, String idField, String textField, String nodeCountField, String orderField) {
		return buildTreeData(param, buildTreeItems(ds, idField, textField, nodeCountField, orderField));
	}

	public static IData buildTreeData(TreeParam param, IDataset ds, String idField, String textField, String nodeCountField, boolean showCheckBox) {
		return buildTreeData(param, buildTreeItems(ds, idField, textField, nodeCountField, showCheckBox));
	}

	public static IData buildTreeData(TreeParam param, IDataset ds, String idField, String textField, String nodeCountField, String orderField, boolean showCheckBox) {
		return buildTreeData(param, buildTreeItems(ds, idField, textField, nodeCountField, orderField, showCheckBox));
	}

	public static IData buildTreeData(TreeParam param, IDataset ds, String idField, String textField, String nodeCountField, String orderField, String groupId, boolean showCheckBox) {
		return buildTreeData(param, buildTreeItems(ds, idField, textField, nodeCountField, orderField, groupId, showCheckBox));
	}

	public static IData buildTreeData(TreeParam param, IDataset ds, String idField, String textField, String valueField, String nodeCountField, String orderField, String groupId, boolean showCheckBox) {
		return buildTreeData(param, buildTreeItems(ds, idField, textField, valueField, nodeCountField, orderField, groupId, showCheckBox));
	}

	public static IData buildTreeData(TreeParam param, IDataset ds, String idField, String textField, String valueField, String nodeCountField, String orderField, String checkedField, String groupId, boolean showCheckBox) {
		return buildTreeData(param, buildTreeItems(ds, idField, textField, valueField, nodeCountField, orderField, checkedField, groupId, showCheckBox));
	}

	private static List<TreeItem> buildTreeItems(IDataset ds, String idField, String textField) {
		// Each shorter overload passes null, or false for showCheckBox, until the full
		// nine-argument version runs.
		return buildTreeItems(ds, idField, textField, null);
	}

	private static List<TreeItem> buildTreeItems(IDataset ds, String idField, String textField, String nodeCountField) {
		return buildTreeItems(ds, idField, textField, nodeCountField, null);
	}

	private static List<TreeItem> buildTreeItems(IDataset ds, String idField, String textField, String nodeCountField, String orderField) {
		return buildTreeItems(ds, idField, textField, nodeCountField, orderField, false);
	}

	private static List<TreeItem> buildTreeItems(IDataset ds, String idField, String textField, String nodeCountField, boolean showCheckBox) {
		return buildTreeItems(ds, idField, textField, nodeCountField, null, showCheckBox);
	}

	private static List<TreeItem> buildTreeItems(IDataset ds, String idField, String textField, String nodeCountField, String orderField, boolean showCheckBox) {
		return buildTreeItems(ds, idField, textField, nodeCountField, orderField, null, showCheckBox);
	}

	private static List<TreeItem> buildTreeItems(IDataset ds, String idField, String textField, String nodeCountField, String orderField, String groupId, boolean showCheckBox) {
		return buildTreeItems(ds, idField, textField, null, nodeCountField, orderField, groupId, showCheckBox);
	}

	private static List<TreeItem> buildTreeItems(IDataset ds, String idField, String textField, String valueField, String nodeCountField, String orderField, String groupId, boolean showCheckBox) {
		return buildTreeItems(ds, idField, textField, valueField, nodeCountField, orderField, null, groupId, showCheckBox);
	}

	/**
	 * Every row must be an IData, or the cast fails. Each row becomes a top-level item with no
	 * child list; a null or empty dataset gives an empty list. All items get the same groupId and
	 * showCheckBox.
	 */
	private static List<TreeItem> buildTreeItems(IDataset ds, String idField, String textField, String valueField, String nodeCountField, String orderField, String checkedField, String groupId, boolean showCheckBox) {
		List<TreeItem> items = new ArrayList<TreeItem>();
		if (ds != null && ds.size() > 0) {
			for (Object obj : ds) {
				IData data = (IData) obj;
				TreeItem item = new TreeItem(data.getString(idField), null, data.getString(textField));
				item.setValue(data.getString(valueField));
				// A count of 3 sets hasChild true, while 0 or a missing value (default 0) sets it
				// false.
				if (nodeCountField != null && !"".equals(nodeCountField)){ item.setHasChild(data.getInt(nodeCountField, 0) > 0); }
				// Integer.parseInt throws NumberFormatException when the order value is missing or
				// not numeric.
				if (orderField != null && !"".equals(orderField)){ item.setOrder(Integer.parseInt(data.getString(orderField))); }
				if (checkedField != null && !"".equals(checkedField)){ item.setChecked(data.getBoolean(checkedField)); }
				item.setShowCheckBox(showCheckBox);
				item.setGroupId(groupId);
				items.add(item);
			}
		}
		return items;
	}
}
