// Host stand-in.
package kd.bos.metadata.entity;

import java.util.List;

public class EntityMetadata {
    private final List<Field> elements;

    public EntityMetadata(List<Field> elements) { this.elements = elements; }
    public List<Field> getElements() { return elements; }
    public BaseEntity getRootEntity() { return (BaseEntity) elements.get(0); }
}
