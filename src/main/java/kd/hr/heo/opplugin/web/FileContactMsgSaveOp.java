/*
 * Handles the donothing operation from a person file's contact page, after the phone and email
 * validators. It trims the phone and email fields and writes the entered values into the person's
 * heo_contact row. A new row is created when the lookup finds none, and the found row is updated
 * otherwise. The written row is then passed to RepareenrollToFileServiceHelper.reSaveContact.
 */
package kd.hr.heo.opplugin.web;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.heo.business.dbquery.QueryContactData;
import kd.hr.heo.business.register.dataservice.PreEnrollServiceHelper;
import kd.hr.heo.business.register.dataservice.RepareenrollToFileServiceHelper;
import kd.hr.heo.common.util.HEOFormatUtils;
import kd.hr.heo.opplugin.web.validate.FileMsgEmailValidator;
import kd.hr.heo.opplugin.web.validate.FileMsgPhoneValidator;

/**
 * heo_contact
 * 人员档案联系方式保存更新预入职信息
 *
 */
public class FileContactMsgSaveOp extends HRDataBaseOp {

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		e.addValidator(new FileMsgPhoneValidator());
		e.addValidator(new FileMsgEmailValidator());
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
		// The key is lower-cased before the compare, so doNothing or DONOTHING also match; any
		// other operation key leaves the data untouched.
		String operationKey= e.getOperationKey().toLowerCase();
		if ("donothing".equals(operationKey)) {
			trimBeginEndBlank(e);
			DynamicObject[] dys= e.getDataEntities();
			for (DynamicObject dy : dys) {
				updateContact(dy);
			}
		}
	}

	private void updateContact(DynamicObject dy) {
		Long personId= dy.getLong("person");
		HRBaseServiceHelper percontactHelper= new HRBaseServiceHelper("heo_contact");
		// Looks up the existing contact row by the person id stored on the edited entity.
		DynamicObject contactDy= QueryContactData.queryPerMsgInfo(personId);
		if (ObjectUtils.isEmpty(contactDy)) {//储存不存在的信息
			contactDy= new DynamicObject(MetadataServiceHelper.getDataEntityType("heo_contact"));
			// A new row's person reference comes from the pre-enrollment lookup for that id, not
			// from the raw id.
			contactDy.set("person", PreEnrollServiceHelper.getPreEenrollInfo(personId));
			percontactHelper.saveOne(getContactDy(contactDy,dy));
		}
		else {//更新已存在的信息
			percontactHelper.updateOne(getContactDy(contactDy,dy));
		}
		// Runs after both branches, with the same object that was saved or updated.
		RepareenrollToFileServiceHelper.reSaveContact(contactDy);
	}

	/**
	 * Copies the fields one by one onto contactDy and returns the same object. Locale-aware text
	 * fields use getLocaleString, while home and commu are copied as raw values.
	 */
	private DynamicObject getContactDy(DynamicObject contactDy,DynamicObject dy) {
		contactDy.set("phone", dy.getString("phone"));
		contactDy.set("otherphone", dy.getString("otherphone"));
		contactDy.set("peremail", dy.getString("peremail"));
		contactDy.set("workphone", dy.getString("workphone"));
		contactDy.set("postcode", dy.getString("postcode"));
		contactDy.set("live", dy.getString("live"));
		contactDy.set("liveaddress", dy.getLocaleString("liveaddress"));
		contactDy.set("home", dy.get("home"));
		contactDy.set("homeaddress", dy.getLocaleString("homeaddress"));
		contactDy.set("telephone", dy.getString("telephone"));
		contactDy.set("commu", dy.get("commu"));
		contactDy.set("commuaddress", dy.getLocaleString("commuaddress"));
		contactDy.set("fax", dy.getString("fax"));
		contactDy.set("description", dy.getLocaleString("description"));
		contactDy.set("telephone", dy.getString("telephone"));
		return contactDy;
	}

	private void trimBeginEndBlank(BeginOperationTransactionArgs e) {
		DynamicObject[] dataEntity= e.getDataEntities();
		for (DynamicObject dynObj : dataEntity) {
			HEOFormatUtils.trimBlank(dynObj, "phone");
			HEOFormatUtils.trimBlank(dynObj, "otherphone");
			HEOFormatUtils.trimBlank(dynObj, "peremail");
			HEOFormatUtils.trimBlank(dynObj, "telephone");
		}
	}
}
