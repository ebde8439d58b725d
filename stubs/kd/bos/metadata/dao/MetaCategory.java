// Host stand-in.
package kd.bos.metadata.dao;

public enum MetaCategory {
    Entity
}
