// Host stand-in.
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.Field;

public class BasedataField extends Field implements IBasedataField {
    private String baseEntityId;

    public String getBaseEntityId() { return baseEntityId; }
}
