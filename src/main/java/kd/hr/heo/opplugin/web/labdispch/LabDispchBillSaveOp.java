/*
 * Before saving, trims surrounding blanks from the mobile, email and certificate number fields.
 * For the "save" key it then sets audit status "A", fills an empty person reference with a new id,
 * and writes related contact, personal, tutor, region and dispatch records through helpers.
 * Trimming runs first, so those helpers receive the trimmed values.
 */
package kd.hr.heo.opplugin.web.labdispch;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.ORM;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.heo.business.basedata.LabDispchBillHelper;
import kd.hr.heo.common.util.HEOFormatUtils;
import kd.hr.heo.opplugin.web.stdonbrd.StdOntrdCommon;

public class LabDispchBillSaveOp extends HRDataBaseOp {
	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
		trimBeginEndBlank(e);
		changeStatus(e, e.getOperationKey());
	}

	private void trimBeginEndBlank(BeginOperationTransactionArgs e) {
		DynamicObject[] dataEntity = e.getDataEntities();
		for(DynamicObject dynObj:dataEntity){
			HEOFormatUtils.trimBlank(dynObj, "mobile");
			HEOFormatUtils.trimBlank(dynObj, "peremail");
			HEOFormatUtils.trimBlank(dynObj, "certificatenumber");

		}
	}

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		List<String> fieldKeys = e.getFieldKeys();
		fieldKeys.add("auditstatus");
		fieldKeys.add("aperson");
	}

	private void changeStatus(BeginOperationTransactionArgs e, String op) {
		DynamicObject[] dataEntities = e.getDataEntities();
		// One id per entity is generated up front in a single call and matched by index i; ids for
		// bills that already have a person are left unused.
		long[] apersons = ORM.create().genLongIds("bos_user", dataEntities.length);
		for (int i = 0; i < dataEntities.length; i++) {
			DynamicObject billData = dataEntities[i];
			if (HRStringUtils.equals(op, "save")) {
				billData.set("auditstatus", "A");
				// A value of 0 means no person id is set yet, so an id already stored is never
				// replaced.
				if (0L == billData.getLong("aperson")) {
					billData.set("aperson", apersons[i]);
				}
				// This runs after auditstatus and aperson are set, so the helpers see both values.
				savePersonOtherInfo(billData);
			}
		}
	}

	private void savePersonOtherInfo(DynamicObject billData) {
		StdOntrdCommon.saveOtherContact(billData);
		StdOntrdCommon.saveOtherPerInfo(billData);
		StdOntrdCommon.saveTutor(billData);
		StdOntrdCommon.saveOtherRegion(billData);
		LabDispchBillHelper.getInstance().saveLabDispchInfo(billData);
	}
}
