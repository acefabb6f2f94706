/*
 * Adds one validator, PositionQualifySaveValidator, to the operation. The validator's checks run
 * before any data is written.
 */
package kd.hr.heo.opplugin.web;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.heo.opplugin.web.validate.PositionQualifySaveValidator;

/**
 * @Description:任职资格保存
 */
public class PositionQualifySaveOp extends HRDataBaseOp{

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // A fresh validator instance is added on each event, so no validator state carries over
        // between operations.
        e.addValidator(new PositionQualifySaveValidator());
    }
}
