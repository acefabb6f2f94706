/*
 * Checks both phone fields of one personal-info record on the "donothing" operation. The main
 * phone goes with the person id to the HERS validatePhoneHEO service, and its message becomes a
 * fatal error unless isQuit is "Y". The other phone is only format-checked locally with
 * HEOFormatUtils.checkPhone, as a non-fatal error. The two checks are independent, so both can
 * report on one save.
 */
package kd.hr.heo.opplugin.web.validate;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hr.heo.common.util.HEOFormatUtils;

/**
 * @Description 个人信息校验重复手机号及其他手机号码格式
 */
public class FileMsgPhoneValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        //操作标识
        String operationKey = getOperateKey();
        // 操作标识为donothing
        if (HRStringUtils.equalsIgnoreCase(operationKey, "donothing")) {
            //获取单据头及查询后数据包
            final ExtendedDataEntity entry = this.dataEntities[0];
            // 当前主数据实体
            final DynamicObject dy = this.dataEntities[0].getDataEntity();
            String phone = dy.getString("phone");
            // The remote duplicate check runs only for a non-empty main phone.
            if (!StringUtils.isEmpty(phone)) {
                // 员工ID
                final Long personId = dy.getLong("person");
                // 获取HERS中的服务
                Map<String, Object> map = (Map<String, Object>) HRMServiceHelper.invokeHRService("hers", "IHERSService",
                                "validatePhoneHEO", new Object[]{personId, phone});
                final String msg = (String)map.get("msg");
                if (StringUtils.isNotEmpty(msg) && !"Y".equals(map.get("isQuit"))) {
                    // 如果存在，在此实体添加一条错误信息并提示错误
                    this.addFatalErrorMessage(entry , msg);
                }
            }
            String otherPhone = dy.getString("otherphone");
            if (!StringUtils.isEmpty(otherPhone)) {
                // Trimming first lets a number with surrounding spaces pass the format check; the
                // emptiness guard keeps trim away from a null value.
                otherPhone = otherPhone.trim();
            }
            // An empty other phone never errors, whatever checkPhone returns for it.
            if (!HEOFormatUtils.checkPhone(otherPhone) && !StringUtils.isEmpty(otherPhone)) {
                this.addErrorMessage(entry , ResManager.loadKDString("请填写正确的其他手机号码", "FileMsgPhoneValidator_1", "hr-heo-opplugin"));
            }
        }
    }

}
