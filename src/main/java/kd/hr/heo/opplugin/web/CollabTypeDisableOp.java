/*
 * Operation plugin that registers CollabTypeDisableValidator for the disable operation, so the
 * records being disabled are checked by that validator.
 */
package kd.hr.heo.opplugin.web;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.heo.opplugin.web.validate.CollabTypeDisableValidator;

/**
 * 禁用协同类型操作插件
 */
public class CollabTypeDisableOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new CollabTypeDisableValidator());
    }
}
