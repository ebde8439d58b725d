// Host stand-in.
package kd.bos.form.control;

public class AbstractGrid extends Control {
    private final EntryState entryState = new EntryState();

    public EntryState getEntryState() { return entryState; }

    public static class EntryState {
        private int[] selectedRows;

        public int[] getSelectedRows() { return selectedRows; }
        public void setSelectedRows(int[] selectedRows) { this.selectedRows = selectedRows; }
    }
}
