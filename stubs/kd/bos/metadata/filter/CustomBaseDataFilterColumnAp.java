// Host stand-in.
package kd.bos.metadata.filter;

public class CustomBaseDataFilterColumnAp {
    private String baseEntityId;

    public String getBaseEntityId() { return baseEntityId; }
}
