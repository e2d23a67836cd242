/*
 * Backs a calendar picker page. initialCalendar copies the result of doCalendar into page
 * properties for a full render, while getCalendarData sends the same map as JSON for an Ajax
 * refresh, so both paths share one set of upper-case keys. doCalendar reads lower-case request
 * parameters and produces three groups of values: S_ for the previously selected time, T_ for the
 * server's current time, and CUR_ for the time to display. It also builds a 20-entry year list, a
 * 12-entry month list and a 42-cell day grid whose rows start on Sunday.
 */
package com.valvalio.web.view.component.calendar;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.IDataset;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.data.impl.DatasetList;
import com.valvalio.web.BasePage;

import java.util.Calendar;
import java.util.GregorianCalendar;

import net.sf.json.JSONObject;

import org.apache.tapestry.IRequestCycle;

public abstract class CalendarPage extends BasePage {

    /***************************************************************************
     * 设置年份数据
     **************************************************************************/

    /**
     * 设置年份数据
     * 
     * @param years
     *        年份数据对象
     */
    public abstract void setYears(IDataset years);

    /***************************************************************************
     * 设置月份数据
     **************************************************************************/

    /**
     * 设置月份数据
     * 
     * @param months
     *        月份数据对象
     */
    public abstract void setMonths(IDataset months);

    /***************************************************************************
     * 设置日期数据
     **************************************************************************/

    /**
     * 设置日期数据
     * 
     * @param days
     *        日期数据对象
     */
    public abstract void setDays(IDataset days);

    /***************************************************************************
     * 设置当前年份数据
     **************************************************************************/

    /**
     * 设置当前年份数据
     * 
     * @param curYear
     *        当前年份数据
     */
    public abstract void setCurYear(String curYear);

    /***************************************************************************
     * 设置当前月份数据
     **************************************************************************/

    /**
     * 设置当前月份数据
     * 
     * @param curMonth
     *        当前月份数据
     */
    public abstract void setCurMonth(String curMonth);

    /***************************************************************************
     * 设置当前日期数据
     **************************************************************************/

    /**
     * 设置当前日期数据
     * 
     * @param curDay
     *        当前日期数据
     */
    public abstract void setCurDay(String curDay);

    /***************************************************************************
     * 设置当前小时数据
     **************************************************************************/

    /**
     * 设置当前小时数据
     * 
     * @param curHour
     *        当前小时数据
     */
    public abstract void setCurHour(String curHour);

    /***************************************************************************
     * 设置当前分钟数据
     **************************************************************************/

    /**
     * 设置当前分钟数据
     * 
     * @param curMinute
     *        当前分钟数据
     */
    public abstract void setCurMinute(String curMinute);

    /***************************************************************************
     * 设置当前秒数据
     **************************************************************************/

    /**
     * 设置当前秒数据
     * 
     * @param curSecond
     *        当前秒数据
     */
    public abstract void setCurSecond(String curSecond);

    /***************************************************************************
     * 设置当前年份数据
     **************************************************************************/

    /**
     * 设置当前年份数据
     * 
     * @param tYear
     *        当前年份数据
     */
    public abstract void setTYear(String tYear);

    /***************************************************************************
     * 设置当前月份数据
     **************************************************************************/

    /**
     * 设置当前月份数据
     * 
     * @param tMonth
     *        当前月份数据
     */
    public abstract void setTMonth(String tMonth);

    /***************************************************************************
     * 设置当前日期数据
     **************************************************************************/

    /**
     * 设置当前日期数据
     * 
     * @param tDay
     *        当前日期数据
     */
    public abstract void setTDay(String tDay);

    /***************************************************************************
     * 设置当前小时数据
     **************************************************************************/

    /**
     * 设置当前小时数据
     * 
     * @param tHour
     *        当前小时数据
     */
    public abstract void setTHour(String tHour);

    /***************************************************************************
     * 设置当前分钟数据
     **************************************************************************/

    /**
     * 设置当前分钟数据
     * 
     * @param tMinute
     *        当前分钟数据
     */
    public abstract void setTMinute(String tMinute);

    /***************************************************************************
     * 设置当前秒数据
     **************************************************************************/

    /**
     * 设置当前秒数据
     * 
     * @param tSecond
     *        当前秒数据
     */
    public abstract void setTSecond(String tSecond);

    /***************************************************************************
     * 设置选中年份数据
     **************************************************************************/

    /**
     * 设置选中年份数据
     * 
     * @param sYear
     *        选中年份数据
     */
    public abstract void setSYear(String sYear);

