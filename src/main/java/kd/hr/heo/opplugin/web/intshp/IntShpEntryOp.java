/*
 * Records internship bills as entered for the key donothing_entry, in two stages. In the
 * begin-transaction hook each chosen bill gets enrollstatus "2", the current time as effective and
 * modify time, and the current user as modifier, and it is saved. In the end-transaction hook the
 * person-file service is asked to make the related event record effective for each chosen bill.
 * Both hooks choose bills the same way: from the list, only ids passed in opresource_pkids;
 * otherwise every data entity. The begin stage has to save the bill before the end stage asks the
 * file service to act on it.
 */
package kd.hr.heo.opplugin.web.intshp;

import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.heo.business.file.dataservice.PersonFileSyncServiceHelper;
import kd.hr.heo.opplugin.web.stdonbrd.StdOntrdCommon;

/**
 * Description of this class:
 * 在岗实习入职
 */
public class IntShpEntryOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Keeps the fields the base class asks for, then adds the ones written in beginOperation.
        super.onPreparePropertys(e);
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("enrollstatus");
        fieldKeys.add("modifier");
        fieldKeys.add("modifytime");
        fieldKeys.add("eventeffectdate");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        String source = StdOntrdCommon.getOpSource(this.operateOption);
        // This source check is repeated in endOperationTransaction, so both stages handle the same
        // set of bills.
        if (!HRStringUtils.isEmpty(source) && HRStringUtils.equals(source, "opresource_list")) {
            // 获取前台传来的实习单id列表
            String idJson = this.operateOption.getVariableValue("opresource_pkids");
            // The id list is parsed separately in each hook from the same option variable.
            List<Long> ids = StdOntrdCommon.jsonToList(idJson);
            this.changeListStatus(e, e.getOperationKey(), ids);
        } else {
            this.changeStatus(e, e.getOperationKey());
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        String source = StdOntrdCommon.getOpSource(this.operateOption);
        if (!HRStringUtils.isEmpty(source) && HRStringUtils.equals(source, "opresource_list")) {
            // 获取前台传来的实习单id列表
            String idJson = this.operateOption.getVariableValue("opresource_pkids");
            // Parsed again here because no state is kept between the two hooks.
            List<Long> ids = StdOntrdCommon.jsonToList(idJson);
            this.changeListEnd(e, e.getOperationKey(), ids);
        } else {
            this.changeEnd(e, e.getOperationKey());
        }
    }

    /**
     * 修改单据状态
     *
     * @param e
     * @param op
     */
    private void changeStatus(BeginOperationTransactionArgs e, String op) {
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject onbrdObject : dataEntities) {
            this.beginOperation(op, onbrdObject);
        }
    }

    /**
     * 修改单据状态
     *
     * @param e
     * @param op
     */
    private void changeListStatus(BeginOperationTransactionArgs e, String op, List<Long> pkIds) {
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject onbrdObject : dataEntities) {
            // Membership is checked with the boxed Long from getLong, so the parsed list must hold
            // Long values for the ids to match.
            if (pkIds.contains(onbrdObject.getLong("id"))) {
                this.beginOperation(op, onbrdObject);
            }
        }
    }

    /**
     * 事务结束后处理
     *
     * @param e
     * @param op
     */
    private void changeEnd(EndOperationTransactionArgs e, String op) {
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject onbrdObject : dataEntities) {
            this.endOperation(op, onbrdObject);
        }
    }

    /**
     * 事务结束后处理
     *
     * @param e
     * @param op
     */
    private void changeListEnd(EndOperationTransactionArgs e, String op, List<Long> pkIds) {
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject onbrdObject : dataEntities) {
            if (pkIds.contains(onbrdObject.getLong("id"))) {
                this.endOperation(op, onbrdObject);
            }
        }
    }

    /**
     * begin事务操作
     *
     * @param op
     * @param onbrdObject
     */
    private void beginOperation(String op, DynamicObject onbrdObject) {
        // Any other key does nothing in this stage, and it does nothing in the end stage either.
        if (HRStringUtils.equals(op, "donothing_entry")) {
            onbrdObject.set("enrollstatus", "2");
            // The effective date and the modify time each come from their own new Date(), so they
            // can differ by a few milliseconds.
            onbrdObject.set("eventeffectdate", new Date());
            // The modifier is the user of the current request.
            onbrdObject.set("modifier", RequestContext.get().getUserId());
            onbrdObject.set("modifytime", new Date());
            HRBaseServiceHelper helper = new HRBaseServiceHelper("heo_intshpbill");
            // Saved under heo_intshpbill inside the transaction, before the end stage runs.
            helper.saveOne(onbrdObject);
        }
    }

    /**
     * end事务操作
     *
     * @param op
     * @param onbrdObject
     */
    private void endOperation(String op, DynamicObject onbrdObject) {
        if (HRStringUtils.equals(op, "donothing_entry")) {
            // Uses the bill id together with the event entity heo_intshpevent and the bill entity
            // heo_intshpbill, matching the entities used by the discard operation.
            PersonFileSyncServiceHelper.effectERFile(onbrdObject.getLong("id"), "heo_intshpevent", "heo_intshpbill");
        }
    }
}
