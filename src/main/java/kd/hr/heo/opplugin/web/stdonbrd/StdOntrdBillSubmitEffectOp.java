/*
 * Operation plugin that makes standard onboarding bills take effect. Each hook rebuilds the same
 * selection: ids from opresource_pkids for a list source, otherwise every entity. Inside the
 * transaction, each bill gets auditstatus C and an enrollstatus chosen by testing effectdate
 * against the current time, and is saved. At transaction end, the same test decides whether the
 * bill syncs to the person file or to enrollment data. After the transaction, a message is
 * published per matching publisher, and the contract is made effective when the date test passes.
 */
package kd.hr.heo.opplugin.web.stdonbrd;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRProducerServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.heo.business.file.dataservice.LaborContractServiceHelper;
import kd.hr.heo.business.file.dataservice.PersonFileSyncServiceHelper;
import kd.hr.heo.business.stdonbrd.StdOnbrdServiceHelper;

/**
 * @Description 标准入职人员信息生效
 */
@SuppressWarnings("Duplicates")
public class StdOntrdBillSubmitEffectOp extends HRDataBaseOp {

    private static final Log logger = LogFactory.getLog(StdOntrdBillSubmitEffectOp.class);
    /**
     * These are field names on heo_stdonbrdevent records that link an event to the bill entity and
     * bill id it came from.
     */
    private static final String SOURCE_BILL = "sourcebill";
    private static final String SOURCE_ENTITY = "sourceentity";

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Adds effectdate, name and eventeffectdate besides the statuses, because beginOperation,
        // endOperation and pushMsg read or set them.
        super.onPreparePropertys(e);
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("enrollstatus");
        fieldKeys.add("auditstatus");
        fieldKeys.add("effectdate");
        fieldKeys.add("name");
        fieldKeys.add("eventeffectdate");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        String source = StdOntrdCommon.getOpSource(this.operateOption);
        // The source must be non-empty and equal opresource_list; only then are the ids taken from
        // the opresource_pkids JSON.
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
        // The selection is recomputed rather than kept in a field, so each hook reads the option
        // again.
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
            if (!isFromList || pkIds.contains(onbrdObject.getLong("id"))) {
                beginOperation(onbrdObject);
            }
        }
    }

    private void endTransaction(EndOperationTransactionArgs e, List<Long> pkIds, boolean isFromList) {
        DynamicObject[] onbrdObjects = e.getDataEntities();
        for (DynamicObject onbrdObject : onbrdObjects) {
            if (!isFromList || pkIds.contains(onbrdObject.getLong("id"))) {
                // savePersonOtherInfo runs only for non-list calls; list calls have only the save
                // already done in beginOperation.
                if (!isFromList) {
                    StdOntrdCommon.savePersonOtherInfo(onbrdObject);
                }
                endOperation(onbrdObject);
            }
        }
    }

    private void afterTransaction(AfterOperationArgs e, List<Long> pkIds, boolean isFromList) {
        DynamicObject[] onbrdObjects = e.getDataEntities();
        for (DynamicObject onbrdObject : onbrdObjects) {
            if (!isFromList || pkIds.contains(onbrdObject.getLong("id"))) {
                // 推送入职消息
                pushMsg(onbrdObject,
                        getEventId(onbrdObject.getLong("id"), "heo_stdonbrdevent",
                                "heo_stdonbrdbill"));
                logger.info("*******发送消息给中台");
                // Contract activation uses the same effectdate test as beginOperation and
                // endOperation, with a freshly taken current time.
                if (HRDateTimeUtils.dayBefore(onbrdObject.getDate("effectdate"), new Date())) {
                    effectContract(onbrdObject.getLong("id"));
                }
            }
        }
    }

    /**
     * 雇佣人员入职消息
     * 
     * @param bill 入职单据
     * @param eventId 入职事件标识
     */
    private static void pushMsg(DynamicObject bill, long eventId) {
        // One action is published per publisher record found, so zero records means no message and
        // two records mean two messages for the same bill.
        DynamicObject[] msgPublisherDyobjs = getMsgPublisherDyobjs();
        for (DynamicObject msgPublisherDyobj : msgPublisherDyobjs) {
            Map<String, Object> actionInfo = new HashMap<>();
            actionInfo.put("msgTitle", String.format(
                    ResManager.loadKDString("雇佣员工-%s入职", "PersonFileSyncServiceHelper_11", "hr-heo-business"),
                    bill.getString("name")));
            actionInfo.put("msgDesc",
                    ResManager.loadKDString("雇佣人员入职", "PersonFileSyncServiceHelper_12", "hr-heo-business"));
            actionInfo.put("actionId", msgPublisherDyobj.get("action.id"));
            actionInfo.put("msgtag", msgPublisherDyobj.get("msgtag"));
            // The sender is the current request user, whose id string is parsed to a long; a
            // non-numeric id would throw NumberFormatException.
            actionInfo.put("senderId", Long.parseLong(RequestContext.get().getUserId()));
            actionInfo.put("sendTime", new Date());
            actionInfo.put("actionEventId", eventId);
            // params carries the serialized filter built from the event id, not the bill data
            // itself.
            actionInfo.put("params", getOnBrdPushMsgQFilterParam(eventId));
            actionInfo.put("msgPubNo", msgPublisherDyobj.get("msgpubno"));
            HRProducerServiceHelper.publishAction(actionInfo);
            logger.info("*******消息推送成功");
        }
    }

    /**
     * Returns the id of the event that queryOne finds matching the source entity, the source bill
     * id and status 1, or 0 when none matches.
     */
    private static long getEventId(long billId, String eventPageNumber, String billPageNumber) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(eventPageNumber);
        QFilter entityFilter = new QFilter(SOURCE_ENTITY, "=", billPageNumber);
        QFilter billFilter = new QFilter(SOURCE_BILL, "=", billId);
        QFilter statusFilter = new QFilter("status", "=", "1");
        DynamicObject eventDy = serviceHelper.queryOne(new QFilter[] {entityFilter, billFilter, statusFilter});
        if (null == eventDy) {
            return 0L;
        }
        return eventDy.getLong("id");

    }

    private static String getOnBrdPushMsgQFilterParam(Long eventId) {
        // Combines ce equal to the event id with isnewbo equal to 1 on hers_employeehis, then
        // serializes the filter to a string for the action params.
        QFilter qFilter = new QFilter("hers_employeehis.ce", "=", eventId);
        qFilter.and(new QFilter("hers_employeehis.isnewbo", "=", "1"));
        return qFilter.toSerializedString();
    }

    private static DynamicObject[] getMsgPublisherDyobjs() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbss_msgpublisher");
        // Selects publisher rows whose action id is 1010 and returns their action, msgtag and
        // msgPubNo for pushMsg.
        QFilter qFilter = new QFilter("action.id", "=", 1010L);
        return serviceHelper.query("action, msgtag, msgPubNo", new QFilter[] {qFilter});
    }

    private void beginOperation(DynamicObject onbrdObject) {
        // When the date test passes, the bill gets enrollstatus 2 and eventeffectdate set to now;
        // otherwise it gets -2, and eventeffectdate is left as it was.
        if (HRDateTimeUtils.dayBefore(onbrdObject.getDate("effectdate"), new Date())) {
            onbrdObject.set("enrollstatus", "2");
            onbrdObject.set("eventeffectdate", new Date());
        } else {
            onbrdObject.set("enrollstatus", "-2");
        }
        onbrdObject.set("auditstatus", "C");
        // The save happens in both branches, so auditstatus C is stored whichever branch ran.
        StdOnbrdServiceHelper.stdOnbrdHelper.saveOne(onbrdObject);
    }

    /**
     * 生效日期已到时同步人员档案，否则同步入职信息
     *
     * @param onbrdObject 入职单据
     */
    private void endOperation(DynamicObject onbrdObject) {
        if (HRDateTimeUtils.dayBefore(onbrdObject.getDate("effectdate"), new Date())) {
            syncToPersonFile(onbrdObject.getLong("id"));
        } else {
            syncEnroll(onbrdObject.getLong("id"));
        }
    }

    private void effectContract(Long personId) {
        // Receives the bill id passed from afterTransaction.
        LaborContractServiceHelper.effectContract(personId);
    }

    private void syncToPersonFile(Long personId) {
        PersonFileSyncServiceHelper.syncForStdFile(personId, "heo_stdonbrdevent");
    }

    private void syncEnroll(Long personId) {
        PersonFileSyncServiceHelper.syncForStdEnroll(personId);
    }
}
