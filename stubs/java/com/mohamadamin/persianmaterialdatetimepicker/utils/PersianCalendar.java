// Stand-in for PersianMaterialDateTimePicker's PersianCalendar, written for this project: a
// GregorianCalendar that also gives its date in the Persian (Solar Hijri) calendar.
package com.mohamadamin.persianmaterialdatetimepicker.utils;

import java.util.GregorianCalendar;
import java.util.Locale;

public class PersianCalendar extends GregorianCalendar {
    /** Day number of 1 Farvardin 1403 (2024-03-20), the anchor the walk starts from. */
    private static final long ANCHOR = dayNumber(2024, 3, 20);

    public PersianCalendar() {
        super();
    }

    /** The date as "yyyy/MM/dd" in the Persian calendar, e.g. 2024-03-20 gives "1403/01/01". */
    public String getPersianShortDate() {
        long d = dayNumber(get(YEAR), get(MONTH) + 1, get(DAY_OF_MONTH)) - ANCHOR;
        int year = 1403;
        while (d < 0) d += yearLength(--year);
        while (d >= yearLength(year)) d -= yearLength(year++);
        // Months 1-6 have 31 days, 7-11 have 30, and Esfand 29 (30 in a leap year).
        int month = d < 186 ? (int) (d / 31) + 1 : (int) ((d - 186) / 30) + 7;
        int day = d < 186 ? (int) (d % 31) + 1 : (int) ((d - 186) % 30) + 1;
        return String.format(Locale.US, "%04d/%02d/%02d", year, month, day);
    }

    /** Leap years by the 33-year cycle, which matches the observed calendar for 1178-1634 AP. */
    private static int yearLength(int persianYear) {
        return ((25 * persianYear + 11) % 33 + 33) % 33 < 8 ? 366 : 365;
    }

    /** Days since 1 March of year 0 in the proleptic Gregorian calendar (year >= 1, month 1-12). */
    private static long dayNumber(int y, int m, int d) {
        if (m < 3) {
            y--;
            m += 12;
        }
        return 365L * y + y / 4 - y / 100 + y / 400
                + (153 * (m - 3) + 2) / 5 + d - 1;
    }
}
