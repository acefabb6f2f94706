/*
 * Operation plugin for submitting standard onboarding bills. Before the selection is built, it
 * trims the mobile, email and certificate number fields on every entity. It then sets enrollstatus
 * 0, auditstatus B and billstatus B on the selected bills. At transaction end, each selected bill
 * is saved (list source) or has its other person information saved (non-list source), then synced
 * to enrollment data. After the transaction, a new contract bill is requested per selected bill.
 */
package kd.hr.heo.opplugin.web.stdonbrd;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.heo.business.file.dataservice.LaborContractServiceHelper;
import kd.hr.heo.business.file.dataservice.PersonFileSyncServiceHelper;
import kd.hr.heo.business.stdonbrd.StdOnbrdServiceHelper;
import kd.hr.heo.common.util.HEOFormatUtils;

/**
 * @Description 标准入职人员提交
 */
@SuppressWarnings("unchecked")
public class StdOntrdBillSubmitOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Loads the status fields to be set and the three fields that trimBeginEndBlank cleans, so
        // they are present on the entities.
        super.onPreparePropertys(e);
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("enrollstatus");
        fieldKeys.add("auditstatus");
        fieldKeys.add("billstatus");
        fieldKeys.add("mobile");
        fieldKeys.add("peremail");
        fieldKeys.add("certificatenumber");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // Trimming covers every entity, not only the list-selected ones, because it runs before
        // the selection is computed.
        this.trimBeginEndBlank(e);
        String source = StdOntrdCommon.getOpSource(this.operateOption);
        // For example, source opresource_list with pkids [7] and entities 7 and 8 changes only
        // bill 7; any other or empty source changes both.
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
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        String source = StdOntrdCommon.getOpSource(this.operateOption);
        boolean isFromList = !HRStringUtils.isEmpty(source) && HRStringUtils
                .equals(source, "opresource_list");
        List<Long> pkIds = new ArrayList<>();
        if (isFromList) {
            String idJson = this.operateOption.getVariableValue("opresource_pkids");
            pkIds = StdOntrdCommon.jsonToList(idJson);
        }
        endTransaction(e, pkIds, isFromList);
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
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
            // personId here holds the bill id; the same value filters the selection and is later
            // passed to the sync.
            Long personId = onbrdObject.getLong("id");
            if (!isFromList || pkIds.contains(personId)) {
                onbrdObject.set("enrollstatus", "0");
                onbrdObject.set("auditstatus", "B");
                onbrdObject.set("billstatus", "B");
            }
        }
    }

    private void endTransaction(EndOperationTransactionArgs e, List<Long> pkIds, boolean isFromList) {
        DynamicObject[] onbrdObjects = e.getDataEntities();
        for (DynamicObject onbrdObject : onbrdObjects) {
            Long personId = onbrdObject.getLong("id");
            if (!isFromList || pkIds.contains(personId)) {
                // List calls save the bill through StdOnbrdServiceHelper, while non-list calls go
                // through StdOntrdCommon.savePersonOtherInfo; in both cases the sync follows the
                // save.
                if (isFromList) {
                    StdOnbrdServiceHelper.stdOnbrdHelper.saveOne(onbrdObject);
                } else {
                    StdOntrdCommon.savePersonOtherInfo(onbrdObject);
                }
                syncToPersonFile(personId);
            }
        }
    }

    private void afterTransaction(AfterOperationArgs e, List<Long> pkIds, boolean isFromList) {
        DynamicObject[] onbrdObjects = e.getDataEntities();
        for (DynamicObject onbrdObject : onbrdObjects) {
            Long personId = onbrdObject.getLong("id");
            if (!isFromList || pkIds.contains(personId)) {
                // Contract bill creation runs after the transaction, for the same selection as the
                // status step.
                newContractBill(onbrdObject.getLong("id"));
            }
        }
    }

    private void newContractBill(Long personId) {
        LaborContractServiceHelper.newContractBill(personId);
    }

    /**
     * 在预入档案中同步数据
     *
     * @param personId 人员标识
     */
    private void syncToPersonFile(Long personId) {
        PersonFileSyncServiceHelper.syncForStdEnroll(personId);
    }

    /**
     * Each field is trimmed by key through HEOFormatUtils.trimBlank before any status is set.
     */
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
