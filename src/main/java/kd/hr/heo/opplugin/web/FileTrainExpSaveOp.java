/*
 * Operation plugin that registers FileTrainExpSaveValidator, after the base validators, for saving
 * training-experience entries in a person file.
 */
package kd.hr.heo.opplugin.web;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.heo.opplugin.web.validate.FileTrainExpSaveValidator;

/**
 * 培训经历保存操作插件
 *
 */
public class FileTrainExpSaveOp extends HRDataBaseOp {

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		e.addValidator(new FileTrainExpSaveValidator());
	}
}
