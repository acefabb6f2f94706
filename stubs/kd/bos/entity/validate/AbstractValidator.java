package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ExtendedDataEntity;

/**
 * Stands in for the host platform's validator base; does only what the project's calls need.
 * Messages are kept as "LEVEL rowId: text"; an error or a fatal error refuses its row.
 */
public abstract class AbstractValidator {

    protected ExtendedDataEntity[] dataEntities;

    private String operateKey;
    private final List<String> messages = new ArrayList<>();
    private final List<ExtendedDataEntity> refused = new ArrayList<>();

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public void addFatalErrorMessage(ExtendedDataEntity entity, String message) {
        addMessage("FATAL", entity, message);
        refused.add(entity);
    }

    public void addErrorMessage(ExtendedDataEntity entity, String message) {
        addMessage("ERROR", entity, message);
        refused.add(entity);
    }

    public void addWarningMessage(ExtendedDataEntity entity, String message) {
        addMessage("WARNING", entity, message);
    }

    /**
     * Hands the validator the rows and the operation key, as the host does before validate().
     */
    public void setValidateContext(ExtendedDataEntity[] dataEntities, String operateKey) {
        this.dataEntities = dataEntities;
        this.operateKey = operateKey;
    }

    public List<String> getMessages() {
        return messages;
    }

    public boolean isRefused(ExtendedDataEntity entity) {
        return refused.contains(entity);
    }

    private void addMessage(String level, ExtendedDataEntity entity, String message) {
        messages.add(level + " " + entity.getDataEntity().getLong("id") + ": " + message);
    }
}
