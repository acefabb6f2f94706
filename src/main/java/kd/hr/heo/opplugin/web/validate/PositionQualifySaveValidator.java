/*
 * Rejects saving a position-qualification record that is not marked long-term and has no
 * valid-until date; only the first data entity is examined.
 */
package kd.hr.heo.opplugin.web.validate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @数据校验：
 * 在是否长期为否时，必填有效期至
 */
public class PositionQualifySaveValidator extends AbstractValidator{
	@Override
	public void validate() {
		ExtendedDataEntity[] entities = getDataEntities();
		ExtendedDataEntity entity = entities[0];
		DynamicObject dyObj = entity.getDataEntity();
		Boolean longtime = dyObj.getBoolean("islongtime");
		// The end date is read as a string, so an empty value counts as not filled in.
		if(!longtime && HRStringUtils.isEmpty(dyObj.getString("enddate"))) {
			// Adds a regular error rather than a fatal one.
			this.addErrorMessage(entity,ResManager.loadKDString("请填写“有效期至”","PositionQualifySaveValidator_0", "hr-heo-opplugin"));
		}
	}
 
}
