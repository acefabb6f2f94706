/*
 * Operation plugin that registers FileWorkExpSaveValidator, after the base validators, for saving
 * work-experience entries in a person file.
 */
package kd.hr.heo.opplugin.web;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.heo.opplugin.web.validate.FileWorkExpSaveValidator;

/**
 * 工作经历保存操作插件
 *
 */
public class FileWorkExpSaveOp extends HRDataBaseOp {

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		e.addValidator(new FileWorkExpSaveValidator());
	}
}
