/*
 * Rejects a personal email that the HERS service reports as already taken. On the "donothing"
 * operation it reads peremail and person from the first data entity and passes both to
 * validateEmailHEO. A returned message becomes a non-fatal error.
 */
package kd.hr.heo.opplugin.web.validate;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * @Description 个人信息校验邮箱是否重复
 */
public class FileMsgEmailValidator extends HRDataBaseValidator {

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
            // 个人邮箱
            String email = dy.getString("peremail");
            // A null or empty email skips the remote call, so leaving the field blank never raises
            // this error.
            if (StringUtils.isNotEmpty(email)) {
                // 员工ID
                final Long personId = dy.getLong("person");
                // 获取HERS中的服务
                Map<String, Object> map =
                        (Map<String, Object>) HRMServiceHelper.invokeHRService("hers",
                                "IHERSService", "validateEmailHEO", new Object[]{personId, email});
                String msg = (String) map.get("msg");
                // A message is ignored only when isQuit is exactly "Y"; any other value, including
                // a missing key, keeps the error.
                if (StringUtils.isNotEmpty(msg) && !"Y".equals(map.get("isQuit"))) {
                    this.addErrorMessage(entry , msg);
                }
            }

        }
    }
}
