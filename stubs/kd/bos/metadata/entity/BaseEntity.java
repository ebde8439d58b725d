// Host stand-in.
package kd.bos.metadata.entity;

public class BaseEntity extends Field {
}
