// Host stand-in.
package kd.bos.form.control.events;

public interface RowClickEventListener {
    void entryRowClick(RowClickEvent evt);
    void entryRowDoubleClick(RowClickEvent evt);
}
