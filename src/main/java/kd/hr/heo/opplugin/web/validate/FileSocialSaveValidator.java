/*
 * Format-checks the identity numbers in social-account rows on the "save" operation. Unlike the
 * other validators, it loops over every data entity and reports each failure against its own row.
 */
package kd.hr.heo.opplugin.web.validate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hr.heo.common.util.HEOFormatUtils;

/**
 * @Description 个人信息保存校验社交账号身份证号
 */
public class FileSocialSaveValidator extends HRDataBaseValidator {

    private static final String KEY_TYPE_IDCARD_NUMBER = "1010_S";

    @Override
    public void validate() {
        super.validate();
        // 操作标识
        String operationKey = getOperateKey();
        if (HRStringUtils.equalsIgnoreCase(operationKey, "save")) {
            // 保存前触发证件校验
            this.validateCertfType();
        }
    }

    /**
     * 保存前触发证件校验
     */
    private void validateCertfType() {
        // A null or empty batch has nothing to check.
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        int len = dataEntities.length;
        for (int i = 0; i < len; i++) {
            // 1、判断当前行是否为证件信息
            DynamicObject dy = this.dataEntities[i].getDataEntity();
            DynamicObject typeObject = dy.getDynamicObject("documenttype");
            String code = dy.getString("documentnumber");
            if (typeObject != null && !HRStringUtils.isEmpty(code)) {
                // 2. 证件校验，填写证件类型可以看到，判断证件格式
                if (KEY_TYPE_IDCARD_NUMBER.equals(typeObject.getString("number"))) { // 判断是证件类型的情况下再进行校验
                    // Only a row whose type number equals KEY_TYPE_IDCARD_NUMBER is checked. Rows
                    // with another type, no type or an empty number are accepted as they are. As
                    // in the credential validator, the format check is keyed by the type's id.
                    String msg = HEOFormatUtils.certfTypeCheck(typeObject.getString("id") , code);
                    if (!HRStringUtils.isEmpty(msg)) {
                        this.addFatalErrorMessage(dataEntities[i] , msg);
                    }
                }
            }
        }
    }
}
