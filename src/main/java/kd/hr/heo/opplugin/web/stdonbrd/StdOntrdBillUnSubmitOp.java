/*
 * Reverts standard onboarding bills to an editable state when a submission is withdrawn.
 * beginOperationTransaction reads the operation source from the operate options. When the source
 * is "opresource_list", only entities whose id appears in the JSON id list are processed;
 * otherwise every entity in the batch is. Each processed bill has its three status fields reset
 * and is saved. Unless its audit status was "E" (the value WFAuditNotPassOp writes), its personnel
 * file is also discarded through PersonFileSyncServiceHelper.
 */
package kd.hr.heo.opplugin.web.stdonbrd;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.heo.business.file.dataservice.PersonFileSyncServiceHelper;
import kd.hr.heo.business.stdonbrd.StdOnbrdServiceHelper;

/**
 * 标准入职单撤回操作
 */
public class StdOntrdBillUnSubmitOp extends HRDataBaseOp {
    private static final Log logger = LogFactory.getLog(StdOntrdBillUnSubmitOp.class);
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // The three status fields are added so they are loaded on the entities, since
        // unSubmitERFile reads auditstatus and writes all three.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("enrollstatus");
        fieldKeys.add("auditstatus");
        fieldKeys.add("billstatus");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        String source = StdOntrdCommon.getOpSource(this.operateOption);
        boolean isFromList = !HRStringUtils.isEmpty(source) && HRStringUtils.equals(source, "opresource_list");
        List<Long> pkIds = new ArrayList<>();
        // For a list call, pkIds limits which bills are reverted. If parsing the id JSON throws,
        // jsonToList returns an empty list, and then no bill in the batch matches.
        if (isFromList) {
            String idJson = this.operateOption.getVariableValue("opresource_pkids");
            pkIds = StdOntrdCommon.jsonToList(idJson);
        }
        this.beginTransaction(e, pkIds, isFromList);
    }

    private void beginTransaction(BeginOperationTransactionArgs e, List<Long> pkIds, boolean isFromList) {
        DynamicObject[] onbrdObjects = e.getDataEntities();
        for (DynamicObject onbrdObject : onbrdObjects) {
            if(!isFromList || pkIds.contains(onbrdObject.getLong("id"))){
                unSubmitERFile(onbrdObject);
            }
        }
    }

    private void unSubmitERFile(DynamicObject onbrdObject) {
        // The status is read before the reset below, because afterwards it would always be "A" and
        // the "E" check could never skip the discard.
        String auditStatus = onbrdObject.getString("auditstatus");

        onbrdObject.set("enrollstatus", "1");
        onbrdObject.set("auditstatus", "A");
        onbrdObject.set("billstatus", "A");
        StdOnbrdServiceHelper.stdOnbrdHelper.saveOne(onbrdObject);
        // 撤回 作废人员档案；已拒绝的无需更新人员档案的状态
        if (!"E".equals(auditStatus)) {
            this.discardERFile(onbrdObject.getLong("id"));
        }
    }

    private void discardERFile(Long personId) {
        // Only IllegalArgumentException is caught and logged, so the status reset already saved
        // stays in the transaction. Other exceptions propagate out of the operation.
        try {
            PersonFileSyncServiceHelper.discardERFile(personId,"heo_stdonbrdevent", "heo_stdonbrdbill");
        }catch (IllegalArgumentException e){
            logger.error(e);
        }
    }
}
