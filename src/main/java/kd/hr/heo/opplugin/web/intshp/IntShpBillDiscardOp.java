/*
 * Discards internship bills during the operation transaction. When the operation comes from the
 * list, only bills whose ids are in opresource_pkids are handled, and only for the key
 * discardlist. Otherwise every bill in the operation is handled, but only for the key discard. For
 * each handled bill the code sets the enrollment and audit status and copies three break-up fields
 * from the breakup JSON variable. It then saves the bill and asks the person-file service to
 * discard the matching event record. onPreparePropertys loads the fields written here.
 */
package kd.hr.heo.opplugin.web.intshp;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.heo.business.file.dataservice.PersonFileSyncServiceHelper;
import kd.hr.heo.opplugin.web.stdonbrd.StdOntrdCommon;

/**
 * Description of this class:实习单废弃
 */
public class IntShpBillDiscardOp extends HRDataBaseOp {

	private static final Log logger = LogFactory.getLog(IntShpBillDiscardOp.class);

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
		// The source decides the path: "opresource_list" means the list path, and anything else,
		// including empty, means the single path.
		String source = StdOntrdCommon.getOpSource(this.operateOption);
		// Read once and passed down unchanged, so every bill in one operation gets the same
		// break-up values.
		String breakUpInfo = this.operateOption.getVariableValue("breakup");
		if (!HRStringUtils.isEmpty(source) && HRStringUtils.equals(source, "opresource_list")) {
			// 获取前台传来的实习单id列表
			String idJson = this.operateOption.getVariableValue("opresource_pkids");
			List<Long> ids = StdOntrdCommon.jsonToList(idJson);
			// The list path matches the key discardlist, while the single path matches discard.
			this.changeListStatus(e, e.getOperationKey(), ids, breakUpInfo);
		} else {
			this.changeStatus(e, e.getOperationKey(), breakUpInfo);
		}
	}

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		List<String> fieldKeys = e.getFieldKeys();
		// Without these keys the fields may not be loaded on the data entities, so the values set
		// in discardERFile could not be written.
		fieldKeys.add("enrollstatus");
		fieldKeys.add("auditstatus");
		fieldKeys.add("breakuptype");
		fieldKeys.add("breakupreason");
		fieldKeys.add("breakupexplain");
	}

	/**
	 * 修改单据状态(单选废弃)
	 *
	 * @param e
	 * @param op
	 */
	private void changeStatus(BeginOperationTransactionArgs e, String op, String breakUpInfo) {
		DynamicObject[] dataEntities = e.getDataEntities();
		for (DynamicObject onbrdObject : dataEntities) {
			if (HRStringUtils.equals(op, "discard")) {
				this.discardERFile(onbrdObject, breakUpInfo);
			}
		}
	}

	/**
	 * 修改单据状态(批量废弃)
	 *
	 * @param e
	 * @param op
	 */
	private void changeListStatus(BeginOperationTransactionArgs e, String op, List<Long> pkIds, String breakUpInfo) {
		DynamicObject[] dataEntities = e.getDataEntities();
		for (DynamicObject onbrdObject : dataEntities) {
			// Bills in the operation whose id is not in the passed list are left untouched.
			if (pkIds.contains(onbrdObject.getLong("id"))) {
				if (HRStringUtils.equals(op, "discardlist")) {
					this.discardERFile(onbrdObject, breakUpInfo);
				}
			}
		}
	}

	/**
	 * 作废单据并废弃档案事务信息
	 *
	 * @param onbrdObject
	 */
	private void discardERFile(DynamicObject onbrdObject, String breakUpInfo) {
		// The status values are set before parsing, so if parsing throws they stay only on the
		// in-memory object; this method then neither saves the bill nor calls the file service.
		onbrdObject.set("enrollstatus", "-1");
		onbrdObject.set("auditstatus", "F");
		try {
			// Expects a JSON object whose keys are breakuptype, breakupreason and breakupexplain;
			// a missing key gives null for that field.
			Map<String, Object> breakUpMap = HRJSONUtils.cast(breakUpInfo, Map.class);

			onbrdObject.set("breakuptype", breakUpMap.get("breakuptype"));
			onbrdObject.set("breakupreason", breakUpMap.get("breakupreason"));
			onbrdObject.set("breakupexplain", breakUpMap.get("breakupexplain"));
			HRBaseServiceHelper helper = new HRBaseServiceHelper("heo_intshpbill");
			// The bill is saved before the file call.
			helper.saveOne(onbrdObject);
			discardERFile(onbrdObject.getLong("id"));
		} catch (IllegalArgumentException | IOException e) {
			// Parse failures are logged and not rethrown, so the operation carries on for the
			// remaining bills.
			logger.error(e);
		}
	}

	/**
	 * 调用档案接口废弃事务信息
	 *
	 * @param personId 单据id
	 */
	private void discardERFile(Long personId) {
		// Uses the event entity heo_intshpevent and the bill entity heo_intshpbill for an
		// internship bill id.
		PersonFileSyncServiceHelper.discardERFile(personId, "heo_intshpevent", "heo_intshpbill");
	}
}
