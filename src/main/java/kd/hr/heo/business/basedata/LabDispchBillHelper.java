/*
 * Saves labor-dispatch bills through one shared instance whose helper is bound to the
 * heo_labdispchbill entity.
 */
package kd.hr.heo.business.basedata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 劳务派遣单数据服务
 */
public class LabDispchBillHelper {

    /**
     * The single instance returned by getInstance; its only field is final, so callers share it as
     * is.
     */
    private static final LabDispchBillHelper INSTANCE = new LabDispchBillHelper();

    private final HRBaseServiceHelper labDispchBillHelper = new HRBaseServiceHelper("heo_labdispchbill");

    public static LabDispchBillHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 保存劳务派遣单
     */
    public void saveLabDispchInfo(DynamicObject bill) {
        labDispchBillHelper.saveOne(bill);
    }
}