    /***************************************************************************
     * 设置选中月份数据
     **************************************************************************/

    /**
     * 设置选中月份数据
     * 
     * @param sMonth
     *        选中月份数据
     */
    public abstract void setSMonth(String sMonth);

    /***************************************************************************
     * 设置选中日期
     **************************************************************************/

    /**
     * 设置选中日期
     * 
     * @param sDay
     *        选中日期数据
     */
    public abstract void setSDay(String sDay);

    /***************************************************************************
     * 设置选中小时数据
     **************************************************************************/

    /**
     * 设置选中小时数据
     * 
     * @param sHour
     *        选中小时数据
     */
    public abstract void setSHour(String sHour);

    /***************************************************************************
     * 设置选中分钟数据
     **************************************************************************/

    /**
     * 设置选中分钟数据
     * 
     * @param sMinute
     *        选中分钟数据
     */
    public abstract void setSMinute(String sMinute);

    /***************************************************************************
     * 设置选中秒数据
     **************************************************************************/

    /**
     * 设置选中秒数据
     * 
     * @param sSecond
     *        选中秒数据
     */
    public abstract void setSSecond(String sSecond);

    /***************************************************************************
     * 设置时间显示标识
     **************************************************************************/

    /**
     * 设置时间显示标识
     * 
     * @param timeShow
     *        时间显示标识
     */
    public abstract void setTimeShow(String timeShow);

    /***************************************************************************
     * 设置时间界面初始化
     **************************************************************************/
   
    /**
     * 初始化日历插件
     * 
     * @param cycle
     *        服务请求对象
     */
    public void initialCalendar(IRequestCycle cycle) throws Exception {

        // This map supplies the lower-case parameters doCalendar reads, such as s_year, month and
        // timeShow.
        IData data = this.getContext().getCurrentData(); // 前台页面传过来的数据
        IData cdata = this.doCalendar(data);

        // timeShow is passed through from the request as is; every other property comes from the
        // computed map.
        setTimeShow(data.getString("timeShow"));
        setSYear(cdata.getString("S_YEAR"));
        setSMonth(cdata.getString("S_MONTH"));
        setSDay(cdata.getString("S_DAY"));
        setSHour(cdata.getString("S_HOUR"));
        setSMinute(cdata.getString("S_MINUTE"));
        setSSecond(cdata.getString("S_SECOND"));
        setTYear(cdata.getString("T_YEAR"));
        setTMonth(cdata.getString("T_MONTH"));
        setTDay(cdata.getString("T_DAY"));
        setTHour(cdata.getString("T_HOUR"));
        setTMinute(cdata.getString("T_MINUTE"));
        setTSecond(cdata.getString("T_SECOND"));
        setCurYear(cdata.getString("CUR_YEAR"));
        setCurMonth(cdata.getString("CUR_MONTH"));
        setCurDay(cdata.getString("CUR_DAY"));
        setCurHour(cdata.getString("CUR_HOUR"));
        setCurMinute(cdata.getString("CUR_MINUTE"));
        setCurSecond(cdata.getString("CUR_SECOND"));
        // YEARS, MONTHS and DAYS are lists of maps keyed YEAR, MONTH or DAY plus CLS, as built in
        // doCalendar.
        setYears(cdata.getDataset("YEARS"));
        setMonths(cdata.getDataset("MONTHS"));
        setDays(cdata.getDataset("DAYS"));
    }

    /***************************************************************************
     * 获取界面日历数据
     **************************************************************************/

    /**
     * 获取日历数据
     * 
     * @param cycle
     *        服务请求对象
     */
    public void getCalendarData(IRequestCycle cycle) throws Exception {
        IData data = this.getContext().getCurrentData(); //	前台页面传过来的数据
        // The same map that initialCalendar unpacks is serialized whole, lists included, so the
        // client sees the same keys.
        this.getContext().setAjax(JSONObject.fromObject(this.doCalendar(data)));
    }
   

    /**
     *  日历数据处理  
     * 
     * @param data 页面传递过来的日历参数，该参数为空时,返回当前时间
     * @return IData 返回的日历数据
     */
       
