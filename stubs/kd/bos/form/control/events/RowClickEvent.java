// Host stand-in.
package kd.bos.form.control.events;

import java.util.EventObject;

public class RowClickEvent extends EventObject {
    public RowClickEvent(Object source) {
        super(source);
    }
}
