/*
 * Validates the contact phone fields of a single record on the save and donothing operations. The
 * checks run in a fixed order: the format of each emergency contact phone, completeness of the
 * second contact's name, relation and phone, the personal phone against both emergency phones, and
 * then a duplicate between the two emergency phones. Each failed check adds one message and
 * returns, so at most one message is reported per run. The last check yields a warning instead of
 * a fatal error.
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
 * 联系电话校验
 */
public class CollPhoneValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        String operationKey = this.getOperateKey();
        if (HRStringUtils.equalsIgnoreCase(operationKey, "save") || HRStringUtils.equalsIgnoreCase(operationKey,
            "donothing")) {
            // Only the first entity of the batch is examined; the rest are not validated here.
            ExtendedDataEntity entry = this.dataEntities[0];
            DynamicObject dy = this.dataEntities[0].getDataEntity();
            // An empty phone passes this step; only a filled-in value that fails
            // HEOFormatUtils.checkPhone is rejected.
            String e1Phone = dy.getString("e1phone");
            // 若“紧急联系人1联系电话”存在且格式有误则不允许保存
            if (!HEOFormatUtils.checkPhone(e1Phone) && !HRStringUtils.isEmpty(e1Phone)) {
                addFatalErrorMessage(entry,
                    ResManager.loadKDString("紧急联系人1联系电话格式有误，请重新填写",
                        "CollPhoneValidator_0", "hr-heo-opplugin"));
                return;
            }
            // 若“紧急联系人2联系电话”存在且格式有误则不允许保存
            String e2Phone = dy.getString("e2phone");
            if (!HEOFormatUtils.checkPhone(e2Phone) && !HRStringUtils.isEmpty(e2Phone)) {
                addFatalErrorMessage(entry,
                    ResManager.loadKDString("紧急联系人2联系电话格式有误，请重新填写",
                            "CollPhoneValidator_1", "hr-heo-opplugin"));
                return;
            }

            // 紧急联系人2信息要么都填全，要么都为空
            boolean e2NameIsEmpty = HRStringUtils.isEmpty(dy.getString("e2name"));
            boolean e2RelationIsEmpty = ObjectUtils.isEmpty(dy.get("e2relation"));
            boolean e2PhoneIsEmpty = HRStringUtils.isEmpty(e2Phone);

            // True when the three fields are all empty or all filled; for example, a name with no
            // relation and no phone gives false and a fatal error.
            boolean e2Check = e2NameIsEmpty & e2RelationIsEmpty & e2PhoneIsEmpty ||
                (!e2NameIsEmpty & !e2RelationIsEmpty & !e2PhoneIsEmpty);
            if (!e2Check) {
                addFatalErrorMessage(entry,
                    ResManager.loadKDString("请将紧急联系人2的信息补充完整或清空",
                        "CollPhoneValidator_2", "hr-heo-opplugin"));
                return;
            }

            // 手机号与紧急联系人手机号不能相同
            String phone = dy.getString("phone");
            // && binds tighter than ||. Each comparison needs its emergency phone to be non-empty.
            if (phone.equals(e2Phone) && !HRStringUtils.isEmpty(e2Phone) || phone.equals(e1Phone)
                && !HRStringUtils.isEmpty(e1Phone)) {
                addFatalErrorMessage(entry,
                    ResManager.loadKDString("个人手机号和紧急联系人手机号不能相同",
                        "CollPhoneValidator_3", "hr-heo-opplugin"));
                return;
            }

            // 紧急联系人1与紧急联系人2手机号重复
            if (e1Phone.equals(e2Phone) && !HRStringUtils.isEmpty(e2Phone)) {
                // Equal emergency phones are only a warning, unlike the fatal errors above.
                addWarningMessage(entry,
                    ResManager.loadKDString("紧急联系人手机号重复",
                        "CollPhoneValidator_4", "hr-heo-opplugin"));
                return;
            }
        }
    }

}
