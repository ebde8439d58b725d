// Host stand-in.
package kd.bos.metadata.entity;

public class Field {
    private String key;
    private String name;

    public String getKey() { return key; }
    public String getName() { return name; }
}
