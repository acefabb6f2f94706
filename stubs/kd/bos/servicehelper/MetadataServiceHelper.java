package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObjectType;

/**
 * Stands in for the host platform's metadata service; does only what the project's calls need.
 */
public class MetadataServiceHelper {

    public static DynamicObjectType getDataEntityType(String entityNumber) {
        return new DynamicObjectType(entityNumber);
    }
}
