/*
 * Saves internship bills through a helper bound to the heo_intshpbill entity; each
 * InternShipFactory call builds a fresh instance.
 */
package kd.hr.heo.business.basedata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 实习单数据服务
 */
public class InternShipBillHelper {

    private final HRBaseServiceHelper intShpBillHelper = new HRBaseServiceHelper("heo_intshpbill");

    /**
     * 保存实习单
     */
    public void saveIntShpInfo(DynamicObject bill) {
        intShpBillHelper.saveOne(bill);
    }
}
