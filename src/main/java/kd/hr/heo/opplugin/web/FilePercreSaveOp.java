/*
 * Handles the donothing operation on a person file's credential entries, after
 * FilePercreSaveValidator. For each entry with a person id, it pushes the credential fields to the
 * onboarding record when one exists. When the credential type has id 1010, it derives birthday,
 * constellation, zodiac and age from the code and writes them into heo_personalinfo.
 */
package kd.hr.heo.opplugin.web;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.heo.business.dbquery.QueryPercreData;
import kd.hr.heo.business.stdonbrd.StdOnbrdServiceHelper;
import kd.hr.heo.common.util.CalculateAgeUtil;
import kd.hr.heo.common.util.HEOFormatUtils;
import kd.hr.heo.opplugin.web.validate.FilePercreSaveValidator;

/**
 * 人员档案保存更新预入证件信息
 *
 */
public class FilePercreSaveOp extends HRDataBaseOp {

	private static final Log logger= LogFactory.getLog(FilePercreSaveOp.class);
	/**
	 * Field names handed to QueryPercreData.updatePercreData as the credential fields to copy.
	 */
	private static final String[] idcardFileds= new String[] { "credentialstype",
			"code", "expirationdate",
			"issuingauthority", "region",
			"countrycode", "issuedate", "ispermanent",
			"cardlocation", "description",
			"cardname" };

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		e.addValidator(new FilePercreSaveValidator());
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
		String operationKey= e.getOperationKey().toLowerCase();
		if ("donothing".equals(operationKey)) {
			DynamicObject[] dys= e.getDataEntities();
			for (DynamicObject dy : dys) {
				updatePrecre(dy);
			}
		}

	}

	private void updatePrecre(DynamicObject dy) {
		Long personId= dy.getLong("person");
		if (personId != null) {
			// Credential fields are copied only when the standard onboarding helper reports a
			// record for this person.
			if (StdOnbrdServiceHelper.stdOnbrdHelper.isExists(personId)) {
				QueryPercreData.updatePercreData(personId, idcardFileds, dy);
			}
			//证件类型为身份证时，根据号码更新出生日期等个人信息
			DynamicObject credentialstype= dy.getDynamicObject("credentialstype");
			if (!ObjectUtils.isEmpty(credentialstype) && Long.valueOf(1010).equals(credentialstype.getLong("id"))) {
				setValueByIdCard(dy);
			}
		}
	}

	public void setValueByIdCard(DynamicObject dy) {
		Long personId= dy.getLong("person");
		// An empty code skips all derivation; the code is trimmed on the entity before it is
		// parsed.
		if (!ObjectUtils.isEmpty(dy.getString("code"))) {
			HEOFormatUtils.trimBlank(dy, "code");
			String code= dy.getString("code");
			Date birthday= CalculateAgeUtil.setBirthday(code);
			// When no birthday can be derived, nothing is queried or written.
			if (!ObjectUtils.isEmpty(birthday)) {
				HRBaseServiceHelper dyHelper= new HRBaseServiceHelper("heo_personalinfo");
				QFilter dyIdFilter= new QFilter("person", "=", personId);
				QFilter[] dyFilters= { dyIdFilter };
				DynamicObject personInfo= dyHelper.queryOne("constellation,zodiac,birthday,age",
						dyFilters);
				// If no personal-info row exists, a blank one is generated and tied to the person
				// before the fields are set.
				if (personInfo == null) {
					personInfo= dyHelper.generateEmptyDynamicObject();
					personInfo.set("person", personId);
				}
				personInfo.set("birthday", birthday);
				int constellation= CalculateAgeUtil.setConstellation(birthday);
				int zodiac= CalculateAgeUtil.setSymbolicanimals(birthday);
				personInfo.set("constellation", constellation);
				personInfo.set("zodiac", zodiac);
				// A failure while computing age is only logged, so birthday, constellation and
				// zodiac are still written without an age.
				try {
					int age= CalculateAgeUtil.getAgeByBirth(birthday);
					personInfo.set("age", age);
				}
				catch (Exception e) {
					logger.error(e.getMessage());
				}
				// updateOne is called both for a queried row and for a freshly generated one.
				dyHelper.updateOne(personInfo);
			}
		}
	}
}
