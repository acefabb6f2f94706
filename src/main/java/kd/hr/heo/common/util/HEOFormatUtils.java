/*
 * Holds onboarding input checks: trimming a text field in place, matching an 11-digit phone number
 * that starts with 1, and validating mainland ID numbers when the credential type is the ID card
 * type. ID validation reuses CalculateAgeUtil.setBirthday for the shape and the birth date, then
 * checks the 18th character against a weighted sum.
 */
package kd.hr.heo.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;

/**
 * 入职格式工具：去除首尾空格、手机号格式及证件号码格式校验
 */
public class HEOFormatUtils {

    /**
     * 居民身份证的证件类型ID
     */
    private static final String ID_CARD_TYPE_ID = "1010";
    /**
     * 18位身份证号前17位的加权因子（ISO 7064 MOD 11-2）
     */
    private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * 加权和除以11的余数对应的校验码
     */
    private static final String ID_CARD_CHECK_CODES = "10X98765432";

    /**
     * 去除字段值的首尾空格，非文本的值不处理
     *
     * @param dy 数据对象
     * @param field 字段标识
     */
    public static void trimBlank(DynamicObject dy, String field) {
        Object value = dy.get(field);
        if (value instanceof String) {
            dy.set(field, ((String) value).trim());
        }
    }

    /**
     * 大陆手机号校验：1开头的11位数字
     */
    public static boolean checkPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * 证件号码格式校验，只校验居民身份证：18位（校验码正确）或15位，且含有效的出生日期
     *
     * @param typeId 证件类型ID
     * @param code 证件号码
     * @return 格式正确或非身份证时返回空串，否则返回提示信息
     */
    public static String certfTypeCheck(String typeId, String code) {
        // Any other type passes unchecked, as does a valid ID; an empty string means accepted.
        if (!ID_CARD_TYPE_ID.equals(typeId) || isIdCardCode(code)) {
            return "";
        }
        return ResManager.loadKDString("身份证号码格式有误，请重新填写", "HEOFormatUtils_0", "hr-heo-common");
    }

    private static boolean isIdCardCode(String code) {
        // 出生日期取不到时号码无效；15位号码没有校验码
        if (CalculateAgeUtil.setBirthday(code) == null) {
            return false;
        }
        if (code.length() == 15) {
            return true;
        }
        int sum = 0;
        for (int i = 0; i < ID_CARD_WEIGHTS.length; i++) {
            sum += (code.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
        }
        // The sum mod 11 indexes the check-code string, so a remainder of 2 requires X as the last
        // character.
        return ID_CARD_CHECK_CODES.charAt(sum % 11) == code.charAt(17);
    }
}
