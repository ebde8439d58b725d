// Host stand-in.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;

public class EntryGrid extends AbstractGrid {
    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();

    public void addRowClickListener(RowClickEventListener listener) { rowClickListeners.add(listener); }
    public void selectRows(int... rows) { getEntryState().setSelectedRows(rows); }

    public void doubleClick(int row) {
        selectRows(row);
        rowClickListeners.forEach(listener -> listener.entryRowDoubleClick(new RowClickEvent(this)));
    }
}
