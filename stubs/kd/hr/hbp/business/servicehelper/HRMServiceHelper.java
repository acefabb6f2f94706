package kd.hr.hbp.business.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.orm.query.QFilter;

/**
 * Stands in for the host platform's call into another HR server. The employee-record service
 * ("hers", "IHERSService") can't be had here: this small replacement answers its three checks
 * from the store. Each answers a map whose "msg" is empty unless another person already holds
 * the value. Does only what the project's calls need.
 */
public class HRMServiceHelper {

    public static Object invokeHRService(String appId, String serviceName, String methodName, Object[] args) {
        QFilter otherPerson = new QFilter("person", "!=", args[0]);
        String taken;
        switch (methodName) {
            case "validatePhoneHEO":
                taken = isHeld("heo_contact", otherPerson, new QFilter("phone", "=", args[1]))
                        ? "The mobile number is already used by another person." : "";
                break;
            case "validateEmailHEO":
                taken = isHeld("heo_contact", otherPerson, new QFilter("peremail", "=", args[1]))
                        ? "The email is already used by another person." : "";
                break;
            case "validateIDCardHEO":
                taken = isHeld("heo_percre", otherPerson, new QFilter("credentialstype", "=", args[1]),
                        new QFilter("code", "=", args[2])) ? "The credential is already held by another person." : "";
                break;
            default:
                throw new IllegalArgumentException("unknown method " + serviceName + "." + methodName);
        }
        Map<String, Object> result = new HashMap<>();
        result.put("msg", taken);
        return result;
    }

    private static boolean isHeld(String entityNumber, QFilter... filters) {
        return new HRBaseServiceHelper(entityNumber).isExists(filters);
    }
}
