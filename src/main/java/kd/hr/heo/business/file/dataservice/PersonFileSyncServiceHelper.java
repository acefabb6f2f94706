/*
 * Sets the status of a bill's person-file event row, found by source entity and source bill id in
 * the given event entity. Each public method calls saveEvent with a fixed status. The submit and
 * effective-date paths create the row when it is missing, while effectERFile and discardERFile
 * require it to exist and throw otherwise.
 */
package kd.hr.heo.business.file.dataservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 入职单据同步人员档案事务：每张单据在其事务实体中有一条事务（sourceentity 单据实体，sourcebill 单据id），
 * 状态 0 待生效、1 已生效、-1 已废弃
 */
public class PersonFileSyncServiceHelper {

    private static final String STATUS_PENDING = "0";
    private static final String STATUS_EFFECTIVE = "1";
    private static final String STATUS_DISCARDED = "-1";

    /**
     * 标准入职单提交：事务待生效，没有时新建
     */
    public static void syncForStdEnroll(Long billId) {
        saveEvent(billId, "heo_stdonbrdbill", "heo_stdonbrdevent", STATUS_PENDING, true);
    }

    /**
     * 标准入职单生效日期已到：事务生效，没有时新建
     */
    public static void syncForStdFile(Long billId, String eventEntity) {
        // Unlike the other sync calls, the event entity comes from the caller, while the bill
        // entity is fixed as the standard enrollment bill.
        saveEvent(billId, "heo_stdonbrdbill", eventEntity, STATUS_EFFECTIVE, true);
    }

    /**
     * 实习单提交生效：事务待生效，没有时新建
     */
    public static void syncForIntShp(Long billId) {
        saveEvent(billId, "heo_intshpbill", "heo_intshpevent", STATUS_PENDING, true);
    }

    /**
     * 劳务派遣单提交生效：事务待生效，没有时新建
     */
    public static void syncForLabDispch(Long billId) {
        saveEvent(billId, "heo_labdispchbill", "heo_labdispchevent", STATUS_PENDING, true);
    }

    /**
     * 单据的事务生效
     *
     * @throws IllegalArgumentException 单据没有事务
     */
    public static void effectERFile(Long billId, String eventEntity, String billEntity) {
        saveEvent(billId, billEntity, eventEntity, STATUS_EFFECTIVE, false);
    }

    /**
     * 单据的事务废弃
     *
     * @throws IllegalArgumentException 单据没有事务
     */
    public static void discardERFile(Long billId, String eventEntity, String billEntity) {
        saveEvent(billId, billEntity, eventEntity, STATUS_DISCARDED, false);
    }

    private static void saveEvent(Long billId, String billEntity, String eventEntity, String status,
            boolean createMissing) {
        HRBaseServiceHelper eventHelper = new HRBaseServiceHelper(eventEntity);
        QFilter entityFilter = new QFilter("sourceentity", "=", billEntity);
        QFilter billFilter = new QFilter("sourcebill", "=", billId);
        // Both filters must match, so the same bill id under another bill entity counts as a
        // different event.
        DynamicObject eventObject = eventHelper.queryOne(new QFilter[]{entityFilter, billFilter});
        if (eventObject == null) {
            if (!createMissing) {
                // The message template takes the bill id; nothing is written before this throw.
                throw new IllegalArgumentException(String.format(ResManager.loadKDString(
                        "单据%s没有人员档案事务", "PersonFileSyncServiceHelper_0", "hr-heo-business"), billId));
            }
            eventObject = eventHelper.generateEmptyDynamicObject();
            eventObject.set("sourceentity", billEntity);
            eventObject.set("sourcebill", billId);
        }
        // Status is set on both found and newly built rows, and saveOne is used for both, so
        // repeating a call with the same status rewrites the same row.
        eventObject.set("status", status);
        eventHelper.saveOne(eventObject);
    }
}
