/*
 * Operation plugin for discarding standard onboarding bills. Inside the transaction, each selected
 * bill gets enrollstatus -1 and auditstatus F and is saved through StdOnbrdServiceHelper. After
 * the transaction, LaborContractServiceHelper discards the contract bill keyed by the same bill
 * id. For a list source, only bills whose ids are in the opresource_pkids option are handled;
 * otherwise every entity is.
 */
package kd.hr.heo.opplugin.web.stdonbrd;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.heo.business.file.dataservice.LaborContractServiceHelper;
import kd.hr.heo.business.stdonbrd.StdOnbrdServiceHelper;

/**
 * @Description 标准入职人员信息作废操作
 */
public class StdOntrdBillDiscardOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Adds the two status fields so they are loaded onto the entities that discardERFile sets
        // and saves.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("enrollstatus");
        fieldKeys.add("auditstatus");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        String source = StdOntrdCommon.getOpSource(this.operateOption);
        // A list source needs a non-empty source that equals opresource_list exactly. For example,
        // pkids [101, 103] with entities 101, 102 and 103 handles 101 and 103 only, while an empty
        // source handles all three.
        boolean isFromList = !HRStringUtils.isEmpty(source) && HRStringUtils
                .equals(source, "opresource_list");
        List<Long> pkIds = new ArrayList<>();
        if (isFromList) {
            String idJson = this.operateOption.getVariableValue("opresource_pkids");
            pkIds = StdOntrdCommon.jsonToList(idJson);
        }
        beginTransaction(e, pkIds, isFromList);
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        // The same source check and id list are rebuilt here, so the contract step selects the
        // same bills as the status step.
        String source = StdOntrdCommon.getOpSource(this.operateOption);
        boolean isFromList = !HRStringUtils.isEmpty(source) && HRStringUtils
                .equals(source, "opresource_list");
        List<Long> pkIds = new ArrayList<>();
        if (isFromList) {
            String idJson = this.operateOption.getVariableValue("opresource_pkids");
            pkIds = StdOntrdCommon.jsonToList(idJson);
        }
        afterTransaction(e, pkIds, isFromList);
    }

    private void beginTransaction(BeginOperationTransactionArgs e, List<Long> pkIds, boolean isFromList) {
        DynamicObject[] onbrdObjects = e.getDataEntities();
        for (DynamicObject onbrdObject : onbrdObjects) {
            if (!isFromList || pkIds.contains(onbrdObject.getLong("id"))) {
                discardERFile(onbrdObject);
            }
        }
    }

    private void afterTransaction(AfterOperationArgs e, List<Long> pkIds, boolean isFromList) {
        DynamicObject[] onbrdObjects = e.getDataEntities();
        for (DynamicObject onbrdObject : onbrdObjects) {
            if (!isFromList || pkIds.contains(onbrdObject.getLong("id"))) {
                discardContractBill(onbrdObject.getLong("id"));
            }
        }
    }

    /**
     * The save writes the new statuses inside the operation's transaction, before the contract
     * step that runs afterwards.
     */
    private void discardERFile(DynamicObject onbrdObject) {
        onbrdObject.set("enrollstatus", "-1");
        onbrdObject.set("auditstatus", "F");
        StdOnbrdServiceHelper.stdOnbrdHelper.saveOne(onbrdObject);
    }

    /**
     * The callers pass the bill's own id here.
     */
    private void discardContractBill(Long personId) {
        LaborContractServiceHelper.discardContractBill(personId);
    }
}
