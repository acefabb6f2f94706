/*
 * Checks the two emergency contacts on the first data entity for the "donothing" operation. Each
 * phone, when filled, must pass HEOFormatUtils.checkPhone. The second contact's name, relation and
 * phone must be either all filled or all empty. All three checks run, so one save can report up to
 * three fatal errors.
 */
package kd.hr.heo.opplugin.web.validate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hr.heo.common.util.HEOFormatUtils;

/**
 * @Description 个人信息保存校验紧急联系人1、紧急联系人2的电话及紧急联系人2信息完整性
 */
public class FileUrgencePhoneValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        // 操作标识
        String operationKey = getOperateKey();
        if (HRStringUtils.equalsIgnoreCase(operationKey, "donothing")) {
            final ExtendedDataEntity entry = this.dataEntities[0];

            final DynamicObject dy = this.dataEntities[0].getDataEntity();
            // 1.紧急联系人1-电话 是否非法,为空不校验
            final String e1Phone = dy.getString("e1phone");
            // The empty test makes a blank phone acceptable, whatever checkPhone returns for it.
            if (!HEOFormatUtils.checkPhone(e1Phone) && !HRStringUtils.isEmpty(e1Phone)) {
                this.addFatalErrorMessage(entry , ResManager.loadKDString("紧急联系人1联系电话格式有误，请重新填写",
                        "FileUrgencePhoneValidator_0" , "hr-heo-opplugin"));
            }

            // 2.紧急联系人2-电话 是否非法,为空不校验
            final String e2Phone = dy.getString("e2phone");
            if (!HEOFormatUtils.checkPhone(e2Phone) && !HRStringUtils.isEmpty(e2Phone)) {
                this.addFatalErrorMessage(entry , ResManager.loadKDString("紧急联系人2联系电话格式有误，请重新填写",
                        "FileUrgencePhoneValidator_1" , "hr-heo-opplugin"));
            }

            // 校验紧急联系人2信息时，必填信息为：姓名、关系、电话
            final boolean e2NameIsEmpty =  HRStringUtils.isEmpty(dy.getString("e2name"));
            // Relation is read as a raw value and tested with ObjectUtils.isEmpty rather than as a
            // string.
            final boolean e2RelationIsEmpty = ObjectUtils.isEmpty(dy.get("e2relation"));
            final boolean e2PhoneIsEmpty = HRStringUtils.isEmpty(e2Phone);

            // The operands are plain booleans, so the non-short-circuit & gives the same result as
            // &&, and & binds tighter than ||. Example: name and phone filled but relation empty
            // match neither the all-empty nor the all-filled case, so the else branch adds the
            // error.
            if (e2NameIsEmpty & e2RelationIsEmpty & e2PhoneIsEmpty || !e2NameIsEmpty & !e2RelationIsEmpty & !e2PhoneIsEmpty) {
                //如果未填写或全部填写
            } else {
                this.addFatalErrorMessage(entry , ResManager.loadKDString("请将紧急联系人2的信息补充完整或清空",
                        "FileUrgencePhoneValidator_2" , "hr-heo-opplugin"));
            }
        }
    }

}
