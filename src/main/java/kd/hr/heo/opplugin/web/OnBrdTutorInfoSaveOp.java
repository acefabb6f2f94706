/*
 * Turns every operation this plugin is bound to into a no-op: the base class still runs its
 * transaction-start handling, and then the operation is flagged as cancelled.
 */
package kd.hr.heo.opplugin.web;

import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * 入职数据中的导师信息会存放一份在这里，这样不借助表单对象，就可以取到关联关系了
 *
 * 直接用表单对象操作即可
 *
 */
public class OnBrdTutorInfoSaveOp extends HRDataBaseOp {
    private static final Log logger = LogFactory.getLog(OnBrdTutorInfoSaveOp.class);

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // Setting the flag after the super call lets the base-class handling run first, then
        // cancels the operation so nothing is written.
        e.cancelOperation = true;
    }
}
