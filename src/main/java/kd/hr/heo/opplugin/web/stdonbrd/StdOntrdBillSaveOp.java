/*
 * Operation plugin run when standard onboarding data is saved. Inside the transaction, it trims
 * the mobile, email and certificate number fields and fills enrollstatus 1 and auditstatus A when
 * they are empty. It also assigns a fresh id to a zero aperson and stores related person
 * information through StdOntrdCommon. After the transaction, it asks LaborContractServiceHelper
 * for a new contract bill for each entity.
 */
package kd.hr.heo.opplugin.web.stdonbrd;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.ORM;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.heo.business.file.dataservice.LaborContractServiceHelper;
import kd.hr.heo.common.util.HEOFormatUtils;

/**
 * @Description 保存标准入职入职数据
 */
public class StdOntrdBillSaveOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("enrollstatus");
        fieldKeys.add("auditstatus");
        fieldKeys.add("aperson");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // Trimming runs before beginTransaction, so savePersonOtherInfo sees the trimmed values.
        this.trimBeginEndBlank(e);
        this.beginTransaction(e, e.getOperationKey());
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        newContractBill(e);
    }

    private void beginTransaction(BeginOperationTransactionArgs e, String op) {
        DynamicObject[] onbrdObjects = e.getDataEntities();
        // One bos_user id is reserved per entity up front and matched by index. For example, with
        // three entities where only the second has aperson 0, that entity gets apersons[1] and the
        // other two ids go unused.
        long[] apersons = ORM.create().genLongIds("bos_user", onbrdObjects.length);
        for (int i = 0; i < onbrdObjects.length; i++) {
            DynamicObject onbrdObject = onbrdObjects[i];
            if (HRStringUtils.isEmpty(onbrdObject.getString("enrollstatus"))) {
                onbrdObject.set("enrollstatus", "1");
            }
            if (HRStringUtils.isEmpty(onbrdObject.getString("auditstatus"))) {
                onbrdObject.set("auditstatus", "A");
            }
            // A non-zero aperson is kept, so saving again does not replace it.
            if (0L == onbrdObject.getLong("aperson")) {
                onbrdObject.set("aperson", apersons[i]);
            }
            StdOntrdCommon.savePersonOtherInfo(onbrdObject);
        }
    }

    private void newContractBill(AfterOperationArgs e) {
        DynamicObject[] onbrdObjects = e.getDataEntities();
        for (DynamicObject onbrdObject : onbrdObjects) {
            // No list filter applies here: every saved entity gets a contract bill request.
            LaborContractServiceHelper.newContractBill(onbrdObject.getLong("id"));
        }
    }

    private void trimBeginEndBlank(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntity = e.getDataEntities();
        for (DynamicObject dynObj : dataEntity) {
            // 手机号去首尾空格
            HEOFormatUtils.trimBlank(dynObj, "mobile");
            // 邮箱去首尾空格
            HEOFormatUtils.trimBlank(dynObj, "peremail");
            // 证件号去首尾空格
            HEOFormatUtils.trimBlank(dynObj, "certificatenumber");
        }
    }
}
