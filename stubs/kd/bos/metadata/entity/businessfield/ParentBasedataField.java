// Host stand-in.
package kd.bos.metadata.entity.businessfield;

public class ParentBasedataField extends BasedataField {
}
