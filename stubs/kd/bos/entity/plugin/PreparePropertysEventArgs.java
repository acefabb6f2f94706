package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the host platform's event args; does only what the project's calls need.
 * The stand-in loads every field, so the keys are only collected.
 */
public class PreparePropertysEventArgs {

    private final List<String> fieldKeys = new ArrayList<>();

    public List<String> getFieldKeys() {
        return fieldKeys;
    }
}
