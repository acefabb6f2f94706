/*
 * Runs the "submiteffect" operation for labour dispatch bills in two transaction phases. At the
 * beginning, each selected bill is moved to enrollment status "-2" and audit status "C" and saved.
 * At the end, it is synced to the person file via PersonFileSyncServiceHelper.syncForLabDispch. A
 * list source limits both phases to the ids in "opresource_pkids". Other sources handle every data
 * entity and, at the end, also save related contact, personal, tutor, region and dispatch
 * information before syncing.
 */
package kd.hr.heo.opplugin.web.labdispch;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.heo.business.basedata.LabDispchBillHelper;
import kd.hr.heo.business.file.dataservice.PersonFileSyncServiceHelper;
import kd.hr.heo.opplugin.web.stdonbrd.StdOntrdCommon;

public class LabDispchSubmitEffectOp extends HRDataBaseOp {
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		// Loads the two status fields written in beginOperation and the effect date, alongside the
		// parent's properties.
		List<String> fieldKeys = e.getFieldKeys();
		fieldKeys.add("enrollstatus");
		fieldKeys.add("auditstatus");
		fieldKeys.add("effectdate");
	}
	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
		String source = StdOntrdCommon.getOpSource(this.operateOption);
		// The same list check is repeated in endOperationTransaction, so both phases pick the same
		// bills for a given source.
		if(!HRStringUtils.isEmpty(source) && HRStringUtils.equals(source, "opresource_list")) {
			String idJson = this.operateOption.getVariableValue("opresource_pkids");
			changeListStatus(e, e.getOperationKey(), StdOntrdCommon.jsonToList(idJson));
		}else {
			changeStatus(e, e.getOperationKey());
		}
	}

	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		super.endOperationTransaction(e);
		String source = StdOntrdCommon.getOpSource(this.operateOption);
		if(!HRStringUtils.isEmpty(source) && HRStringUtils.equals(source, "opresource_list")) {
			String idJson = this.operateOption.getVariableValue("opresource_pkids");
			changeListEnd(e, e.getOperationKey(), StdOntrdCommon.jsonToList(idJson));
		}else {
			changeEnd(e, e.getOperationKey());
		}
	}
	private void changeStatus(BeginOperationTransactionArgs e, String op) {
		DynamicObject[] onbrdObjects = e.getDataEntities();
		for (DynamicObject onbrdObject : onbrdObjects) {
			beginOperation(op, onbrdObject);
		}
	}

	private void changeListStatus(BeginOperationTransactionArgs e, String op, List<Long> pkIds) {
		DynamicObject[] onbrdObjects = e.getDataEntities();
		for (DynamicObject onbrdObject : onbrdObjects) {
			// Bills outside the passed id list are skipped here and skipped again in
			// changeListEnd.
			if (pkIds.contains(onbrdObject.getLong("id"))) {
				beginOperation(op, onbrdObject);
			}
		}
	}

	private void changeEnd(EndOperationTransactionArgs e, String op) {
		DynamicObject[] onbrdObjects = e.getDataEntities();
		for (DynamicObject onbrdObject : onbrdObjects) {
			// These saves run for each entity whatever the operation key is; only the final sync
			// in endOperation checks for "submiteffect".
			StdOntrdCommon.saveOtherContact(onbrdObject);
			StdOntrdCommon.saveOtherPerInfo(onbrdObject);
			StdOntrdCommon.saveTutor(onbrdObject);
			StdOntrdCommon.saveOtherRegion(onbrdObject);
			LabDispchBillHelper.getInstance().saveLabDispchInfo(onbrdObject);
			endOperation(op, onbrdObject);
		}
	}

	private void changeListEnd(EndOperationTransactionArgs e, String op, List<Long> pkIds) {
		DynamicObject[] onbrdObjects = e.getDataEntities();
		for (DynamicObject onbrdObject : onbrdObjects) {
			if (pkIds.contains(onbrdObject.getLong("id"))) {
				// Unlike changeEnd, the list path performs only the sync, without the
				// related-information saves.
				endOperation(op, onbrdObject);
			}
		}
	}
	private void beginOperation(String op, DynamicObject onbrdObject) {
		// Any other operation key leaves the bill unchanged and unsaved in this phase.
		if (HRStringUtils.equals(op, "submiteffect")) {
			onbrdObject.set("enrollstatus", "-2");
			onbrdObject.set("auditstatus", "C");
			HRBaseServiceHelper helper = new HRBaseServiceHelper("heo_labdispchbill");
			helper.saveOne(onbrdObject);
		}
	}
	private void endOperation(String op, DynamicObject dynObj) {
		if (HRStringUtils.equals(op, "submiteffect")) {
			// Only the bill id is passed; the status change saved at the beginning of the
			// transaction is already stored when this runs.
			PersonFileSyncServiceHelper.syncForLabDispch(dynObj.getLong("id"));
		}
	}
}
