/*
 * Operation plugin that registers FileSocialSaveValidator, after the base validators, for saving
 * social-relationship entries in a person file; it also holds a class logger.
 */
package kd.hr.heo.opplugin.web;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.heo.opplugin.web.validate.FileSocialSaveValidator;

/**
 * 社会关系保存操作插件
 *
 */
public class FileSocialSaveOp extends HRDataBaseOp {

	private static final Log logger= LogFactory.getLog(FileSocialSaveOp.class);

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		e.addValidator(new FileSocialSaveValidator());
	}
}
