/*
 * Gives midnight at the start of today, in the JVM's default time zone, as a Date.
 */
package kd.hr.heo.common.util;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

/**
 * 入职日期工具
 */
public class HeoDateOperationUtils {

    /**
     * 今天零点（00:00:00.000）
     */
    public static Date getZeroTime() {
        return Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
