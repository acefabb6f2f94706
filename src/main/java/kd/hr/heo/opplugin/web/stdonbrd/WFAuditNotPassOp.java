/*
 * Handles the workflow result in which an onboarding bill fails audit. Inside the operation
 * transaction it marks the first bill as rejected, saves it and discards its person file for the
 * standard onboarding event and bill. After the transaction it discards the bill's labour
 * contract. onPreparePropertys makes sure both status fields are loaded before they are set.
 */
package kd.hr.heo.opplugin.web.stdonbrd;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.heo.business.file.dataservice.LaborContractServiceHelper;
import kd.hr.heo.business.file.dataservice.PersonFileSyncServiceHelper;
import kd.hr.heo.business.stdonbrd.StdOnbrdServiceHelper;

/**
 * 标准入职单 审核不通过
 */
public class WFAuditNotPassOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // Without these keys the status fields may not be loaded on the entities, and setting them
        // in the transaction would fail.
        fieldKeys.add("enrollstatus");
        fieldKeys.add("auditstatus");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] onbrdObjects = e.getDataEntities();
        // Only the first entity of the batch is handled; any other entities are left unchanged.
        DynamicObject onbrdObject = onbrdObjects[0];
        onbrdObject.set("auditstatus", "E");
        onbrdObject.set("enrollstatus", "-1");
        StdOnbrdServiceHelper.stdOnbrdHelper.saveOne(onbrdObject);
        PersonFileSyncServiceHelper.discardERFile(onbrdObject.getLong("id"),"heo_stdonbrdevent", "heo_stdonbrdbill");
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        DynamicObject[] onbrdObjects = e.getDataEntities();
        DynamicObject onbrdObject = onbrdObjects[0];
        // Contract discarding runs after the transaction, keyed by the same bill id.
        LaborContractServiceHelper.discardContractBill(onbrdObject.getLong("id"));
    }
}
