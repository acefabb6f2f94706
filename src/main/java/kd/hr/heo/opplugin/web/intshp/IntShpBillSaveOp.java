/*
 * Runs the "save" operation inside the transaction. It first trims "mobile", "peremail" and
 * "certificatenumber" on every bill. Then, for each bill, it sets audit status "A", fills an empty
 * "aperson" with a newly generated id, and saves the contact, personal-info, tutor and internship
 * records through the helpers. Trimming runs first so that the saved records carry the trimmed
 * values.
 */
package kd.hr.heo.opplugin.web.intshp;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.ORM;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.heo.business.basedata.InternShipBillHelper;
import kd.hr.heo.business.factory.InternShipFactory;
import kd.hr.heo.common.util.HEOFormatUtils;
import kd.hr.heo.opplugin.web.stdonbrd.StdOntrdCommon;

/**
 * Description of this class:
 *
 * 直接保存的业务处理类，包含事务内
 */
public class IntShpBillSaveOp extends HRDataBaseOp {

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
		// 去除输入值两端的空格
		trimBeginEndBlank(e);
		// 保存时设置实习单状态并保存相关信息
		changeStatus(e, e.getOperationKey());
	}

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		List<String> fieldKeys = e.getFieldKeys();
		fieldKeys.add("auditstatus");
		fieldKeys.add("aperson");
	}

	/**
	 * 修改实习单有关信息
	 *
	 * @param e  操作事务参数
	 * @param op 操作标识
	 */
	private void changeStatus(BeginOperationTransactionArgs e, String op) {
		DynamicObject[] dataEntities = e.getDataEntities();
		// One id is generated per entity before the loop, even for bills that already have an
		// aperson, and index i pairs bill i with apersons[i]. Example: with three bills where only
		// the second has aperson 0, that bill gets apersons[1] and the other two ids go unused.
		long[] apersons = ORM.create().genLongIds("bos_user", dataEntities.length);
		for (int i = 0; i < dataEntities.length; i++) {
			DynamicObject billData = dataEntities[i];
			if (HRStringUtils.equals(op, "save")) {
				// 审核状态置为A
				billData.set("auditstatus", "A");
				// A value of 0 means the aperson reference is empty; a non-zero value is kept as
				// it is.
				if (0L == billData.getLong("aperson")) {
					// 经办人为空时，按顺序赋值新生成的id
					billData.set("aperson", apersons[i]);
				}
				// Runs after auditstatus and aperson have been set on billData, so the helpers
				// receive the updated object.
				this.savePersonOtherInfo(billData);
			}
		}
	}

	/**
	 * 保存其他信息
	 */
	private void savePersonOtherInfo(DynamicObject billData) {
		// 保存人员其他联系方式
		StdOntrdCommon.saveOtherContact(billData);
		// 保存人员其他信息
		StdOntrdCommon.saveOtherPerInfo(billData);
		// 保存导师信息
		StdOntrdCommon.saveTutor(billData);
		// 保存实习单信息
		InternShipBillHelper intShpBillHelper = InternShipFactory.getIntShpBillHelper();
		intShpBillHelper.saveIntShpInfo(billData);
	}

	/**
	 * 去除前后空格
	 *
	 * @param e
	 */
	private void trimBeginEndBlank(BeginOperationTransactionArgs e) {
		DynamicObject[] dataEntity = e.getDataEntities();
		for (DynamicObject dynObj : dataEntity) {
			HEOFormatUtils.trimBlank(dynObj, "mobile");
			HEOFormatUtils.trimBlank(dynObj, "peremail");
			HEOFormatUtils.trimBlank(dynObj, "certificatenumber");
		}
	}

}
