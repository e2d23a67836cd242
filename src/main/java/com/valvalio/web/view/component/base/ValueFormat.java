/*
 * A java.text.Format that takes an object's toString text and rewrites it as a date or a decimal,
 * using the pattern given at construction; the type code chooses which. For dates,
 * getTimestampFormat picks the input pattern purely from the text length, and the output pattern
 * then formats the parsed date. On failure the date path gives an empty string and the decimal
 * path gives the input unchanged.
 */
package com.valvalio.web.view.component.base;

import com.valvalio.common.config.CodeCfg;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

import org.apache.commons.lang.StringUtils;

public class ValueFormat extends Format {

    private static final long serialVersionUID = 2035929978240919725L;
    
    /**
     * 数据格式化类型，日期类型 
     */
    public static final int VALUE_TYPE_DATE = 0;

    /**
     * 数据格式化类型，小数类型
     */
    public static final int VALUE_TYPE_DECIMAL = 1;
  
    /**
     * Type code 0 means date, 1 means decimal, and any other value makes format append the object
     * unchanged; format is the output pattern handed to SimpleDateFormat or DecimalFormat.
     */
    private int type = 0;
    private String format;
    public ValueFormat(int type,String format)
    {
        this.type=type;
        this.format=format;
    }
    /**
     * 数据格式化，根据日期或小数的不同格式，进行日期或小数的格式化
     * 
     * @param object 要格式化的对象
     * @param buf 包含对象的字符串缓冲 
     * @param field 字段信息
     */
    @Override
    public StringBuffer format(Object object, StringBuffer buf, FieldPosition field) {
        // The object must be non-null for the date and decimal branches, since its toString text
        // is what gets parsed.
        if(this.type==VALUE_TYPE_DATE)
        {
            return formatDate(object.toString(),buf);
        }
        else if(this.type==VALUE_TYPE_DECIMAL)
        {
          return  formatDecimal(object.toString(),buf);
        }
        else
        {
            return buf.append(object);
        }
    }

    /**
     * 小数格式化
     * 
     * @param decimalstr 要格式化的小数数字
     * @param buf 包含小数的字符串缓冲
     * @return StringBuffer 修改后的字符串缓冲区
     */
    public StringBuffer formatDecimal(String decimalstr,StringBuffer buf)
    {
        // The text is parsed and re-formatted with the same pattern: with 0.00, 2012 becomes
        // 2012.00; text that cannot be parsed at all is appended as given.
        DecimalFormat df= new DecimalFormat(format);
        String val = null;
        try {
          val=  df.format(df.parse(decimalstr));
        } catch (ParseException e) {
            val = decimalstr;
        }           
        return buf.append(val);
    }
    
    /**
     * 日期格式化 
     * 
     * @param datastr 要格式化的日期。日期格式必须是如下类型：
     * 2012-08-01、20120801、2012-08-01 23、2012-08-01 23:02、2012-08-01 23:02:02
     * 2009-06-02 09:01:01.2
     * 
     * @param buf 包含日期的字符串缓冲
     * @return StringBuffer 修改后的字符串缓冲区
     */
    public StringBuffer formatDate(String datastr,StringBuffer buf)
    {
        String val="";
        // Null or blank input, and any failure while picking the input pattern or parsing, leave
        // val empty, so an empty string is appended.
        if(StringUtils.isNotBlank(datastr))
        {
             SimpleDateFormat outputFormat=new SimpleDateFormat(format);
             SimpleDateFormat inputFormat;
            try {  
                // e.g. 2012-09-01 has length 10, so it is read as yyyy-MM-dd; with output pattern
                // yyyy-MM-dd HH it becomes 2012-09-01 00.
                inputFormat = new SimpleDateFormat(ValueFormat.getTimestampFormat(datastr));
                val=outputFormat.format(inputFormat.parse(datastr));               
            } catch (Exception e) {
                e.printStackTrace();
            } 
           
        }
       return buf.append(val);
    }
    
    /**
     *  根据日期格式获取日期的格式
     * 
     * @param value 要格式化的日期。日期格式必须是如下类型：
     * 2012-08-01、20120801、2012-08-01 23、2012-08-01 23:02、2012-08-01 23:02:02
     * 2009-06-02 09:01:01.2
     * @throws Exception 日期格式非法
     */
  
    public static final String getTimestampFormat(final String value)
        throws Exception
    {
        String format = "";
        // Only the length is checked, not the separators: 2012/08/01 also maps to yyyy-MM-dd and
        // then fails in the parse step of formatDate, which yields an empty string.
        switch (value.length())
        {
            case 4 :
                format = "yyyy";
                break;

            case 6 :
                format = "yyyyMM";
                break;

            case 7 :
                format = "yyyy-MM";
                break;

            case 8 :
                format = "yyyyMMdd";
                break;

            case 10 :
                format = "yyyy-MM-dd";
                break;

            case 13 :
                format = "yyyy-MM-dd HH";
                break;

            case 16 :
                format = "yyyy-MM-dd HH:mm";
                break;

            case 19 :
                format = "yyyy-MM-dd HH:mm:ss";
                break;

            case 21 :
                format = "yyyy-MM-dd HH:mm:ss.S";
                break;
        }
        // Lengths not listed, e.g. a five-character value, leave format empty and raise an
        // Exception whose message is the CodeCfg text followed by the value in brackets.
        if (format == null || "".equals(format))
            throw new Exception(CodeCfg.getProperty("com.valvalio.web.view.component.base.ValueFormat") + "[" + value + "]");
        else
            return format;
    }

    /**
     *  重写parseObject方法，该方法目前暂时不用，直接返回null
     */
    @Override
    public Object parseObject(String value, ParsePosition parse) {
        return null;
    }
    
    /**
     * Prints 2012-09-01 00 and then 2012.00, the date and decimal cases traced above.
     */
    public static void main(String[] args)
    {
        Format vf = new ValueFormat(ValueFormat.VALUE_TYPE_DATE,"yyyy-MM-dd HH");
        String value = vf.format("2012-09-01");
        System.out.println(value);
        vf = new ValueFormat(ValueFormat.VALUE_TYPE_DECIMAL,"0.00");
        value = vf.format("2012");
        System.out.println(value);
        
    }

}
