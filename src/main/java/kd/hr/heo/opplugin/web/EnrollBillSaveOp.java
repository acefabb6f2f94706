/*
 * On save, copies pre-enrollment bill data into its related records. For entities whose extend
 * name is heo_billbaseinfo_edit, it trims the contact fields and copies name and gender into the
 * matching heo_personalinfo row. It also saves contact and credential data through
 * RepareenrollToFileServiceHelper. Every saved entity has its region data saved.
 */
package kd.hr.heo.opplugin.web;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.heo.business.register.dataservice.RepareenrollToFileServiceHelper;
import kd.hr.heo.common.util.HEOFormatUtils;

/**
 * 预入职信息保存
 *
 */
public class EnrollBillSaveOp extends HRDataBaseOp {

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
		String operationKey = e.getOperationKey();
		DynamicObject[] dycs = e.getDataEntities();
		if ("save".equals(operationKey)) {
			for (DynamicObject dyc : dycs) {
				if (dyc.getDataEntityType().getExtendName().equals("heo_billbaseinfo_edit")) {//来自基础信息编辑界面
					// Trims every data entity in the batch, not only dyc, and runs once for each
					// matching entity.
					trimBeginEndBlank(e);
					HRBaseServiceHelper personInfoHelper= new HRBaseServiceHelper("heo_personalinfo");
					QFilter idFilter= new  QFilter("person","=",dyc.get("id"));
					QFilter[] idFilters= {idFilter};
					// Loads only the person, name and gender fields, the fields that
					// modifyPersonInfo writes back.
					DynamicObject selectedPersonInfo= personInfoHelper.queryOne("person,name,gender", idFilters);
					modifyPersonInfo(dyc,selectedPersonInfo,personInfoHelper);
					RepareenrollToFileServiceHelper.saveContact(dyc);
					RepareenrollToFileServiceHelper.savePercre(dyc);
				}
				// Runs for every entity in the save, whatever its extend name.
				RepareenrollToFileServiceHelper.savePerregion(dyc);
			}
		}
	}

	private static void modifyPersonInfo(DynamicObject dy,DynamicObject selectedPersonInfo,HRBaseServiceHelper personInfoHelper) {
		selectedPersonInfo.set("name", dy.getLocaleString("name"));
		selectedPersonInfo.set("gender", dy.getString("gender"));
		personInfoHelper.updateOne(selectedPersonInfo);
	}

	private void trimBeginEndBlank(BeginOperationTransactionArgs e) {
		DynamicObject[] dataEntity = e.getDataEntities();
		for (DynamicObject dynObj : dataEntity) {
			HEOFormatUtils.trimBlank(dynObj, "mobile");
			HEOFormatUtils.trimBlank(dynObj, "email");
			HEOFormatUtils.trimBlank(dynObj, "certificatenumber");
		}
	}
}
