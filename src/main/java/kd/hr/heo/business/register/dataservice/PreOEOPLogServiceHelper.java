/*
 * Appends one operation log row to heo_preoeoplog per call, holding type, description, bill id,
 * operator and the current time; nothing is read or updated.
 */
package kd.hr.heo.business.register.dataservice;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 预入职单操作日志
 */
public class PreOEOPLogServiceHelper {

    /**
     * 记录一条预入职单操作日志
     *
     * @param type 日志类型
     * @param description 描述
     * @param billId 单据id
     * @param userId 操作人
     */
    public static void savePerOEOLog(String type, String description, Long billId, Long userId) {
        HRBaseServiceHelper logHelper = new HRBaseServiceHelper("heo_preoeoplog");
        DynamicObject logObject = logHelper.generateEmptyDynamicObject();
        logObject.set("type", type);
        logObject.set("description", description);
        logObject.set("billid", billId);
        // The operator id comes from the caller, not from the request context, so the caller
        // decides whose id is logged.
        logObject.set("creator", userId);
        logObject.set("createtime", new Date());
        logHelper.saveOne(logObject);
    }
}
