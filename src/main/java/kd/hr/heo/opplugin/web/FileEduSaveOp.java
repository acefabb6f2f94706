/*
 * Operation plugin that registers FileEduSaveValidator, after the base validators, for saving
 * education-history entries in a person file.
 */
package kd.hr.heo.opplugin.web;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.heo.opplugin.web.validate.FileEduSaveValidator;

/**
 * 教育经历保存操作插件
 *
 */
public class FileEduSaveOp extends HRDataBaseOp {

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		e.addValidator(new FileEduSaveValidator());
	}
}
