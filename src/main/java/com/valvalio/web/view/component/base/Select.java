/*
 * Renders a select element. renderComponent writes the element shell, and renderOptions fills it
 * from buildOptions. buildOptions turns a source into a list of maps keyed TEXT, VALUE and TITLE,
 * optionally starting with a default option whose value is empty. The source can be an IDataBus
 * whose data is a JSON array, a List of maps, or a Map from value to text. The BuildOptions
 * overloads only fill in defaults. renderOptions adds comma-separated exclusions and, when
 * changeValue is false, writes only the selected option.
 */
package com.valvalio.web.view.component.base;

import com.valvalio.common.config.CodeCfg;
import com.valvalio.common.data.IDataBus;
import com.valvalio.web.BaseComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSON;
import net.sf.json.JSONArray;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

public abstract class Select extends BaseComponent {

    /**
     * These keys are read from source items when no field names are given. The output maps use the
     * literal keys TEXT, VALUE and TITLE either way.
     */
    public static final String DEFAULT_TEXT_FIELD = "TEXT";

    public static final String DEFAULT_VALUE_FIELD = "VALUE";

    public static final String DEFAULT_TITLE_FIELD = "TITLE";

    /**
     * The default option text is looked up in CodeCfg by this class's full name, once, when the
     * class loads.
     */
    public static final String DEFAULT_TEXT = CodeCfg.getProperty(Select.class.getName());

    abstract public String getName();

    abstract public Object getSource();

    abstract public String getTextField();

    abstract public String getValueField();

    abstract public String getTitleField();

    abstract public String getValue();

    abstract public String getExcludeField();

    abstract public boolean isMultiple();

    abstract public boolean isAddDefault();

    abstract public String getDefaultText();

    abstract public boolean isDisabled();

    abstract public boolean isChangeValue();

    /**
     * The overloads supply default field names and default text, and pass no exclusions. The
     * default option is added unless addDefault is false.
     */
    public static List<Map<String, String>> BuildOptions(Object source) {
        return buildOptions(source, DEFAULT_TEXT_FIELD, DEFAULT_VALUE_FIELD, DEFAULT_TITLE_FIELD, DEFAULT_TEXT, true, null);
    }

    public static List<Map<String, String>> BuildOptions(Object source, boolean addDefault) {
        return buildOptions(source, DEFAULT_TEXT_FIELD, DEFAULT_VALUE_FIELD, DEFAULT_TITLE_FIELD, DEFAULT_TEXT, addDefault, null);
    }

    public static List<Map<String, String>> BuildOptions(Object source, String textField, String valueField) {
        return buildOptions(source, textField, valueField, DEFAULT_TITLE_FIELD, DEFAULT_TEXT, true, null);
    }

    public static List<Map<String, String>> BuildOptions(Object source, String textField, String valueField, boolean addDefault) {
        return buildOptions(source, textField, valueField, DEFAULT_TITLE_FIELD, DEFAULT_TEXT, addDefault, null);
    }

    public static List<Map<String, String>> BuildOptions(Object source, String textField, String valueField, String titleField, boolean addDefault) {
        return buildOptions(source, textField, valueField, titleField, DEFAULT_TEXT, addDefault, null);
    }

    /**
     * Item order follows the list or array, or the map's own iteration order. A null source, or
     * one of another type, yields only the default option, if one is requested.
     */
    public static List<Map<String, String>> buildOptions(Object source, String textField, String valueField, String titleField, String defaultText,
                                                         boolean addDefault, Set<String> exclude) {
        List<Map<String, String>> options = new ArrayList<Map<String, String>>();

        if (addDefault) {
            Map<String, String> def = new HashMap<String, String>();
            // The default option has no TITLE key, so renderOptions falls back to its text for the
            // title.
            def.put("TEXT", (defaultText != null && !"".equals(defaultText)) ? defaultText : DEFAULT_TEXT);
            def.put("VALUE", "");
            options.add(def);
        }

        // The default option was added before these fallbacks, so blank field names never affect
        // it.
        if (textField == null || "".equals(textField)) {
            textField = DEFAULT_TEXT_FIELD;
        }

        if (valueField == null || "".equals(valueField)) {
            valueField = DEFAULT_VALUE_FIELD;
        }

        if (titleField == null || "".equals(titleField)) {
            titleField = DEFAULT_TITLE_FIELD;
        }

        if (source != null) {
            if (source instanceof IDataBus) {
                JSON data = ((IDataBus) source).getData();
                // IDataBus data that is not an array adds no options.
                if (data.isArray()) {
                    JSONArray array = (JSONArray) data;
                    Iterator<?> iter = array.iterator();
                    while (iter.hasNext()) {
                        Map<?, ?> item = (Map<?, ?>) iter.next();
                        // String.valueOf turns a missing key into the string "null". For item
                        // {TEXT:"A", VALUE:1}, the value is "1".
                        String value = String.valueOf(item.get(valueField));
                        // Exclusion compares the string form, so excluding "1" drops an item whose
                        // VALUE is the integer 1.
                        if (exclude != null && exclude.contains(value)) {
                            continue;
                        }
                        options.add(buildOption(item, value, textField, titleField, exclude));
                    }
                }
            }
            else if (source instanceof List) {
                List<?> data = (List<?>) source;
                Iterator<?> iter = data.iterator();
                while (iter.hasNext()) {
                    Map<?, ?> item = (Map<?, ?>) iter.next();
                    String value = String.valueOf(item.get(valueField));
                    if (exclude != null && exclude.contains(value)) {
                        continue;
                    }
                    options.add(buildOption(item, value, textField, titleField, exclude));
                }
            }
            else if (source instanceof Map) {
                // Keys are option values and map values are texts. Each entry is wrapped in a
                // singleton map under textField so buildOption can read it. The title lookup then
                // yields "null".
                Map<String, String> data = (Map<String, String>) source;
                Iterator<Map.Entry<String, String>> iter = data.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    String value = entry.getKey();
                    if (exclude != null && exclude.contains(value)) {
                        continue;
                    }
                    options.add(buildOption(Collections.singletonMap(textField, entry.getValue()), value, textField, titleField, exclude));
                }
            }
        }

