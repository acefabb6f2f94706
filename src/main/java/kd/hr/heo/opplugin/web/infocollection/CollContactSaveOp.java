/*
 * On the "donothing" operation, copies a fixed set of contact fields from each incoming record
 * onto the matching row of "heo_collcontact_update", found by the record's "person" value. The row
 * is updated only if one already exists. A validator for phone input is registered as well.
 */
package kd.hr.heo.opplugin.web.infocollection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.heo.opplugin.web.validate.CollPhoneValidator;

/**
 * @Description 联系人信息维护插件后台增改补充资料列表联系信息
 */
public class CollContactSaveOp extends HRDataBaseOp {
    /**
     * This field list must match the column list queried in updateDyPernontsprop, or setting a
     * field that was not loaded would fail or be lost.
     */
    private static final String[] collContactString = {"phone", "otherphone", "peremail", "home", "live", "telephone", "qq", "wechat", "e1name", "e1relation", "e1phone", "e2name", "e2relation", "e2phone", "liveaddress", "homeaddress"};
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        /** 联系信息保存时手机校验*/
        e.addValidator(new CollPhoneValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        String operationKey = e.getOperationKey();
        // Only the "donothing" key triggers the copy; any other key only runs the base handling.
        if ("donothing".equals(operationKey)) {
            DynamicObject[] dys = e.getDataEntities();
            for (DynamicObject dynamicObject : dys) {
                // The target row is looked up by the record's "person" value, not by the record's
                // own id.
                updateDyPernontsprop(dynamicObject.getLong("person"),"heo_collcontact_update", collContactString, dynamicObject);
            }
        }
    }

    /**
     * 更新联系信息数据表
     * @param personId 人员id
     * @param targetPage 更新的信息数据表
     * @param fileds 所有待更新的字段名
     * @param dynamicObject 取值的数据对象
     */
    private void updateDyPernontsprop(Long personId,String targetPage,String[] fileds, DynamicObject dynamicObject){
        HRBaseServiceHelper dyHelper = new HRBaseServiceHelper(targetPage);
        QFilter dyIdFilter = new QFilter("person", "=", personId);
        QFilter[] dyFilters = {dyIdFilter};
        DynamicObject dy = dyHelper.queryOne("phone,otherphone,peremail,home,live,telephone,qq,wechat,e1name,e1relation,e1phone,e2name,e2relation,e2phone,liveaddress,homeaddress", dyFilters);
        // When no row exists for the person nothing is created, so the copy only updates data that
        // is already there.
        if(!ObjectUtils.isEmpty(dy)){
            for(int i = 0; i < fileds.length; i++) {
                // Every listed field is overwritten, including with null, so a blank field on the
                // incoming record clears the stored value.
                dy.set(fileds[i], dynamicObject.get(fileds[i]));
            }
            dyHelper.updateOne(dy);
        }
    }
}
