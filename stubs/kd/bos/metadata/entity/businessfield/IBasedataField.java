// Host stand-in.
package kd.bos.metadata.entity.businessfield;

public interface IBasedataField {
    String getBaseEntityId();
}
