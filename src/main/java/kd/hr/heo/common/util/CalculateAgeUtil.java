/*
 * Derives birth-related values. setBirthday takes the birth date out of an 18- or 15-digit ID
 * number. setConstellation, setSymbolicanimals and getAgeByBirth turn a Date into a star sign
 * number, a zodiac number and an age in full years. All three convert through toLocalDate in the
 * system default zone, and the first two return 0 for a null date.
 */
package kd.hr.heo.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.Date;

/**
 * 根据身份证号及出生日期计算出生日期、星座、生肖和年龄
 */
public class CalculateAgeUtil {

    /**
     * 每月中下一个星座开始的日子：1月20日起水瓶座(1)，2月19日起双鱼座(2)……12月22日起摩羯座(12)
     */
    private static final int[] SIGN_START_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    /**
     * 取身份证号中的出生日期：18位号码的第7至14位，15位号码的第7至12位（19yyMMdd）
     *
     * @param idCode 身份证号
     * @return 出生日期，号码中没有有效日期时返回null
     */
    public static Date setBirthday(String idCode) {
        String birthText;
        // Only an uppercase X is accepted as the last character, so a lowercase x falls through to
        // null.
        if (idCode != null && idCode.matches("\\d{17}[\\dX]")) {
            birthText = idCode.substring(6, 14);
        } else if (idCode != null && idCode.matches("\\d{15}")) {
            birthText = "19" + idCode.substring(6, 12);
        } else {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing makes an impossible date such as 19490230 throw, which gives null
        // instead of rolling over into March.
        format.setLenient(false);
        try {
            return format.parse(birthText);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 星座：1水瓶座、2双鱼座、3白羊座、4金牛座、5双子座、6巨蟹座、7狮子座、8处女座、9天秤座、10天蝎座、11射手座、12摩羯座；
     * 没有出生日期时为0
     */
    public static int setConstellation(Date birthday) {
        if (birthday == null) {
            return 0;
        }
        LocalDate birth = toLocalDate(birthday);
        int month = birth.getMonthValue();
        // Example: 19 January is below the start day 20, so sign is 0 and turns into 12; 20
        // January gives 1.
        int sign = birth.getDayOfMonth() >= SIGN_START_DAYS[month - 1] ? month : month - 1;
        return sign == 0 ? 12 : sign;
    }

    /**
     * 生肖：1鼠、2牛……12猪，生肖年自立春(2月4日)起，2月4日前出生的计入上一年，1900年为鼠年；没有出生日期时为0
     */
    public static int setSymbolicanimals(Date birthday) {
        if (birthday == null) {
            return 0;
        }
        LocalDate birth = toLocalDate(birthday);
        // Example: 1986-02-03 is before 4 February and counts as 1985, and (1985-1900) mod 12 + 1
        // = 2; 1986-02-04 gives 3.
        int year = birth.isBefore(LocalDate.of(birth.getYear(), 2, 4)) ? birth.getYear() - 1 : birth.getYear();
        // floorMod keeps years before 1900 in range: 1899 gives -1 mod 12 = 11, then 12.
        return Math.floorMod(year - 1900, 12) + 1;
    }

    /**
     * 周岁年龄
     *
     * @throws IllegalArgumentException 出生日期晚于今天
     */
    public static int getAgeByBirth(Date birthday) {
        LocalDate birth = toLocalDate(birthday);
        LocalDate today = LocalDate.now();
        if (birth.isAfter(today)) {
            throw new IllegalArgumentException("The birthday " + birth + " is after today.");
        }
        // Period counts whole years only, so the day before a 20th birthday still gives 19.
        return Period.between(birth, today).getYears();
    }

    private static LocalDate toLocalDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
