/*
 * Stores values by row and column key while keeping each key's first-added position, so rows and
 * columns can be read back by index. A cell is found by a two-element list of row key and column
 * key; a fresh list with equal elements finds the stored value.
 */
package com.valvalio.web.view.component.chart.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A table of values: rows are the categories and columns the series, in the order first added; a
 * cell never added is null.
 */
public class CategoryDataset implements Serializable {
	private static final long serialVersionUID = -1570387415930672961L;

	private List<Comparable<?>> rowKeys = new ArrayList<Comparable<?>>();

	private List<Comparable<?>> columnKeys = new ArrayList<Comparable<?>>();

	private Map<List<Comparable<?>>, Number> values = new HashMap<List<Comparable<?>>, Number>();

	public void addValue(Number value, Comparable<?> rowKey, Comparable<?> columnKey) {
		// A key already present keeps its position: adding (5, "A", "X") then (7, "B", "X") gives
		// two rows and one column.
		if (!rowKeys.contains(rowKey))
			rowKeys.add(rowKey);
		if (!columnKeys.contains(columnKey))
			columnKeys.add(columnKey);
		List<Comparable<?>> cell = new ArrayList<Comparable<?>>();
		cell.add(rowKey);
		cell.add(columnKey);
		// A second value for the same row and column replaces the first.
		values.put(cell, value);
	}

	public int getRowCount() {
		return rowKeys.size();
	}

	public int getColumnCount() {
		return columnKeys.size();
	}

	public Comparable<?> getRowKey(int row) {
		return rowKeys.get(row);
	}

	public Comparable<?> getColumnKey(int column) {
		return columnKeys.get(column);
	}

	/**
	 * An index outside the keys throws IndexOutOfBoundsException; a pair never given a value, such
	 * as "A" with "Y" after only ("A","X") and ("B","Y"), gives null.
	 */
	public Number getValue(int row, int column) {
		List<Comparable<?>> cell = new ArrayList<Comparable<?>>();
		cell.add(rowKeys.get(row));
		cell.add(columnKeys.get(column));
		return values.get(cell);
	}

}
