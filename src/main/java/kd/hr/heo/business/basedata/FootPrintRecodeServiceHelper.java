/*
 * Saves one footprint row per call, recording a bill's pre-enrollment status id and enrollment
 * status, stamped with the current user and the current time; each call adds a new row and never
 * updates an earlier one.
 */
package kd.hr.heo.business.basedata;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 入职流程足迹记录
 */
public class FootPrintRecodeServiceHelper {

    /**
     * 记录单据当前的预入职状态和入职状态
     *
     * @param bill 单据
     * @param preEnrollStatus 预入职状态id
     * @param enrollStatus 入职状态
     */
    public static void saveBPRecord(DynamicObject bill, String preEnrollStatus, String enrollStatus) {
        HRBaseServiceHelper footPrintHelper = new HRBaseServiceHelper("heo_enrollfootprintrecord");
        DynamicObject footPrint = footPrintHelper.generateEmptyDynamicObject();
        footPrint.set("bpid", bill.getLong("id"));
        // preEnrollStatus must be decimal number text; null or non-numeric text makes Long.valueOf
        // throw before anything is saved.
        footPrint.set("preenrollstatus", Long.valueOf(preEnrollStatus));
        footPrint.set("enrollstatus", enrollStatus);
        footPrint.set("creator", Long.valueOf(RequestContext.get().getUserId()));
        footPrint.set("createtime", new Date());
        footPrintHelper.saveOne(footPrint);
    }
}
