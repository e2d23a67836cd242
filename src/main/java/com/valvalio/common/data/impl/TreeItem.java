/*
 * A tree node that is linked into its parent when it is built: the constructor appends it to the
 * parent's items, sets its level one below the parent's and marks the parent as having children. A
 * node built without a parent is a root at level 0. Children stay in the order they were created
 * until sortItems orders one node's direct children by their order value.
 */
package com.valvalio.common.data.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * A node of a tree; a node made with a parent is one of that parent's items, one level below it.
 */
public class TreeItem
{
    private String id;

    private String text;

    private String href;

    private String value;

    private String groupId;

    /**
     * Fixed at construction; there is no setter. For example, root 0, child 1, grandchild 2.
     */
    private int level;

    private int order;

    /**
     * Set to true when a child is constructed. The setter can also set it on a node that has no
     * items.
     */
    private boolean hasChild;

    private boolean showCheckBox;

    private boolean checked;

    private boolean disabled;

    private boolean expand;

    /**
     * Filled by callers through the live map that getAttributes returns.
     */
    private HashMap<String, String> attributes = new HashMap<String, String>();

    /**
     * getItems returns this list itself, so callers can change a node's children directly.
     */
    private List<TreeItem> items = new ArrayList<TreeItem>();

    public TreeItem(String id, TreeItem parent, String text)
    {
        this.id = id;
        this.text = text;
        if (parent != null)
        {
            level = parent.level + 1;
            parent.items.add(this);
            // The parent's items and flag are updated here, so the parent must be built before its
            // children.
            parent.hasChild = true;
        }
    }

    public String getId()
    {
        return id;
    }

    public String getText()
    {
        return text;
    }

    public String getHref()
    {
        return href;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public String getGroupId()
    {
        return groupId;
    }

    public void setGroupId(String groupId)
    {
        this.groupId = groupId;
    }

    public int getLevel()
    {
        return level;
    }

    public int getOrder()
    {
        return order;
    }

    public void setOrder(int order)
    {
        this.order = order;
    }

    public boolean isHasChild()
    {
        return hasChild;
    }

    public void setHasChild(boolean hasChild)
    {
        this.hasChild = hasChild;
    }

    public boolean isShowCheckBox()
    {
        return showCheckBox;
    }

    public void setShowCheckBox(boolean showCheckBox)
    {
        this.showCheckBox = showCheckBox;
    }

    public boolean isChecked()
    {
        return checked;
    }

    public void setChecked(boolean checked)
    {
        this.checked = checked;
    }

    public boolean isDisabled()
    {
        return disabled;
    }

    public boolean isExpand()
    {
        return expand;
    }

    public HashMap<String, String> getAttributes()
    {
        return attributes;
    }

    public List<TreeItem> getItems()
    {
        return items;
    }

    public void sortItems()
    {
        // Sorts only this node's direct children; grandchildren keep their order. Collections.sort
        // is stable, so items with equal order keep their creation order.
        Collections.sort(items, new TreeItemComparator());
    }
}
