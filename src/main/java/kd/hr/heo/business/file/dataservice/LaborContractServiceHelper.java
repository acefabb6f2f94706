/*
 * Keeps one labor contract per bill in heo_laborcontract, found by its person field holding the
 * bill id. newContractBill creates that row only if none exists. The discard and effect calls
 * change its status through one shared update, which does nothing when the bill has no contract
 * yet.
 */
package kd.hr.heo.business.file.dataservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 入职单据的劳动合同：每张单据一份（person 为单据id），状态 0 新建、1 已生效、-1 已废弃
 */
public class LaborContractServiceHelper {

    /**
     * 单据没有劳动合同时新建
     */
    public static void newContractBill(Long billId) {
        HRBaseServiceHelper contractHelper = new HRBaseServiceHelper("heo_laborcontract");
        QFilter personFilter = new QFilter("person", "=", billId);
        // Repeated calls are idempotent: a second call finds the row and leaves its status
        // untouched, even when it is already effective or discarded.
        if (!contractHelper.isExists(new QFilter[]{personFilter})) {
            DynamicObject contractObject = contractHelper.generateEmptyDynamicObject();
            contractObject.set("person", billId);
            contractObject.set("status", "0");
            contractHelper.saveOne(contractObject);
        }
    }

    /**
     * 废弃单据的劳动合同
     */
    public static void discardContractBill(Long billId) {
        updateContractStatus(billId, "-1");
    }

    /**
     * 单据的劳动合同生效
     */
    public static void effectContract(Long billId) {
        updateContractStatus(billId, "1");
    }

    private static void updateContractStatus(Long billId, String status) {
        HRBaseServiceHelper contractHelper = new HRBaseServiceHelper("heo_laborcontract");
        DynamicObject contractObject = contractHelper.queryOne("person,status",
                new QFilter[]{new QFilter("person", "=", billId)});
        // A bill without a contract is skipped silently, so discarding or effecting before
        // newContractBill has no effect.
        if (contractObject != null) {
            contractObject.set("status", status);
            contractHelper.updateOne(contractObject);
        }
    }
}
