/*
 * Operation plugin that registers CollabAsgnEnableValidator for the enable operation, so the
 * records being enabled are checked by that validator.
 */
package kd.hr.heo.opplugin.web;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.heo.opplugin.web.validate.CollabAsgnEnableValidator;

/**
 * 启用协同对象操作插件
 */
public class CollabAsgnEnableOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new CollabAsgnEnableValidator());
    }
}
