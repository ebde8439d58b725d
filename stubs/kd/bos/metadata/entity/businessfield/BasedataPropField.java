// Host stand-in.
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.Field;

public class BasedataPropField extends Field {
}
