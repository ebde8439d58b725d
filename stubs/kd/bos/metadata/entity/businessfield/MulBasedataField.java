// Host stand-in.
package kd.bos.metadata.entity.businessfield;

public class MulBasedataField extends BasedataField {
}
