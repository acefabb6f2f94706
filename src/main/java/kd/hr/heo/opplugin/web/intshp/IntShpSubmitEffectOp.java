/*
 * Submits internship bills and makes them effective. In the begin-transaction hook, for the key
 * submiteffect, each chosen bill gets enrollstatus "-2" and auditstatus "C" and is saved. In the
 * end-transaction hook the single path first saves the bill's contact, other personal, tutor and
 * internship details, then syncs the person file. The list path only syncs the person file, and
 * only for bills whose ids were passed in opresource_pkids. The file sync runs only for
 * submiteffect.
 */
package kd.hr.heo.opplugin.web.intshp;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.heo.business.basedata.InternShipBillHelper;
import kd.hr.heo.business.factory.InternShipFactory;
import kd.hr.heo.business.file.dataservice.PersonFileSyncServiceHelper;
import kd.hr.heo.opplugin.web.stdonbrd.StdOntrdCommon;

/**
 * Description of this class:
 *
 * 提交审批生效插件
 */
public class IntShpSubmitEffectOp extends HRDataBaseOp {

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		// Adds the status fields written in beginOperation to those the base class loads.
		super.onPreparePropertys(e);
		List<String> fieldKeys = e.getFieldKeys();
		fieldKeys.add("enrollstatus");
		fieldKeys.add("auditstatus");
		fieldKeys.add("effectdate");
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
		String source = StdOntrdCommon.getOpSource(this.operateOption);
		// The same source check is used in both hooks, so begin and end handle the same bills.
		if (!HRStringUtils.isEmpty(source) && HRStringUtils.equals(source, "opresource_list")) {
			// 获取前台传来的实习单id列表
			String idJson = this.operateOption.getVariableValue("opresource_pkids");
			List<Long> ids = StdOntrdCommon.jsonToList(idJson);
			// Bills not in the passed id list get no status change.
			this.changeListStatus(e, e.getOperationKey(), ids);
		} else {
			this.changeStatus(e, e.getOperationKey());
		}
	}

	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		super.endOperationTransaction(e);
		String source = StdOntrdCommon.getOpSource(this.operateOption);
		if (!HRStringUtils.isEmpty(source) && HRStringUtils.equals(source, "opresource_list")) {
			// 获取前台传来的实习单id列表
			String idJson = this.operateOption.getVariableValue("opresource_pkids");
			List<Long> ids = StdOntrdCommon.jsonToList(idJson);
			// On the list path only the file sync runs in the end stage; the related records are
			// saved only on the single path.
			this.changeListEnd(e, e.getOperationKey(), ids);
		} else {
			this.changeEnd(e, e.getOperationKey());
		}
	}

	/**
	 * 修改单据状态
	 *
	 * @param e
	 * @param op
	 */
	private void changeStatus(BeginOperationTransactionArgs e, String op) {
		DynamicObject[] dataEntities = e.getDataEntities();
		for (DynamicObject onbrdObject : dataEntities) {
			this.beginOperation(op, onbrdObject);
		}
	}

	/**
	 * 修改单据状态
	 *
	 * @param e
	 * @param op
	 */
	private void changeListStatus(BeginOperationTransactionArgs e, String op, List<Long> pkIds) {
		DynamicObject[] dataEntities = e.getDataEntities();
		for (DynamicObject onbrdObject : dataEntities) {
			// The boxed Long from getLong is compared against the parsed id list.
			if (pkIds.contains(onbrdObject.getLong("id"))) {
				this.beginOperation(op, onbrdObject);
			}
		}
	}


	/**
	 * 保存相关信息并同步档案
	 *
	 * @param e
	 * @param op
	 */
	private void changeEnd(EndOperationTransactionArgs e, String op) {
		DynamicObject[] dataEntities = e.getDataEntities();
		for (DynamicObject onbrdObject : dataEntities) {
			// In the single path, the contact, other info, tutor and intern records are saved for
			// every bill whatever the key. The file sync inside endOperation only runs for
			// submiteffect.
			// 保存人员其他联系方式
			StdOntrdCommon.saveOtherContact(onbrdObject);
			// 保存人员其他信息
			StdOntrdCommon.saveOtherPerInfo(onbrdObject);
			// 保存导师信息
			StdOntrdCommon.saveTutor(onbrdObject);
			// 保存实习单信息
			InternShipBillHelper intShpBillHelper = InternShipFactory.getIntShpBillHelper();
			// The internship info is saved after the contact, personal and tutor records and
			// before the file sync for the same bill.
			intShpBillHelper.saveIntShpInfo(onbrdObject);
			this.endOperation(op, onbrdObject);
		}
	}

	/**
	 * 同步档案
	 *
	 * @param e
	 * @param op
	 */
	private void changeListEnd(EndOperationTransactionArgs e, String op, List<Long> pkIds) {
		DynamicObject[] dataEntities = e.getDataEntities();
		for (DynamicObject onbrdObject : dataEntities) {
			// Ids missing from the list are skipped, so those bills are not synced.
			if (pkIds.contains(onbrdObject.getLong("id"))) {
				this.endOperation(op, onbrdObject);
			}
		}
	}

	/**
	 * begin事务操作
	 *
	 * @param op
	 * @param onbrdObject
	 */
	private void beginOperation(String op, DynamicObject onbrdObject) {
		// Any other key leaves the bill unchanged in this stage.
		if (HRStringUtils.equals(op, "submiteffect")) {
			onbrdObject.set("enrollstatus", "-2");
			onbrdObject.set("auditstatus", "C");
			HRBaseServiceHelper helper = new HRBaseServiceHelper("heo_intshpbill");
			// The bill is saved under heo_intshpbill inside the transaction, before endOperation
			// syncs the person file.
			helper.saveOne(onbrdObject);
		}
	}

	/**
	 * end事务操作
	 *
	 * @param op
	 * @param onbrdObject
	 */
	private void endOperation(String op, DynamicObject onbrdObject) {
		// Only the bill id is passed, and the helper is given no entity names here.
		if (HRStringUtils.equals(op, "submiteffect")) {
			// 同步档案接口
			PersonFileSyncServiceHelper.syncForIntShp(onbrdObject.getLong("id"));
		}
	}
}
