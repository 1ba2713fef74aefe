/*
 * Formats and parses date-time text with SimpleDateFormat in the default time zone and locale,
 * creating a new formatter on each call. Each parsing helper returns "" or 0 on a parse failure
 * instead of throwing. timeFormatChange turns a stamp into a short relative label, and the epoch
 * helpers work at minute precision.
 */
package com.rentavan.meishikuaidian.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtil {


    // 补零
    public static String appendZero(int num) {
        // Pads with one leading zero only, e.g. 7 gives "07" and 12 stays "12".
        if (num < 10) {
            return "0" + num;
        } else {
            return String.valueOf(num);
        }
    }

    // 获取时间
    public static String getTimeNow() {
        // Current time as 24-hour hours and minutes, e.g. "09:07".
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        return dateFormat.format(curDate);
    }

    // 获取时间
    public static String getRefreshTime() {
        // Month and day use M and d, so they are not zero-padded, while hours and minutes are.
        SimpleDateFormat dateFormat = new SimpleDateFormat("M月d日 HH:mm");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        return dateFormat.format(curDate);
    }

    // 获取系统时间
    public static String getTimeNow(String type) {
        // The caller's pattern is used as is; an invalid pattern makes the SimpleDateFormat
        // constructor throw IllegalArgumentException.
        SimpleDateFormat dateFormat = new SimpleDateFormat(type);
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * 将yyyy-MM-dd时间格式转成自定义格式
     *
     * @param data
     * @param type
     * @return
     */
    public static String timeChange(String data, String type) {
        // The input must be yyyy-MM-dd, else "" is returned; type can be any SimpleDateFormat
        // pattern.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat format2 = new SimpleDateFormat(type);

        Date date = null;
        try {
            date = format.parse(data);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        return format2.format(date);
    }

    /**
     * 将type1格式的时间转成type2格式
     *
     * @param data
     * @return
     */
    public static String timeChange(String data, String type1, String type2) {
        // The input pattern comes from the caller; text that type1 cannot parse yields "".
        DateFormat format = new SimpleDateFormat(type1);
        DateFormat format2 = new SimpleDateFormat(type2);

        Date date = null;
        try {
            date = format.parse(data);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        return format2.format(date);
    }

    /**
     * 时间格式化描述
     *
     * @param strDate 格式化描述
     *
     * @return
     */
    public static String timeFormatChange(String strDate) {
        String str = "";
        try {
            SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            SimpleDateFormat mDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat mTimeFormatter = new SimpleDateFormat("HH:mm");
            // Compares calendar dates only: today shows HH:mm, yesterday shows 昨天, and any other
            // day, future ones included, shows yyyy-MM-dd.
            Date mDateTime = mFormatter.parse(strDate);
            String mDate = mDateFormatter.format(mDateTime);
            String mTime = mTimeFormatter.format(mDateTime);
            Calendar calendar = Calendar.getInstance();
            String nowDate = mDateFormatter.format(calendar.getTime());
            // 获取前一天的时间
            calendar.add(Calendar.DATE, -1);
            String yesterdayDate = mDateFormatter.format(calendar.getTime());
            if (nowDate.equals(mDate))
                str = mTime;
            else if (yesterdayDate.equals(mDate))
                str = "昨天";
            else
                str = mDate;
        } catch (Exception e) {
            // Any failure, a null or unparsable stamp included, yields "".
            str = "";
        }
        return str;
    }


    public static long getTimePoke(String dateString) {

        // Returns epoch milliseconds at minute precision, or 0 for text not in that form.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = null;
        try {

            date = df.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
        return date.getTime();
    }

    public static String getPokeTime(long timeMillis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // format(Object) treats the Long as epoch milliseconds; the pattern drops seconds.
        return format.format(timeMillis);
    }

    public static long getSystemTimePoke() {
        // The round trip through minute-precision text truncates now to the start of its minute,
        // so the result compares directly with getTimePoke values.
        String dateString = getTimeNow("yyyy-MM-dd HH:mm");
        return getTimePoke(dateString);
    }


    public static String getBookTime(String date, String time, String seatNameNum) {

        // Date and time are joined with a space first. If conversion fails, timeChange gives ""
        // and only seatNameNum, if any, is returned.
        String dateTime = DateTimeUtil.timeChange(date +
                " " + time, "yyyy-MM-dd HH:mm", "MM月dd日HH:mm");
        if (null != seatNameNum)
            dateTime += seatNameNum;
        return dateTime;
    }


}
