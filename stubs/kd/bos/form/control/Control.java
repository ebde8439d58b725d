// Host stand-in.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.events.ClickListener;

public class Control {
    private String key;
    private final List<ClickListener> clickListeners = new ArrayList<>();

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public void addClickListener(ClickListener listener) { clickListeners.add(listener); }
    public void click() { clickListeners.forEach(listener -> listener.click(new EventObject(this))); }
}
