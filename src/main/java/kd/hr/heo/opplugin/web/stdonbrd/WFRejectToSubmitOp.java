/*
 * Handles a workflow rejection that sends an onboarding bill back to submission. It resets both
 * status fields on the first bill in the batch and saves it within the operation transaction.
 */
package kd.hr.heo.opplugin.web.stdonbrd;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.heo.business.stdonbrd.StdOnbrdServiceHelper;

public class WFRejectToSubmitOp extends HRDataBaseOp {


    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // Both status fields are requested so they are loaded before being set in the transaction.
        fieldKeys.add("enrollstatus");
        fieldKeys.add("auditstatus");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] onbrdObjects = e.getDataEntities();
        // Only the first entity is updated, to enrollstatus "0" and auditstatus "G". Unlike the
        // audit-failure case, no files or contracts are discarded.
        DynamicObject onbrdObject = onbrdObjects[0];
        onbrdObject.set("enrollstatus", "0");
        onbrdObject.set("auditstatus", "G");
        StdOnbrdServiceHelper.stdOnbrdHelper.saveOne(onbrdObject);
    }
}
