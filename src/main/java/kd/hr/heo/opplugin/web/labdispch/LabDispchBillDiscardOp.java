/*
 * Marks labour dispatch bills as discarded inside the operation's transaction. Each selected bill
 * gets new enrollment and audit statuses and break-up details parsed from the "breakup" JSON
 * option, is saved, and then has its person file discarded through PersonFileSyncServiceHelper. A
 * list source processes only the ids passed in the options and needs the "discardlist" key; any
 * other source processes every entity and needs the "discard" key.
 */
package kd.hr.heo.opplugin.web.labdispch;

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

public class LabDispchBillDiscardOp extends HRDataBaseOp {
	
	private static final Log logger = LogFactory.getLog(LabDispchBillDiscardOp.class);
	
	
	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
		String source = StdOntrdCommon.getOpSource(this.operateOption);
		String breakUpInfo = this.operateOption.getVariableValue("breakup");
		// A list source carries its selected primary keys as a JSON array in "opresource_pkids",
		// which is turned into the id list used for filtering.
		if(!HRStringUtils.isEmpty(source) && HRStringUtils.equals(source, "opresource_list")) {
			String idJson = this.operateOption.getVariableValue("opresource_pkids");
			changeListStatus(e, e.getOperationKey(), StdOntrdCommon.jsonToList(idJson), breakUpInfo);
		}else {
			changeStatus(e, e.getOperationKey(), breakUpInfo);
		}
    }
	
	
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		// Adds the status and break-up fields to the loaded properties so discardERFile can set
		// and save them on the data entities.
		List<String> fieldKeys = e.getFieldKeys();
		fieldKeys.add("enrollstatus");
		fieldKeys.add("auditstatus");
		fieldKeys.add("breakuptype");
		fieldKeys.add("breakupreason");
		fieldKeys.add("breakupexplain");
	}
	
	private void changeStatus(BeginOperationTransactionArgs e, String op, String breakUpInfo) {
        DynamicObject[] onbrdObjects = e.getDataEntities();
        for (DynamicObject onbrdObject : onbrdObjects) {
        	if(HRStringUtils.equals(op, "discard")) {
        		discardERFile(onbrdObject, breakUpInfo);
        	}
        }
	}

	private void changeListStatus(BeginOperationTransactionArgs e, String op, List<Long> pkIds, String breakUpInfo) {
        DynamicObject[] onbrdObjects = e.getDataEntities();
        for (DynamicObject onbrdObject : onbrdObjects) {
            // Entities whose id is not in the passed list are left untouched, even though they
            // belong to the operation.
            if (pkIds.contains(onbrdObject.getLong("id"))) {
            	if(HRStringUtils.equals(op, "discardlist")) {
            		discardERFile(onbrdObject, breakUpInfo);
            	}
            }
        }
	}
	
	private void discardERFile(DynamicObject onbrdObject, String breakUpInfo) {
		// Statuses are set before parsing. If the break-up JSON fails to parse, the exception is
		// only logged, so neither the save nor the file discard runs and the operation carries on.
		onbrdObject.set("enrollstatus", "-1");
		onbrdObject.set("auditstatus", "F");
		try {
			Map<String,Object> breakUpMap = HRJSONUtils.cast(breakUpInfo, Map.class);
			// A key missing from the JSON yields null from the map, and that null is written to
			// the matching field.
			onbrdObject.set("breakuptype",breakUpMap.get("breakuptype"));
			onbrdObject.set("breakupreason",breakUpMap.get("breakupreason"));
			onbrdObject.set("breakupexplain",breakUpMap.get("breakupexplain"));
			HRBaseServiceHelper helper = new HRBaseServiceHelper("heo_labdispchbill");
			// The bill is saved before its person file is discarded, so the new statuses and
			// break-up fields are stored when that call runs.
			helper.saveOne(onbrdObject);
			discardERFile(onbrdObject.getLong("id"));
		} catch (IllegalArgumentException | IOException e2) {
			logger.error(e2);
		}
	}
	
	private void discardERFile(Long personId) {
		// Receives the bill's own "id" value, whatever the parameter is called, together with the
		// event and bill entity names.
		PersonFileSyncServiceHelper.discardERFile(personId, "heo_labdispchevent", "heo_labdispchbill");
	}
}
