/*
 * Formats millisecond values for display with Russian unit abbreviations and month names.
 * changeViewTime splits a duration into days, hours, minutes and seconds and prints only the parts
 * it needs, while the other methods format an epoch-millisecond instant with SimpleDateFormat
 * patterns. viewDate fixes the zone to UTC, but the rest use the JVM default zone and locale, so
 * their output depends on where the code runs. Each call makes its own formatter, and no state is
 * shared between calls.
 */
package tv.tz.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class ViewTime {
    public static String changeViewTime(long newValue) {
        StringBuilder str = new StringBuilder();
        int sec = 0;
        int min = 0;
        int hour = 0;
        int day = 0;
        int count = 0;

        // Milliseconds are truncated to whole seconds first, so 1999 ms becomes 1 s; negative
        // input stays below 60 and is printed as plain seconds.
        newValue = newValue / 1000;

        // count records how many units were carried over, which picks the layout below; e.g.
        // 3725000 ms is 3725 s, giving sec 5 and min 62, then hour 1 and min 2, so count is 2.
        if (newValue >= 60) {
            count++;
            sec = (int) newValue % 60;
            min = (int) newValue / 60;
            if (min >= 60) {
                count++;
                hour = min / 60;
                min = min % 60;
                if (hour >= 24) {
                    count++;
                    day = hour / 24;
                    hour = hour % 24;
                }
            }
        }

        // The leading unit is always printed and zero lower parts are omitted, so 3600 s gives "1ч
        // " and 90061 s gives "1дн 1ч 1м 1с ".
        switch (count) {
            case 0:
                str.append(newValue).append("с ");
                break;
            // Unlike the other branches, the seconds here carry no trailing space, e.g. 125 s
            // gives "2м 5с".
            case 1:
                str.append(min).append("м ");
                if (sec != 0)
                    str.append(sec).append("с");

                break;
            case 2:
                str.append(hour).append("ч ");
                if (min != 0)
                    str.append(min).append("м ");
                if (sec != 0)
                    str.append(sec).append("с ");
                break;
            case 3:
                str.append(day).append("дн ");
                if (hour != 0)
                    str.append(hour).append("ч ");
                if (min != 0)
                    str.append(min).append("м ");
                if (sec != 0)
                    str.append(sec).append("с ");

                break;
            default:
                str.append(newValue);
        }
        return str.toString();
    }

    public static String viewDate(long p_date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        // The date is taken in UTC, so an instant just after local midnight in a zone east of UTC
        // shows the previous day.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = sdf.format(p_date);
        return date;
    }

    public static long getDateWithoutTime(long p_date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        long result = p_date;
        try {
            // Formatting and reparsing the date text in the default zone yields that day's local
            // midnight; if parsing fails, the input is returned unchanged.
            result = sdf.parse(sdf.format(p_date)).getTime();
        } catch (ParseException e) {
        }
        return result;
    }


    public static String viewTime(long date) {
        String rezult;
        // 24-hour clock in the default zone, e.g. 14:05.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        rezult = sdf.format(date);
        return rezult;
    }


    public static String viewDateTime(long date) {
        String rezult;
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        rezult = sdf.format(date);
        return rezult;
    }

    /**
     * @param date - date
     * @param type - 0: полное название месяца, 1: название месяца в родительном падеже, иначе номер месяца
     * @return формат по умолчанию MM
     */
    public static String getMonth(long date, int type) {
        String monthFormat;
        if (type == 0) {
            // Full month name from the default locale.
            monthFormat = new SimpleDateFormat("MMMM").format(date);
        } else if (type==1) {
            monthFormat = new SimpleDateFormat("MM").format(date);
            // Numeric text such as "03" becomes 3, and each value 1 to 12 maps to the genitive
            // Russian month name; anything else falls back to the locale's full name.
            Integer mounthI = Integer.valueOf(monthFormat);
            switch (mounthI) {
                case 1:
                    monthFormat = "января";
                    break;
                case 2:
                    monthFormat = "февраля";
                    break;
                case 3:
                    monthFormat = "марта";
                    break;
                case 4:
                    monthFormat = "апреля";
                    break;
                case 5:
                    monthFormat = "мая";
                    break;
                case 6:
                    monthFormat = "июня";
                    break;
                case 7:
                    monthFormat = "июля";
                    break;
                case 8:
                    monthFormat = "августа";
                    break;
                case 9:
                    monthFormat = "сентября";
                    break;
                case 10:
                    monthFormat = "октября";
                    break;
                case 11:
                    monthFormat = "ноября";
                    break;
                case 12:
                    monthFormat = "декабря";
                    break;
                default:
                    monthFormat = new SimpleDateFormat("MMMM").format(date);
            }

        } else {
            monthFormat = new SimpleDateFormat("MM").format(date);
        }
        return monthFormat;
    }

    public static String getDayOfWeek(long date){
        // Full weekday name in the default locale and zone.
        return new SimpleDateFormat("EEEE").format(date);
    }

    public static String getDay(long date){
        String day = new SimpleDateFormat("dd").format(date);
        try {
            // Parsing drops the leading zero, so "05" becomes "5"; if parsing fails, the padded
            // text is returned.
            Integer integer = Integer.valueOf(day);
            return integer + "";
        } catch (Exception e) {
        }
        return day;
    }


}