    private IData doCalendar(IData data) {
        // **************设置选中时间 选中日期数据归档**
        IData r_data = new DataMap();
        int s_year = data.getInt("s_year", 0); // 上次选中的年份
        // Subtracting 1 makes an absent s_month -1, which later marks no selected month; a sent 1
        // becomes 0, January.
        int s_month = data.getInt("s_month", 0) - 1; // 上次选中的月份，和calendar中的要一致
        int s_day = data.getInt("s_day", 0); // 上次选中的天
        int s_hour = data.getInt("s_hour", 0); // 上次选中的小时
        int s_minute = data.getInt("s_minute", 0); // 上次选中的分钟
        int s_second = data.getInt("s_second", 0); // 上次选中的秒

        // S_YEAR is stored as a string, the other S_ values as integers; S_MONTH adds the 1 back,
        // so it is 0 when nothing was selected.
        r_data.put("S_YEAR", s_year + "");
        r_data.put("S_MONTH", s_month + 1);
        r_data.put("S_DAY", s_day);
        r_data.put("S_HOUR", s_hour);
        r_data.put("S_MINUTE", s_minute);
        r_data.put("S_SECOND", s_second);
        // **************设置当前时间**
        GregorianCalendar curCale = new GregorianCalendar();
        // Read from a fresh GregorianCalendar, i.e. the server clock in its default time zone;
        // c_month is 0-based.
        int c_year = curCale.get(Calendar.YEAR); // 当前年份
        int c_month = curCale.get(Calendar.MONTH); // 当前月份,和calendar中的要一致
        int c_day = curCale.get(Calendar.DATE); // 当前日
        int c_hour = curCale.get(Calendar.HOUR_OF_DAY); // 当前小时
        int c_minute = curCale.get(Calendar.MINUTE); // 当前分钟
        int c_second = curCale.get(Calendar.SECOND); // 当前秒

        r_data.put("T_YEAR", c_year + "");
        r_data.put("T_MONTH", c_month + 1);
        r_data.put("T_DAY", c_day);
        r_data.put("T_HOUR", c_hour);
        r_data.put("T_MINUTE", c_minute);
        r_data.put("T_SECOND", c_second);
        // **************设置当前时间off**

        // ************ 获取请求的最新时间 ************
        int year = data.getInt("year", s_year > 0 ? s_year : c_year); // 年份
        // The test is s_month >= 0, so a selected January (0) counts; the 1-based value is shifted
        // back, e.g. month 3 becomes 2.
        int month = data.getInt("month", (s_month >= 0 ? (s_month + 1) : (c_month + 1))) - 1; // 月份 -1为了和calendar保持一致，js需要+1,后台-1
        int day = data.getInt("day", s_day > 0 ? s_day : c_day); // 日
        // Here a selected value must be above 0 to be used, so a selected hour, minute or second
        // of 0 yields the current one instead.
        int hour = data.getInt("hour", s_hour > 0 ? s_hour : c_hour); // 小时
        int minute = data.getInt("minute", s_minute > 0 ? s_minute : c_minute); // 分钟
        int second = data.getInt("second", s_second > 0 ? s_second : c_second); // 秒

        // ************合法性判断************
        year = (year < 1900 || year > 2100) ? c_year : year;
        // After the 0-based shift the month runs 0..11; anything else is replaced by the current
        // month.
        month = (month < 0 || month > 11) ? c_month : month;
        // Day is checked only against 1..31, not against the month's length, so 31 passes for
        // February and is kept in CUR_DAY; the day grid below does not depend on it.
        day = (day < 1 || day > 31) ? c_day : day;
        hour = (hour < 0 || hour > 23) ? c_hour : hour;
        minute = (minute < 0 || minute > 59) ? c_minute : minute;
        second = (second < 0 || second > 59) ? c_second : second;
        // ************合法性判断off************
        // ************ 获取请求的最新时间off ************

        // **************年份数据归档**
        IDataset years = new DatasetList();
        // Twenty years, from six before to thirteen after the displayed one, e.g. 2020 gives
        // 2014..2033, with only the displayed year marked by the focus class.
        for (int i = (year - 6); i <= (year + 13); i++) {
            IData y = new DataMap();
            y.put("YEAR", i);
            y.put("CLS", ("e_button" + ((i == year) ? " e_button-focus" : ""))); // 设置样式
            years.add(y);
        }
        r_data.put("YEARS", years);
        r_data.put("CUR_YEAR", year + "");

        // **************月份数据归档**
        IDataset months = new DatasetList();
        for (int i = 1; i <= 12; i++) {
            IData m = new DataMap();
            // Months 1..9 become zero-padded strings and 10..12 stay integers; i is 1-based, so it
            // is compared with month + 1.
            m.put("MONTH", (i < 10) ? ("0" + i) : i);
            m.put("CLS", ("e_button" + ((i == (month + 1)) ? " e_button-focus" : ""))); // 设置样式
            months.add(m);
        }
        r_data.put("MONTHS", months);
        // Always two digits, e.g. 0-based month 2 gives 03.
        r_data.put("CUR_MONTH", (month + 1 < 10 ? "0" + (month + 1) : month + 1) + "");

        r_data.put("CUR_DAY", day + "");
        r_data.put("CUR_HOUR", hour + "");
        r_data.put("CUR_MINUTE", minute + "");
        r_data.put("CUR_SECOND", second + "");

        // **************日期数据归档**
        Calendar calendar = Calendar.getInstance();
        // Setting day 1 first lets DAY_OF_WEEK give the weekday of the month's first day, 1 for
        // Sunday to 7 for Saturday, which is also its column because each row starts on Sunday;
        // getActualMaximum then gives 28 to 31.
        calendar.set(year, month, 1, hour, minute, second); // 传入设置的参数
        int startWeek = calendar.get(Calendar.DAY_OF_WEEK); // 当月的第一天是每个星期的第几天
        int maxDayNum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH); // 当月总共显示几天
        // startWeek and maxDayNum were already read, so moving to the chosen day does not change
        // them.
        calendar.set(Calendar.DAY_OF_MONTH, day); // 设置当前日

