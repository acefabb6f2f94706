package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the host platform's operation options; does only what the project's calls need.
 */
public class OperateOption {

    private final Map<String, String> variables = new HashMap<>();

    public String getVariableValue(String name) {
        return variables.get(name);
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    public boolean containsVariable(String name) {
        return variables.containsKey(name);
    }
}
