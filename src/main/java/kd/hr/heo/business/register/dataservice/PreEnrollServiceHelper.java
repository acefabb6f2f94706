/*
 * Looks up a pre-enrollment bill by its id, loading only id, mobile and email, and returns null
 * when no bill matches; the person id passed in is used as that bill id.
 */
package kd.hr.heo.business.register.dataservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 预入职单数据服务
 */
public class PreEnrollServiceHelper {

    /**
     * 人员的预入职单
     *
     * @param personId 人员id（预入职单id）
     * @return 预入职单，没有时返回null
     */
    public static DynamicObject getPreEenrollInfo(Long personId) {
        QFilter idFilter = new QFilter("id", "=", personId);
        return new HRBaseServiceHelper("heo_preenrollbill").queryOne("id,mobile,email", new QFilter[]{idFilter});
    }
}
