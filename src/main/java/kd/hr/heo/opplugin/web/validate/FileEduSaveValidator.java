/*
 * Validates an education record on save for the first data entity. validateIsAuthenDegree requires
 * an authentication number for each authentication flag that is set. validateDate and
 * validateGradutionDate compare the admission and graduation dates against the person's birthday,
 * and the admission date against the current date. No check returns early, so one save can collect
 * several messages. The missing-number messages are plain errors, while the date messages are
 * fatal.
 */
package kd.hr.heo.opplugin.web.validate;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hr.heo.business.dbquery.QueryPersonData;
import kd.hr.heo.common.util.HeoDateOperationUtils;

/**
 * @description 教育信息保存校验
 */
public class FileEduSaveValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        String operationKey = this.getOperateKey();
        if (HRStringUtils.equalsIgnoreCase(operationKey, "save")) {
            ExtendedDataEntity entry = this.dataEntities[0];
            // Both checks run in order whatever the other's result.
            validateIsAuthenDegree(entry);
            //日期校验
            validateDate(entry);
        }

    }

    /**
     * 学历/学位认证号校验
     */
    private void validateIsAuthenDegree(ExtendedDataEntity entry) {
        DynamicObject dy = this.dataEntities[0].getDataEntity();

        // 获取是否认证学历字段值
        Boolean isautheneducation = dy.getBoolean("isautheneducation");
        // 获取是否认证学位字段值
        Boolean isauthendegree = dy.getBoolean("isauthendegree");
        // 是否认证学历为“是”且学历认证号为空时，保存提示“请填写 "学历认证号"”
        if (isautheneducation) {

            // Runs only when isautheneducation is true, and then a null or empty diploauthnumber
            // adds the message.
            String diplomanapprove = dy.getString("diploauthnumber");
            if (HRStringUtils.isEmpty(diplomanapprove)) {
                addErrorMessage(entry,
                        ResManager.loadKDString("请填写 \"学历认证号\"", "FileEduSaveValidator_0", "hr-heo-opplugin"));
            }
        }

        // 是否认证学位为“是”且学位认证号为空时，保存提示“请填写 "学位认证号"”
        if (isauthendegree) {
            // Independent of the diploma check above, so both missing numbers can be reported
            // together.
            String degreeapprove = dy.getString("degreeauthnumber");
            if (HRStringUtils.isEmpty(degreeapprove)) {
                addErrorMessage(entry,
                        ResManager.loadKDString("请填写 \"学位认证号\"", "FileEduSaveValidator_1", "hr-heo-opplugin"));
            }
        }
    }

    private void validateDate(ExtendedDataEntity entry) {
        DynamicObject dy = this.dataEntities[0].getDataEntity();
        // The birthday comes from person data loaded by the record's "person" id, not from the
        // education record itself.
        DynamicObject personInfo = QueryPersonData.queryPernontsprop(dy.getLong("person"));
        // 获取员工的出生日期
        Date birthday = personInfo.getDate("birthday");
        // 获取入学日期
        Date admissionDate = dy.getDate("admissiondate");
        // A missing admission date skips both admission checks.
        if(!ObjectUtils.isEmpty(admissionDate)){
            // 若出生日期存在，入学日期不能早于出生日期
            if(!ObjectUtils.isEmpty(personInfo.getDate("birthday"))){
                // For example, a birthday of 2000-05-01 and an admission date of 1999-09-01 give a
                // compareTo below 0, so the fatal error is added.
                if(admissionDate.compareTo(birthday) < 0){
                    addFatalErrorMessage(entry,
                            ResManager.loadKDString("入学日期不能早于出生日期", "FileEduSaveValidator_2", "hr-heo-opplugin"));
                }
            }
            // 入学日期不可晚于当前日期
            if(admissionDate.compareTo(HeoDateOperationUtils.getZeroTime()) > 0){
                // Added when the admission date is later than the value returned by
                // HeoDateOperationUtils.getZeroTime().
                addFatalErrorMessage(entry,
                        ResManager.loadKDString("入学日期不能晚于当前日期", "FileEduSaveValidator_3", "hr-heo-opplugin"));
            }
        }
        // 毕业日期不能早于出生日期
        validateGradutionDate(entry, personInfo, birthday);
    }

    /**
     * Receives the birthday already loaded in validateDate, so the person data is not queried
     * again.
     */
    private void validateGradutionDate(ExtendedDataEntity entry, DynamicObject personInfo, Date birthday) {
        DynamicObject dy = this.dataEntities[0].getDataEntity();
        Date gradutionDate = dy.getDate("gradutiondate");
        // 毕业日期与出生日期都存在时才比较
        if(!ObjectUtils.isEmpty(gradutionDate) && !ObjectUtils.isEmpty(personInfo.getDate("birthday"))
                && gradutionDate.compareTo(birthday) < 0){
            // Equal dates pass, because only a negative compareTo fails.
            addFatalErrorMessage(entry,
                    ResManager.loadKDString("毕业日期不能早于出生日期", "FileEduSaveValidator_4", "hr-heo-opplugin"));
        }
    }
}
