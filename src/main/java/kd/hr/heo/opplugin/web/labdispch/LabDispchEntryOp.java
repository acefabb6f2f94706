/*
 * Handles the "donothing_entry" key in two phases. At the start of the transaction it sets
 * enrollment status "2", the event effect date, the modifier and the modify time, then saves the
 * bill. At the end it asks the person file sync service to put the bill's file into effect. Both
 * phases use the same source check: a list operation affects only the ids in "opresource_pkids",
 * and a form operation affects every entity. Other keys pass through unchanged.
 */
package kd.hr.heo.opplugin.web.labdispch;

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

public class LabDispchEntryOp extends HRDataBaseOp {
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		// Loaded so that beginOperation can write these four fields.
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
		// The source and id list are read again from the option in this phase, so the end phase
		// chooses the same entities as the begin phase.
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
			// Bills outside the selected ids get no status change, and changeListEnd skips the
			// same ids.
			if (pkIds.contains(onbrdObject.getLong("id"))) {
				beginOperation(op, onbrdObject);
			}
		}
	}
	private void changeEnd(EndOperationTransactionArgs e, String op) {
		DynamicObject[] onbrdObjects = e.getDataEntities();
		for (DynamicObject onbrdObject : onbrdObjects) {
			endOperation(op, onbrdObject);
		}
	}

	private void changeListEnd(EndOperationTransactionArgs e, String op, List<Long> pkIds) {
		DynamicObject[] onbrdObjects = e.getDataEntities();
		for (DynamicObject onbrdObject : onbrdObjects) {
			if (pkIds.contains(onbrdObject.getLong("id"))) {
				endOperation(op, onbrdObject);
			}
		}
	}
	private void beginOperation(String op, DynamicObject onbrdObject) {
		if (HRStringUtils.equals(op, "donothing_entry")) {
			onbrdObject.set("enrollstatus", "2");
			// Both dates come from separate new Date calls, so eventeffectdate and modifytime can
			// differ by a few milliseconds.
			onbrdObject.set("eventeffectdate", new Date());
			// The modifier is the user of the current request.
			onbrdObject.set("modifier", RequestContext.get().getUserId());
			onbrdObject.set("modifytime", new Date());
			HRBaseServiceHelper helper = new HRBaseServiceHelper("heo_labdispchbill");
			// The bill is saved here so the end phase works on a record that already holds the new
			// status.
			helper.saveOne(onbrdObject);
		}
	}

	private void endOperation(String op, DynamicObject onbrdObject) {
		if (HRStringUtils.equals(op, "donothing_entry")) {
			// Runs only in the end phase, after beginOperation has saved the bill, and passes the
			// bill id with the event and bill entity names.
			PersonFileSyncServiceHelper.effectERFile(onbrdObject.getLong("id"), "heo_labdispchevent", "heo_labdispchbill");
		}
	}
}
