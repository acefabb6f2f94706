package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stands in for the host platform's validated row wrapper; does only what the project's calls need.
 */
public class ExtendedDataEntity {

    private final DynamicObject dataEntity;

    public ExtendedDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }
}
