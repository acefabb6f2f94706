/*
 * Operation plugin that registers FileProjectExpSaveValidator, after the base validators, for
 * saving project-experience entries in a person file.
 */
package kd.hr.heo.opplugin.web;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.heo.opplugin.web.validate.FileProjectExpSaveValidator;

/**
 * 项目经历保存操作插件
 *
 */
public class FileProjectExpSaveOp extends HRDataBaseOp {

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		e.addValidator(new FileProjectExpSaveValidator());
	}
}
