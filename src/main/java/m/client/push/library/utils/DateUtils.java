/*
 * Formats today's date shifted by a day count, or the current time, as digits in the device's
 * default time zone.
 */
package m.client.push.library.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateUtils {

    /**
     * 오늘에서 days 만큼 이동한 날짜를 년, 월, 일 사이에 separator 를 넣어 반환한다.
     * 예) getDate(-1, "") : 어제 날짜 yyyyMMdd
     */
    public String getDate(int days, String separator) {
        Calendar cal = Calendar.getInstance();
        // Calendar carries the shift across month and year ends; days -1 with separator "-" gives
        // yesterday as yyyy-MM-dd.
        cal.add(Calendar.DATE, days);
        // Locale.US keeps the digits ASCII whatever the device locale.
        return new SimpleDateFormat("yyyy" + separator + "MM" + separator + "dd", Locale.US).format(cal.getTime());
    }

    /**
     * 현재 시간 yyyyMMddHHmmss
     */
    public String getCurrentTime2() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(Calendar.getInstance().getTime());
    }
}
