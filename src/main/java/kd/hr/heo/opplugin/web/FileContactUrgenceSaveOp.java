/*
 * Handles the donothing operation for emergency contacts in a person file, after the phone
 * validator. It copies the two emergency contacts (name, relation and phone) into the person's
 * heo_contact row. A new row is inserted when the lookup finds none, and the found row is updated
 * otherwise.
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
import kd.hr.heo.opplugin.web.validate.FileUrgencePhoneValidator;

/**
 * heo_contact
 * 人员档案紧急联系人保存
 *
 */
public class FileContactUrgenceSaveOp extends HRDataBaseOp {

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		e.addValidator(new FileUrgencePhoneValidator());
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
		// The key is lower-cased, so any casing of donothing matches; other keys do nothing here.
		String operationKey= e.getOperationKey().toLowerCase();
		if ("donothing".equals(operationKey)) {
			DynamicObject[] dys= e.getDataEntities();
			for (DynamicObject dy : dys) {
				updateContact(dy);
			}

		}

	}

	private void updateContact(DynamicObject dy) {
		Long personId= dy.getLong("person");
		HRBaseServiceHelper percontactHelper= new HRBaseServiceHelper("heo_contact");
		// Finds the existing row through queryPerUrgenceInfo; a result that ObjectUtils.isEmpty
		// treats as empty takes the insert branch.
		DynamicObject contactDy= QueryContactData.queryPerUrgenceInfo(personId);
		if (ObjectUtils.isEmpty(contactDy)) {//储存不存在的信息
			contactDy= new DynamicObject(MetadataServiceHelper.getDataEntityType("heo_contact"));
			// A new row is linked through the pre-enrollment record found for the person id, not
			// through the raw id.
			contactDy.set("person", PreEnrollServiceHelper.getPreEenrollInfo(personId));
			contactDy.set("e1name", dy.getLocaleString("e1name"));
			contactDy.set("e1relation", dy.getDynamicObject("e1relation"));
			contactDy.set("e1phone", dy.getString("e1phone"));
			contactDy.set("e2name", dy.getLocaleString("e2name"));
			contactDy.set("e2relation", dy.getDynamicObject("e2relation"));
			contactDy.set("e2phone", dy.getString("e2phone"));
			percontactHelper.saveOne(contactDy);
		}
		else {//更新已存在的信息
			// The update branch sets the same six fields as the insert branch and keeps the row's
			// existing person link.
			contactDy.set("e1name", dy.getLocaleString("e1name"));
			contactDy.set("e1relation", dy.getDynamicObject("e1relation"));
			contactDy.set("e1phone",dy.getString("e1phone"));
			contactDy.set("e2name", dy.getLocaleString("e2name"));
			contactDy.set("e2relation",dy.getDynamicObject("e2relation"));
			contactDy.set("e2phone", dy.getString("e2phone"));
			percontactHelper.updateOne(contactDy);
		}
	}
}
