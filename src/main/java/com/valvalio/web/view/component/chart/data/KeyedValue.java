/*
 * Mutable, serializable pair of a comparable key and a numeric value. Either can be replaced after
 * construction, and neither is checked for null.
 */
package com.valvalio.web.view.component.chart.data;

import java.io.Serializable;

public class KeyedValue implements Serializable {
	private static final long serialVersionUID = -7696528964033912568L;

	private Comparable key;

	private Number value;

	public KeyedValue(Comparable key, Number value) {
		this.key = key;
		this.value = value;
	}

	public Number getValue() {
		return this.value;
	}

	public Comparable getKey() {
		return this.key;
	}

	public void setValue(Number value) {
		this.value = value;
	}

	public void setKey(Comparable key) {
		this.key = key;
	}
}
