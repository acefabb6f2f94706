/*
 * Checks a work-experience entry when it is saved, looking only at the first data entity. The
 * person id on the entry drives two lookups: the person's birthday, which both date checks use,
 * and the pre-enrollment record, whose mobile number is compared with the witness phone. Each
 * broken rule adds its own fatal message, so one save can report several.
 */
package kd.hr.heo.opplugin.web.validate;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hr.heo.business.dbquery.QueryPersonData;
import kd.hr.heo.business.register.dataservice.PreEnrollServiceHelper;
import kd.hr.heo.common.util.HeoDateOperationUtils;

/**
 * @数据校验：
 * 1.开始日期不能早于出生日期，当前人员的入职档案的出生日期为准
 * 2.开始日期不能晚于当前系统日期
 * 3.结束日期不能早于出生日期
 * 4.证明人电话不能和自身的手机号重复
 */
public class FileWorkExpSaveValidator extends HRDataBaseValidator{
	@Override
	public void validate() {
		super.validate();
		String operationKey = this.getOperateKey();
		if(HRStringUtils.equalsIgnoreCase(operationKey, "save")){
			// Only the first entity is validated; validateDate reads it again from dataEntities
			// itself and uses the passed entry only to attach messages.
			ExtendedDataEntity entry = this.dataEntities[0];
			validateDate(entry);
		}
	}
	
	/**
	 * 时间及证明人电话校验
	 * @param entry
	 */
	private void validateDate(ExtendedDataEntity entry) {
		DynamicObject dy = this.dataEntities[0].getDataEntity();
		DynamicObject personInfo = QueryPersonData.queryPernontsprop(dy.getLong("person"));
		Date birthday = personInfo.getDate("birthday");
		Date startDate = dy.getDate("startdate");
		//开始日期不能早于出生日期
		if (!ObjectUtils.isEmpty(startDate)) {
			// Birthday is checked for emptiness first because Date.compareTo throws on a null
			// argument; e.g. birthday 1990-05-01 and start 1989-12-31 gives a negative result and
			// the error.
			if (!ObjectUtils.isEmpty(personInfo.getDate("birthday"))
					&& startDate.compareTo(birthday) < 0) {
				addFatalErrorMessage(entry, ResManager.loadKDString("开始日期不能早于出生日期",
						"FileWorkExpSaveValidator_0", "hr-heo-opplugin"));
			}
			// Any start date later than the value returned by getZeroTime is rejected, independent
			// of the birthday check.
			if (startDate.compareTo(HeoDateOperationUtils.getZeroTime()) > 0){
				addFatalErrorMessage(entry,ResManager.loadKDString("开始日期不能晚于当前日期",
						"FileWorkExpSaveValidator_1", "hr-heo-opplugin"));
			}
		}
		Date endDate = dy.getDate("enddate");
		//结束日期不能早于出生日期
		if (!ObjectUtils.isEmpty(endDate)) {
			if (!ObjectUtils.isEmpty(personInfo.getDate("birthday"))
					&& endDate.compareTo(birthday) < 0) {
				addFatalErrorMessage(entry,ResManager.loadKDString("结束日期未填写，默认为当前日期，不能早于出生日期",
						"FileWorkExpSaveValidator_2", "hr-heo-opplugin"));
			}
		}
		DynamicObject dynamicObject = PreEnrollServiceHelper.getPreEenrollInfo(dy.getLong("person"));
		// A missing pre-enrollment record skips the phone check; the match is exact string
		// equality, so differently formatted numbers are not treated as duplicates.
		if(dynamicObject != null && dynamicObject.getString("mobile").equals(dy.getString("witnessphone"))) {
			addFatalErrorMessage(entry, ResManager.loadKDString("证明人电话不能和自己的手机号重复",
					"FileWorkExpSaveValidator_3", "hr-heo-opplugin"));
		}
	}

}
