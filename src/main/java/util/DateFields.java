package util;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 日時を年月日時分秒に分けて保持します。month は Calendar と同じく 0 から始まります。
 */
public class DateFields {

    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
    private final long millis;

    /** 現在の日時 */
    public DateFields() {
        this(System.currentTimeMillis(), false);
    }

    /**
     * @param millis 1970年からのミリ秒
     * @param utc true なら UTC、false なら端末のタイムゾーンで分解します
     */
    public DateFields(long millis, boolean utc) {
        this.millis = millis;
        Calendar calendar = utc ? Calendar.getInstance(TimeZone.getTimeZone("UTC")) : Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
    }

    /** 1970年からのミリ秒 */
    public long getTimestamp() {
        return millis;
    }
}
