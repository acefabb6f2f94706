package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the host platform's message producer; the message queue is not rebuilt. Each published action
 * is kept here, where the runner prints it. Does only what the project's calls need.
 */
public class HRProducerServiceHelper {

    public static final List<Map<String, Object>> PUBLISHED = new ArrayList<>();

    public static void publishAction(Map<String, Object> actionInfo) {
        PUBLISHED.add(actionInfo);
    }
}