        return options;
    }

    /**
     * A missing text or title becomes the string "null", not null.
     */
    private static Map buildOption(Map<?, ?> item, String value, String textField, String titleField, Set<String> exclude) {
        String text = String.valueOf(item.get(textField));
        String title = String.valueOf(item.get(titleField));

        Map<String, String> option = new HashMap<String, String>();
        option.put("TEXT", text);
        option.put("VALUE", value);
        option.put("TITLE", title);
        return option;
    }

    @Override
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        if (cycle.isRewinding()) {
            return;
        }

        String name = getName();

        if (name == null) {
            // A null name aborts rendering with a configured message.
            throw new ApplicationRuntimeException(CodeCfg.getProperty("Select.name-is-null"), this, null, null);
        }

        String id = null;

        IBinding idBinding = getBinding("id");
        if (idBinding != null) {
            id = idBinding.getString();
        }

        if (id == null || "".equals(id)) {
            id = name;
        }

        writer.begin("select");
        writer.attribute("name", name);
        writer.attribute("id", id);
        // The type attribute is written on the element as "select" for multiple and "select-one"
        // otherwise.
        if (isMultiple()) {
            writer.attribute("type", "select");
            writer.attribute("multiple", "multiple");
        }
        else {
            writer.attribute("type", "select-one");
        }

        if (isDisabled()) {
            writer.attribute("disabled", "true");
        }

        // Only name and id are excluded from the informal parameters.
        renderInformalParameters(writer, cycle, new String[] { "name", "id" });

        renderOptions(writer, cycle);

        writer.end("select");

    }

    protected void renderOptions(IMarkupWriter writer, IRequestCycle cycle) {
        Object source = getSource();
        String selectedValue = getValue();

        String defaultText = getDefaultText();

        if (StringUtils.isBlank(defaultText)) {
            defaultText = DEFAULT_TEXT;
        }

        // The exclusion list is split on commas without trimming, so "1, 2" excludes "1" and " 2".
        List<Map<String, String>> options = buildOptions(source, getTextField(), getValueField(), getTitleField(), defaultText, isAddDefault(),
                Tapestry.isBlank(getExcludeField()) ? null : new HashSet<String>(Arrays.asList(getExcludeField().split(","))));

        boolean canChangeValue = isChangeValue();

        for (Map<String, String> option : options) {
            String value = option.get("VALUE");
            String text = option.get("TEXT");
            String title = option.get("TITLE");

            // The string "null" here comes from buildOption for items that have no title.
            if (title == null || "".equals(title) || "null".equals(title)) {
                title = text;
            }

            // A blank selected value never matches, so the empty-valued default option is never
            // marked selected.
            boolean isSelected = selectedValue != null && !"".equals(selectedValue) && selectedValue.equals(value);

            // With changeValue false, only the selected option is written and the loop stops after
            // it. If nothing matches, the select has no options.
            if (canChangeValue || isSelected) {
                writer.begin("option");

                writer.attribute("value", value);
                if (title != null && !"".equals(title)) {
                    writer.attribute("title", title);
                }

                if (isSelected) {
                    writer.attribute("selected", "true");
                }

                // print escapes the text, unlike the raw output used elsewhere.
                writer.print(text);
                writer.end("option");

                if (!canChangeValue && isSelected) {
                    break;
                }
            }
        }
    }
}
