/*
 * Checks the dates and certifier phone of a project-experience record on the "save" operation.
 * validateDate fetches the person's birthday through QueryPersonData and tests the start and end
 * dates against birthday, the current day and each other. It then compares the certifier phone
 * with the mobile from the person's pre-enrollment record. Several fatal errors can collect, but
 * an end-before-start failure returns before the phone check.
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
import kd.hr.heo.business.register.dataservice.PreEnrollServiceHelper;
import kd.hr.heo.common.util.HeoDateOperationUtils;

/**
 * @Description 个人信息校验项目经历：开始时间、结束时间、证明人电话
 */
public class FileProjectExpSaveValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        // 操作标识
        String operationKey = getOperateKey();
        // 保存
        if (HRStringUtils.equalsIgnoreCase(operationKey, "save")) {
            final ExtendedDataEntity entry = this.dataEntities[0];
            // 1、校验开始时间、结束时间、证明人电话
            validateDate(entry);
        }
    }

    /**
     * 1、校验开始时间、结束时间、证明人电话
     */
    private void validateDate(ExtendedDataEntity entry) {
        // 1、取得当前记录
        final DynamicObject dy = this.dataEntities[0].getDataEntity();
        // 校验1、校验开始时间、结束时间校验
        // 取出员工信息，用于取出生日期
        final DynamicObject personInfo = QueryPersonData.queryPernontsprop(dy.getLong("person"));
        // birthday may be null; each comparison against it is guarded, so a missing birthday just
        // skips those tests.
        Date birthday = personInfo.getDate("birthday");
        // 1.1、开始时间不为空时，不能早于出生日期，也不能晚于今天
        final Date startDate = dy.getDate("startdate");
        if (!ObjectUtils.isEmpty(startDate)) {
            // 1.1.1 开始日期是否早于出生年月日
            if (!ObjectUtils.isEmpty(personInfo.getDate("birthday"))) {
                if (startDate.compareTo(birthday) < 0) {
                    this.addFatalErrorMessage(entry , ResManager.loadKDString("开始日期不能早于出生日期" , 
                            "FileProjectExpSaveValidator_0" , "hr-heo-opplugin"));
                }
            }
            // 1.1.2 开始日期是否晚于当前日期
            if (startDate.compareTo(HeoDateOperationUtils.getZeroTime()) > 0) {
                // The start date is compared with HeoDateOperationUtils.getZeroTime() rather than
                // with the current moment.
                this.addFatalErrorMessage(entry , ResManager.loadKDString("开始日期不能晚于当前日期" , "FileProjectExpSaveValidator_1" , "hr-heo-opplugin"));
            }
        }
        final Date endDate = dy.getDate("enddate");
        // 1.2、结束时间校验
        if (!ObjectUtils.isEmpty(endDate)) {
            // 1.2.1 结束是否早于出生年月日
            if (!ObjectUtils.isEmpty(personInfo.getDate("birthday"))) {
                if (endDate.compareTo(birthday) < 0) {
                    this.addFatalErrorMessage(entry , ResManager.loadKDString("结束日期不能早于出生日期", "FileProjectExpSaveValidator_2" , "hr-heo-opplugin"));
                }
            }
            
            // 1.2.2 结束日期是否早于开始日期
            if (!ObjectUtils.isEmpty(startDate)) {
                // Example: an end date ten days before the start fails here and returns, so the
                // certifier-phone check below never runs for that save.
                if (endDate.compareTo(startDate) < 0) {
                    this.addFatalErrorMessage(entry , ResManager.loadKDString("结束日期不能早于开始日期", "FileProjectExpSaveValidator_3" , "hr-heo-opplugin"));
                    return;
                }
            }
        } else {
            // An empty end date is treated as now: a start later than the current moment fails,
            // and an empty start date passes.
            final Date now = new Date();
            if (!ObjectUtils.isEmpty(startDate)) {
                if (now.compareTo(startDate) < 0) {
                    this.addFatalErrorMessage(entry , ResManager.loadKDString("结束日期未填写，默认为当前日期，不能早于开始日期", "FileProjectExpSaveValidator_4" , "hr-heo-opplugin"));
                    return;
                }
            }
        }
        
        // 校验2 证明人电话与员工自己的手机号不重复，查询一致则提示重复
        final DynamicObject dynamicObject = PreEnrollServiceHelper.getPreEenrollInfo(dy.getLong("person"));
        // When no pre-enrollment record exists, the phone check is skipped. Equality is exact, so
        // any difference in spacing or formatting passes.
        if (dynamicObject != null && dynamicObject.getString("mobile").equals(dy.getString("certifierphone"))) {
            this.addFatalErrorMessage(entry , ResManager.loadKDString("证明人电话不能和自己的手机号重复", "FileProjectExpSaveValidator_5" , "hr-heo-opplugin"));
        }
        
    }
}
