/*
 * Operation plugin whose transaction work runs only for the operation key donothing. For each
 * entity it pushes the record's personal data through QueryPercreData.updateStdPercreData, keyed
 * by the person field. When the credential type id is 1010, it also hands the entity to
 * FilePercreSaveOp.setValueByIdCard. A FilePercreSaveValidator is registered to check the
 * entities.
 */
package kd.hr.heo.opplugin.web.stdonbrd;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.heo.business.dbquery.QueryPercreData;
import kd.hr.heo.opplugin.web.FilePercreSaveOp;
import kd.hr.heo.opplugin.web.validate.FilePercreSaveValidator;

/**
 * @Description : 报到-标准入职-入职档案更新入职人员到员工信息操作插件
 */
public class StdFilePercreSaveOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // 校验码
        e.addValidator(new FilePercreSaveValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // Lower-casing makes the match case-insensitive, so DoNothing also triggers the update;
        // any other key leaves the entities untouched.
        String operationKey = e.getOperationKey().toLowerCase();
        // 空操作
        if("donothing".equals(operationKey)){
            DynamicObject[] dys = e.getDataEntities();
            for (DynamicObject dy : dys) {
                updatePrecre(dy);
            }
        }
    }

    private void updatePrecre(DynamicObject dy) {
        Long personId = dy.getLong("person");
        if (personId != null) {
            // 入职档案更新标准入职-入职档案的个人信息到员工信息-预入档案
            QueryPercreData.updateStdPercreData(personId, dy);
            // 入职档案更新证件校验码
            DynamicObject credentialstype = dy.getDynamicObject("credentialstype");
            // 身份证
            if (!ObjectUtils.isEmpty(credentialstype) && 1010L == credentialstype.getLong("id")) {
                // A new FilePercreSaveOp is built for each matching entity only to call
                // setValueByIdCard with dy.
                FilePercreSaveOp filePercreSaveOp = new FilePercreSaveOp();
                filePercreSaveOp.setValueByIdCard(dy);
            }
        }
    } 
}
