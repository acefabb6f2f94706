package kd.hr.heo.opplugin.web.stdonbrd;

import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * @Description 标准入职人员信息删除
 */
public class StdOntrdBillDeleteOp extends HRDataBaseOp {

}
