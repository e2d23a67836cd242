/*
 * Key names used by dynamic templates. Each constant's value is the same text as its name, for
 * example SPAN_BEGIN is "SPAN_BEGIN".
 */
package com.valvalio.web.view.component.dynamic;

/**
 * 模板中用到的key名字
 */
public class ModelKeys {
	public final static String SPAN_BEGIN = "SPAN_BEGIN";
	public final static String A_BEGIN = "A_BEGIN";
	public final static String INPUT_BEGIN = "INPUT_BEGIN";
	public final static String BUTTON_BEGIN = "BUTTON_BEGIN";

	public final static String TITLE_BEGIN = "TITLE_BEGIN";
	public final static String TITLE_FN_BUTTON_BEGIN = "TITLE_FN_BUTTON_BEGIN";
	public final static String FORM_BEGIN = "FORM_BEGIN";
	public final static String FORMITEM_BEGIN = "FORMITEM_BEGIN";
	public final static String TABLE_BEGIN = "TABLE_BEGIN";
	public final static String TABLEHEAD_BEGIN = "TABLEHEAD_BEGIN";
	public final static String TABLEHEADTH_BEGIN = "TABLEHEADTH_BEGIN";
	public final static String TABLEBODY_BEGIN = "TABLEBODY_BEGIN";
	public final static String TABLEBODYTD_BEGIN = "TABLEBODYTD_BEGIN";

}
