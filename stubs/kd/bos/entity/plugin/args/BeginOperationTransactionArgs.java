package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stands in for the host platform's event args; does only what the project's calls need.
 */
public class BeginOperationTransactionArgs extends OperationArgs {

    /**
     * Set by a plugin to stop the operation before anything is stored.
     */
    public boolean cancelOperation;

    public BeginOperationTransactionArgs(String operationKey, DynamicObject[] dataEntities) {
        super(operationKey, dataEntities);
    }
}
