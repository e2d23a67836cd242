package com.valvalio.web.view.component.chart.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Values by key, in the order the keys were first added; adding a key again replaces its value. **/
public class KeyedValues implements Serializable {
	private static final long serialVersionUID = 8237465982374651290L;

	private List<KeyedValue> values = new ArrayList<KeyedValue>();

	/**
	 * A linear search; a replaced value keeps its key's place.
	 */
	public void addValue(Comparable<?> key, Number value) {
		for (KeyedValue keyedValue : values) {
			if (keyedValue.getKey().equals(key)) {
				keyedValue.setValue(value);
				return;
			}
		}
		values.add(new KeyedValue(key, value));
	}

	public int getItemCount() {
		return values.size();
	}

	public Comparable<?> getKey(int item) {
		return values.get(item).getKey();
	}

	public Number getValue(int item) {
		return values.get(item).getValue();
	}

}
