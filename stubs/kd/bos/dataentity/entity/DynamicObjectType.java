package kd.bos.dataentity.entity;

/**
 * Stands in for the host platform's entity metadata; does only what the project's calls need:
 * the entity number a row belongs to.
 */
public class DynamicObjectType {

    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getExtendName() {
        return name;
    }
}
