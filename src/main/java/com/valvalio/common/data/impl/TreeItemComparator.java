package com.valvalio.common.data.impl;

import java.util.Comparator;

/**
 * Orders tree items by their order.
 */
public class TreeItemComparator implements Comparator<TreeItem>
{
    public int compare(TreeItem a, TreeItem b)
    {
        // Compares instead of subtracting, so extreme order values can't overflow into the wrong
        // sign.
        return a.getOrder() < b.getOrder() ? -1 : a.getOrder() == b.getOrder() ? 0 : 1;
    }
}
