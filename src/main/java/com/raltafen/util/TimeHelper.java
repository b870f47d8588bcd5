/*
 * Formats and converts calendar values as strings for display and storage, using SimpleDateFormat,
 * Calendar and GregorianCalendar. Most methods take or return "yyyy-MM-dd" text. getFormatTime and
 * CountTime take "yyyy-MM-dd HH:mm:ss" text, and the display helpers produce Chinese labels such
 * as weekday names, "今天" or "3天前". The helpers build on each other: getFormatTime and the weekday
 * methods parse through convertToDate, and convertFormat compares each input with the results of
 * getCurrentDate and addDay. The only shared state is the pair of static strings that some
 * "current" getters overwrite and then return; every call creates its own formatter.
 */
package com.raltafen.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeHelper {
    /**
     * Overwritten by getCurrentTime and getCurrentTimeAddYear, so it holds whichever format ran
     * last. The year, month and day getters declare a local of the same name and leave this field
     * untouched.
     */
    private static String CurrentTime; // yyyy-MM-dd HH:mm:ss
    /**
     * Written by getCurrentDate and also by getDate8Bit, so after getDate8Bit runs it holds the
     * eight-digit "yyyyMMdd" form.
     */
    private static String CurrentDate; // yyyy-MM-dd

    /**
     * Returns the four-digit year of the current moment; getCurrentTimeAddYear parses it as an
     * int.
     */
    public static String getCurrentYear() {
        Date NowDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
        String CurrentTime = formatter.format(NowDate);
        return CurrentTime;
    }

    public static String getCurrentMonth() {
        Date NowDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("MM");
        String CurrentTime = formatter.format(NowDate);
        return CurrentTime;
    }
    public static String getCurrentDay() {
        Date NowDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("dd");
        String CurrentTime = formatter.format(NowDate);
        return CurrentTime;
    }

    /**
     * Stores the formatted moment in the static field as well as returning it.
     */
    public static String getCurrentTime() {// yyyy-MM-dd HH:mm:ss
        Date NowDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        CurrentTime = formatter.format(NowDate);
        return CurrentTime;
    }
    
    /**
     * Parses only the leading "yyyy-MM-dd" part, because SimpleDateFormat.parse(String) ignores
     * trailing text, so callers may pass a full date-time string. On a parse failure it prints the
     * stack trace and returns null.
     */
    public static Date convertToDate(String time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = formatter.parse(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Characters 11 to 15 of "yyyy-MM-dd HH:mm:ss" are "HH:mm", and the date part goes through
     * convertToDate. The result is the month and day, two spaces, the long weekday name (which
     * ends in a space), two spaces, then the hour and minute.
     */
    public static String getFormatTime(String time) {
        String hour = time.substring(11, 16);

        String week = TimeHelper.getWeek2(time);
        SimpleDateFormat formatter2 = new SimpleDateFormat("MM月dd日");
        String date = formatter2.format(TimeHelper.convertToDate(time));

        return date + "  " + week + "  " + hour;
    }

    /**
     * Labels a date "今天", "明天" or "后天", with the short weekday in parentheses, when it equals
     * today, today plus one or today plus two; any other date becomes "MM月dd日". Since getWeek ends
     * in a space, a label reads like "今天(周一 )". Every entry is parsed first, so one malformed
     * entry throws and the whole call returns null rather than a partial array.
     */
    public static String[] convertFormat(String[] time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatter2 = new SimpleDateFormat("MM月dd日");
        String[] newDates = new String[time.length];
        try {
            for (int i = 0; i < time.length; i++) {
                String str = time[i];
                Date date = formatter.parse(str);

                // Today's date is fetched again for each comparison, and the comparison is plain
                // string equality, so inputs must use the same zero-padded form.
                if (TimeHelper.getCurrentDate().equals(str)) {
                    newDates[i] = "今天" + "(" + TimeHelper.getWeek(str) + ")";
                } else if (TimeHelper.addDay(TimeHelper.getCurrentDate(), 1)
                        .equals(str)) {
                    newDates[i] = "明天" + "(" + TimeHelper.getWeek(str) + ")";
                } else if (TimeHelper.addDay(TimeHelper.getCurrentDate(), 2)
                        .equals(str)) {
                    newDates[i] = "后天" + "(" + TimeHelper.getWeek(str) + ")";
                } else {
                    newDates[i] = formatter2.format(date);
                }

            }
            return newDates;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取指定日期的星期
     * 
     * @param time yyyy-MM-dd
     * @return 星期，如 "周一 "
     */
    @SuppressWarnings("static-access")
    public static String getWeek(String time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(convertToDate(time));
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives 0 to 6, which matches the
        // array that starts with Sunday.
        int temp = calendar.get(calendar.DAY_OF_WEEK) - 1;

        String[] day = { "周日 ", "周一 ", "周二 ", "周三 ", "周四 ", "周五 ", "周六 " };
        String weekday = day[temp % 7];

        return weekday;
    }

    /**
     * 获取指定日期的星期
     * 
     * @param time yyyy-MM-dd
     * @return 星期，如 "星期一 "
     */
    @SuppressWarnings("static-access")
    public static String getWeek2(String time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(convertToDate(time));
        // Same mapping as getWeek, but with the longer "星期" names.
        int temp = calendar.get(calendar.DAY_OF_WEEK) - 1;

        String[] day = { "星期日 ", "星期一 ", "星期二 ", "星期三 ", "星期四 ", "星期五 ", "星期六 " };
        String weekday = day[temp % 7];

        return weekday;
    }

    /**
     * Any exception from format is swallowed and null is returned.
     */
    public static String convertToString(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String s = null;
        try {
            s = formatter.format(date);
        } catch (Exception e) {
        }
        return s;

    }

    /**
     * The year is the current year plus the offset, so a negative offset gives an earlier year.
     * The rest of the moment follows in "-MM-dd:HH:mm:ss" form, which puts a colon rather than a
     * space between the date and the time. The method also overwrites the static CurrentTime with
     * that suffix alone.
     */
    public static String getCurrentTimeAddYear(int year) {
        Date NowDate = new Date();
        String currentYear = getCurrentYear();
        String addstr = "";
        String currentYear1 = String.valueOf(Integer.parseInt(currentYear)
                + year);
        SimpleDateFormat formatter = new SimpleDateFormat("-MM-dd:HH:mm:ss");
        CurrentTime = formatter.format(NowDate);
        addstr = currentYear1 + CurrentTime;
        return addstr;
    }

    public static String getCurrentDate() {
        Date NowDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        CurrentDate = formatter.format(NowDate);
        return CurrentDate;
    }
    /**
     * Same moment as getCurrentDate but without separators, and it writes this eight-digit form
     * into the shared CurrentDate field.
     */
    public static String getDate8Bit() {
        Date NowDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        CurrentDate = formatter.format(NowDate);
        return CurrentDate;
    }

    /**
    * 日期变量加上天数
    * @param currentdate yyyy-MM-dd
    * @param add_day 12
    * @return yyyy-MM-dd
    */
    public static String addDay(String currentdate, int add_day) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String returnStr = null;
        try {
            // Year, month and day are read from fixed positions, so the input must be zero-padded
            // "yyyy-MM-dd". Shorter or non-numeric text throws, and the method then returns null.
            int year = Integer.parseInt(currentdate.substring(0, 4));
            // GregorianCalendar months are zero-based, so "01" becomes 0.
            int month = Integer.parseInt(currentdate.substring(5, 7)) - 1;
            int day = Integer.parseInt(currentdate.substring(8, 10));
            //设置日期  
            GregorianCalendar gc = new GregorianCalendar(year, month, day);
            //加上指定天数  
            gc.add(GregorianCalendar.DATE, add_day);
            // The calendar carries overflow into the month and year: adding 1 to "yyyy-01-31"
            // gives "yyyy-02-01". A negative add_day moves backwards.
            returnStr = formatter.format(gc.getTime());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnStr;
    }

    /**
     * 在月份字符串后拼接 "01"，得到月份的第一天日期
     */
    public static String getStartDateInPeriod(String period) {
        // No separator is inserted, so the period must already end with one: "yyyy-MM-" becomes
        // "yyyy-MM-01".
        StringBuffer newstr = new StringBuffer(period);
        newstr = newstr.append("01");
        return newstr.toString();
    }

    /**
     * 通过月份得到月份的最后一天日期
     * @param period 2010-01
     * @return 2010-01-31
     */
    public static String getEndDateInPeriod(String period) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        int year = Integer.parseInt(period.substring(0, 4));
        int month = Integer.parseInt(period.substring(5, 7));
        System.err.println(month);
        Calendar cl = Calendar.getInstance();
        // The calendar moves to day 1 of the month, forward one month, then back one day, which
        // lands on the month's last day. This takes month lengths and leap years from the
        // calendar.
        cl.set(year, month - 1, 1);
        cl.add(Calendar.MONTH, 1);
        cl.add(Calendar.DATE, -1);
        return df.format(cl.getTime());
    }

    /**
     * 把时间转换 yyyymmdd转yyyy-mm-dd
     */
    public static String convertStr(String str1) {
        String result = "";
        // Null or empty input gives "". Otherwise the string needs at least eight characters,
        // taken as four, two and two.
        if (str1 != null && !str1.equals("")) {
            result += str1.substring(0, 4);
            result += "-";
            result += str1.substring(4, 6);
            result += "-";
            result += str1.substring(6, 8);
        }

        return result;
    }

    /**
     * 把时间转换 yyyy-mm-dd转yyyymmdd
     */
    public static String convert(String str1) {
        String result = "";
        if (str1 != null && !str1.equals("")) {
            // Splitting on "-" and joining the pieces drops every dash, so text without dashes
            // comes back unchanged.
            String temp[] = str1.split("-");
            for (int i = 0; i < temp.length; i++) {
                result += temp[i];
            }

        }

        return result;
    }    
    
    /**
     * 格式化显示时间
     *
     * @param cTime 时间点
     */
    public static String CountTime(String cTime) {

        if (cTime == null || "".equals(cTime)) return "";

        Date commentTime = null;
        Date currentTime = null;
        //时间格式
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            commentTime = dfs.parse(cTime);
            currentTime = Calendar.getInstance().getTime();

        } catch (ParseException e) {
            e.printStackTrace();
            // 不是完整的日期时间(如只有日期)时无法计算, 与空时间一样不显示
            return "";
        }

        // 进行时间差运算
        long between = (currentTime.getTime() - commentTime.getTime()) / 1000;
        // Each unit is a separate count over the whole span, with a year taken as 360 days and a
        // month as 30 days. Hour, minute and second are remainders within the day, hour and
        // minute.
        long year = between / (24 * 3600 * 360);
        long month = between / (24 * 3600 * 30);
        long week = between / (24 * 3600 * 7);
        long day = between / (24 * 3600);
        long hour = between % (24 * 3600) / 3600;
        long minute = between % 3600 / 60;
        long second = between % 60;

        StringBuffer sb = new StringBuffer();

        // The first non-zero unit wins. For a span of 90000 seconds, year, month and week are 0
        // and day is 1, so the result is "1天前" even though the hour remainder is also 1. A span
        // under one second gives "".
        if (year != 0) {
            sb.append(year + "年");
            return sb.toString() + "前";
        } else if (month != 0) {
            sb.append(month + "个月");
            return sb.toString() + "前";
        } else if (week != 0) {
            sb.append(week + "周");
            return sb.toString() + "前";
        } else if (day != 0) {
            sb.append(day + "天");
            return sb.toString() + "前";
        } else if (hour != 0) {
            sb.append(hour + "小时");
            return sb.toString() + "前";
        } else if (minute != 0) {
            sb.append(minute + "分钟");
            return sb.toString() + "前";
        } else if (second != 0) {
            sb.append(second + "秒");
            return sb.toString() + "前";
        } else {
            return "";
        }


    }
}
