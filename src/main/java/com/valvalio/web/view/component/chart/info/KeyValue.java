package com.valvalio.web.view.component.chart.info;

import java.io.Serializable;

/**
 * A row of chart data: a value with its key (pie charts), or with its category (key1) and series
 * (key2).
 */
public class KeyValue implements Serializable {
	private static final long serialVersionUID = -1384702398511862754L;

	private String key;

	private String key1;

	private String key2;

	private Number value;

	/**
	 * For a pie chart: key1 and key2 stay null.
	 */
	public KeyValue(String key, Number value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * For category charts: key stays null.
	 */
	public KeyValue(Number value, String key1, String key2) {
		this.value = value;
		this.key1 = key1;
		this.key2 = key2;
	}

	public String getKey() {
		return this.key;
	}

	public String getKey1() {
		return this.key1;
	}

	public String getKey2() {
		return this.key2;
	}

	public Number getValue() {
		return this.value;
	}

}
