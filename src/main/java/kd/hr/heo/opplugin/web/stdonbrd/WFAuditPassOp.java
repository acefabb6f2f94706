/*
 * Completes workflow approval of a standard onboarding bill. The first entity is stamped with
 * audit status "C", the current date, and the current user as auditor. Whether
 * HRDateTimeUtils.dayBefore holds for effectdate against now then picks one of two branches. If it
 * holds, enroll status becomes "2", the event effect date is set to now, and the personnel file is
 * made effective. If it does not hold, enroll status becomes "-2" and nothing else is activated.
 * After the transaction step, the same date test decides whether the labor contract is made
 * effective.
 */
package kd.hr.heo.opplugin.web.stdonbrd;

import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.heo.business.file.dataservice.LaborContractServiceHelper;
import kd.hr.heo.business.file.dataservice.PersonFileSyncServiceHelper;
import kd.hr.heo.business.stdonbrd.StdOnbrdServiceHelper;

/**
 * 标准入职单 审核通过
 */
public class WFAuditPassOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // eventeffectdate is loaded even though only the first branch writes it.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("auditstatus");
        fieldKeys.add("auditdate");
        fieldKeys.add("auditor");
        fieldKeys.add("effectdate");
        fieldKeys.add("enrollstatus");
        fieldKeys.add("eventeffectdate");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] onbrdObjects = e.getDataEntities();
        DynamicObject onbrdObject = onbrdObjects[0];
        onbrdObject.set("auditstatus", "C");
        onbrdObject.set("auditdate", new Date());
        onbrdObject.set("auditor", RequestContext.get().getUserId());
        // The bill is saved in both branches, so the audit stamp is kept whichever enroll status
        // is chosen.
        if (HRDateTimeUtils.dayBefore(onbrdObject.getDate("effectdate"), new Date())) {
            onbrdObject.set("enrollstatus","2");
            onbrdObject.set("eventeffectdate",new Date());
            StdOnbrdServiceHelper.stdOnbrdHelper.saveOne(onbrdObject);
            this.effectFile(onbrdObject.getLong("id"));
        } else {
            onbrdObject.set("enrollstatus","-2");
            StdOnbrdServiceHelper.stdOnbrdHelper.saveOne(onbrdObject);
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        DynamicObject[] onbrdObjects = e.getDataEntities();
        DynamicObject onbrdObject = onbrdObjects[0];
        // The date test runs again here with a new current date instead of reusing the result from
        // beginOperationTransaction.
        if (HRDateTimeUtils.dayBefore(onbrdObject.getDate("effectdate"), new Date())) {
            LaborContractServiceHelper.effectContract(onbrdObject.getLong("id"));
        }
    }

    private void effectFile(Long personId) {
        PersonFileSyncServiceHelper.effectERFile(personId,"heo_stdonbrdevent", "heo_stdonbrdbill");
    }
}
