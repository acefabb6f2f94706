/*
 * Unit tests for the static helpers of HEOFormatUtils, CalculateAgeUtil and HeoDateOperationUtils,
 * called directly on fixed or today-relative inputs. Dates are built by date() at midnight in the
 * system default zone, the same zone CalculateAgeUtil uses to turn a Date back into a day, so each
 * expected day is the one the helper sees.
 */
package kd.hr.heo.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * Onboarding utilities: ID number and phone checks, birthday, star sign, zodiac, age, today's zero time.
 */
class HeoUtilsTest {

    private static Date date(LocalDate day) {
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    @Test
    void certfTypeCheckAcceptsValidIdNumbersAndOtherTypes() {
        String wrong = "身份证号码格式有误，请重新填写";
        // Each case is credential type, number and expected message, where an empty string means
        // accepted. The cases are an 18-digit number ending in X, a 15-digit number, the same 18
        // digits with another last character, a 30 February date, 17 digits, and a type other than
        // 1010 whose code goes unchecked.
        String[][] cases = {
            {"1010", "11010519491231002X", ""},
            {"1010", "110105491231002", ""},
            {"1010", "110105194912310021", wrong},
            {"1010", "110105194902300023", wrong},
            {"1010", "11010519491231002", wrong},
            {"1020", "abc", ""}};
        for (String[] c : cases) {
            // The number is passed as the assertion message, so a failure names its case.
            assertEquals(c[2], HEOFormatUtils.certfTypeCheck(c[0], c[1]), c[1]);
        }
        // A null number of type 1010 gives the format message instead of an exception.
        assertEquals(wrong, HEOFormatUtils.certfTypeCheck("1010", null));
    }

    @Test
    void checkPhoneNeedsElevenDigitsStartingWithOne() {
        assertTrue(HEOFormatUtils.checkPhone("13800138000"));
        assertFalse(HEOFormatUtils.checkPhone("23800138000"));
        assertFalse(HEOFormatUtils.checkPhone("1380013800"));
        assertFalse(HEOFormatUtils.checkPhone(null));
    }

    @Test
    void birthdayStarSignAndZodiac() {
        Date birth = date(LocalDate.of(1949, 12, 31));
        assertEquals(birth, CalculateAgeUtil.setBirthday("11010519491231002X"));
        // The 15-digit form gets 19 put before its six date digits, so both forms give 1949-12-31.
        assertEquals(birth, CalculateAgeUtil.setBirthday("110105491231002"));

        assertEquals(12, CalculateAgeUtil.setConstellation(date(LocalDate.of(1990, 1, 19))));
        assertEquals(1, CalculateAgeUtil.setConstellation(date(LocalDate.of(1990, 1, 20))));
        // 22 December is December's start day, so it gives 12 without the wrap from 0.
        assertEquals(12, CalculateAgeUtil.setConstellation(date(LocalDate.of(1990, 12, 22))));
        assertEquals(0, CalculateAgeUtil.setConstellation(null));

        assertEquals(1, CalculateAgeUtil.setSymbolicanimals(date(LocalDate.of(1900, 5, 1))));
        assertEquals(5, CalculateAgeUtil.setSymbolicanimals(date(LocalDate.of(2024, 5, 1))));
        // 1899 checks the floorMod branch, giving 12 rather than 0.
        assertEquals(12, CalculateAgeUtil.setSymbolicanimals(date(LocalDate.of(1899, 5, 1))));
        // 生肖年自立春(2月4日)起
        assertEquals(2, CalculateAgeUtil.setSymbolicanimals(date(LocalDate.of(1986, 2, 3))));
        assertEquals(3, CalculateAgeUtil.setSymbolicanimals(date(LocalDate.of(1986, 2, 4))));
        assertEquals(0, CalculateAgeUtil.setSymbolicanimals(null));
    }

    @Test
    void ageCountsFullYearsAndRefusesFutureBirthday() {
        LocalDate today = LocalDate.now();
        assertEquals(20, CalculateAgeUtil.getAgeByBirth(date(today.minusYears(20))));
        assertEquals(19, CalculateAgeUtil.getAgeByBirth(date(today.minusYears(20).plusDays(1))));
        // Tomorrow is after today, so the future-birthday check throws.
        assertThrows(IllegalArgumentException.class, () -> CalculateAgeUtil.getAgeByBirth(date(today.plusDays(1))));
    }

    @Test
    void zeroTimeIsTodayAtMidnight() {
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_YEAR);
        c.setTime(HeoDateOperationUtils.getZeroTime());
        assertEquals(day, c.get(Calendar.DAY_OF_YEAR));
        // These fields are never negative, so their sum is zero only when each one is zero, which
        // means midnight.
        assertEquals(0, c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) + c.get(Calendar.SECOND)
                + c.get(Calendar.MILLISECOND));
    }
}
