/*
 * Builds date and time strings from millisecond timestamps or Date values, reading the fields
 * through a Calendar in the default time zone. The compact forms join year, two-digit month, day,
 * hour and minute with no separators, and formatDateTime puts the date part before the time part.
 * formatDateTimeSlash pads each field with padNumber, while formatFullWidthDateTime hands the same
 * fields to FullWidthNumbers for full-width digits and separators.
 */
package jp.co.sellenix.androidlib.util;

import java.util.Calendar;
import java.util.Date;

/**
 * 表示文字列を作成するクラス.
 * 
 */
public final class DateFormatter {

	/**
	 * Only entries 0 to 9 are reached, since padNumber indexes this table with decimal digits.
	 */
	public static final String[] hexDigits = {
		"0","1","2","3","4","5","6","7","8","9","A","B","C","D","E","F"
	};

    /**
     * Returns the hour (0-23) and the minute, each as two digits with no separator, so 9:05 gives
     * "0905".
     */
    public static final String formatHourMinute(long time) 
    {
		Date date = new Date(time);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

        String hstr, mstr;

        // 時間
        hstr = padNumber(cal.get(Calendar.HOUR_OF_DAY), (short)2);

        // 分
        mstr = padNumber(cal.get(Calendar.MINUTE), (short)2);

        return hstr + mstr;
    }

    /**
     * Prepends the last decimal digit of n until n is 0 and width digits have been written, so
     * short numbers gain leading zeros and long ones are never cut: (7, 2) gives "07", (0, 2)
     * gives "00", and (123, 2) gives "123".
     */
    public static final String padNumber(long n, short width)
    {
		String numStr = "";
		while (n > 0 || width > 0) {
			numStr = hexDigits[(int)(n % 10)] + numStr;
			n /= 10;
			width--;
		}

		return numStr;
    }

	public static String formatDateTime(Date date) {
		long msec = date.getTime();

        String timeStr = formatHourMinute(msec);
        String dateStr = formatDate(msec);
		return new String(dateStr + timeStr);
	}

    public static final String formatDate(long time)
    {
		Date date = new Date(time);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

        String monthStr, dayStr;
        int day;

        // 日
        day = cal.get(Calendar.DATE);

        // 月
        int month = cal.get(Calendar.MONTH) + 1;
        // Calendar months count from 0, so 1 is added; values under 10 get a leading zero, so
        // March gives "03".
        if (month < 10) {
            monthStr = "0" + month;
        } else {
            monthStr = "" + month;
        }

        // 年
        if (day < 10) {
            // Both branches yield year, month and a two-digit day; only days under 10 need the
            // added zero.
            dayStr = "0" + day;
            return new String(cal.get(Calendar.YEAR) + monthStr + dayStr);
        } else {
            return new String(cal.get(Calendar.YEAR) + monthStr + day);
        }

    }

    /**
     * 渡された日付から年月日・時間を取得して「yyyy/MM/dd HH:mm」形式に変換する.
     *
     * @param time 時間
     * @return 変換された日付時間文字列. null が渡された場合は空文字列
     */
    public static String formatDateTimeSlash(Date time)
    {
    	if (time == null) return "";

        Date date = new Date(time.getTime());

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        String yearStr, monthStr, dateStr, timeStr, minuteStr;
        yearStr = DateFormatter.padNumber(cal.get(Calendar.YEAR), (short)4);
        monthStr = DateFormatter.padNumber(cal.get(Calendar.MONTH) + 1, (short)2);
        dateStr = DateFormatter.padNumber(cal.get(Calendar.DATE), (short)2);
        timeStr = DateFormatter.padNumber(cal.get(Calendar.HOUR_OF_DAY), (short)2);
        minuteStr = DateFormatter.padNumber(cal.get(Calendar.MINUTE), (short)2);

        return yearStr + "/" + monthStr + "/" + dateStr + " " + timeStr + ":" + minuteStr;

    }

    /**
     * 全角数字で日付時刻の文字列を作成する
     *
     * @param time 時間
     * @return 全角表記された日付時間文字列. null が渡された場合は空文字列
     */
    public static String formatFullWidthDateTime(Date time)
    {
    	if (time == null) return "";

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);

        // Fields are padded to 4 and 2 full-width digits, and a year with more digits is kept
        // whole.
        String yearStr = FullWidthNumbers.padFullWidth(calendar.get(Calendar.YEAR), 4);
        String monthStr = FullWidthNumbers.padFullWidth(calendar.get(Calendar.MONTH) + 1, 2);
        String dateStr = FullWidthNumbers.padFullWidth(calendar.get(Calendar.DATE), 2);
        String timeStr = FullWidthNumbers.padFullWidth(calendar.get(Calendar.HOUR_OF_DAY), 2);
        String minuteStr = FullWidthNumbers.padFullWidth(calendar.get(Calendar.MINUTE), 2);

        return yearStr + "／" + monthStr + "／" + dateStr + "　" + timeStr + "：" + minuteStr;
    }
}