        IDataset days = new DatasetList();
        String dayNum = "";
        String dayCls = "";
        int dayNumber = 0;
        // Five rows of seven give cells 1..35, and cell (j-1)*7+i holds a day only between
        // startWeek and maxDayNum+startWeek-1. e.g. a 31-day month starting on Wednesday (4) fills
        // cells 4..34 and leaves cell 35 blank.
        for (int j = 1; j <= 5; j++) {
            for (int i = 1; i <= 7; i++) {
                IData d = new DataMap();

                dayCls = "";
                if (((j - 1) * 7 + i >= startWeek) && ((j - 1) * 7 + i <= (maxDayNum + startWeek - 1))) {

                    if (dayNumber <= maxDayNum) {
                        dayNumber++;
                        dayNum = dayNumber + "";
                        // Column 1 is Sunday and column 7 is Saturday. The later checks override
                        // these, so today beats a weekend class and the selected day beats today.
                        if ((i % 7) == 1) // 星期天
                            dayCls = "sunday";
                        if ((i % 7) == 0) // 星期六
                            dayCls = "saturday";
                        if (c_year == year && c_month == month && dayNumber == c_day) //当天
                            dayCls = "today";
                        // s_month and month are both 0-based here, so a selection made in another
                        // month or year marks nothing.
                        if (s_year == year && s_month == month && dayNumber == s_day) //当前选中日期
                            dayCls = "on";
                    }
                } else {
                    // Blank cells get &nbsp; as text; dayCls was already reset for every cell.
                    dayNum = "&nbsp;";
                }
                d.put("DAY", dayNum);
                d.put("CLS", dayCls);
                days.add(d);
            }
        }

        // A sixth row holds the days that did not fit. A 31-day month starting on Friday (6) ends
        // at cell 36, so after five rows dayNumber is 30, cell 36 gets day 31 and cells 37..42
        // stay blank.
        if (dayNumber < maxDayNum) {
            for (int i = 1; i <= 7; i++) {
                IData d = new DataMap();
                dayCls = "";
                // The cell index here is 35 + i, so cells past maxDayNum+startWeek-1 stay blank
                // with an empty class.
                if (35 + i > (maxDayNum + startWeek - 1)) {
                    dayNum = "&nbsp;";
                } else if (dayNumber <= maxDayNum) {
                    dayNumber++;
                    dayNum = dayNumber + "";
                    // i is the column in this single row, so columns 1 and 7 are checked directly.
                    if (i == 1)
                        dayCls = "sunday";
                    if (i == 7)
                        dayCls = "saturday";
                    // Same overrides as in the first five rows: today replaces the weekend class,
                    // and the selected day replaces today.
                    if (c_year == year && c_month == month && dayNumber == c_day) //当天
                        dayCls = "today";
                    if (s_year == year && s_month == month && dayNumber == s_day) //当前选中日期
                        dayCls = "on";
                }
                d.put("DAY", dayNum);
                d.put("CLS", dayCls);
                days.add(d);
            }
        } else {
            // When every day already fit, a blank sixth row still follows, so the grid always has
            // 42 cells.
            for (int i = 1; i <= 7; i++) {
                IData d = new DataMap();
                d.put("DAY", "&nbsp;");
                // Filler cells in the blank row use "&nbsp;" as their class, unlike blank cells
                // inside the grid, which use an empty class.
                d.put("CLS", "&nbsp;");
                days.add(d);
            }
        }
        r_data.put("DAYS", days);

        return r_data;
    }

}
