// Host stand-in.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {
    void deleteEntryData(String entryKey);
    int createNewEntryRow(String entryKey);
    void setValue(String fieldKey, Object value, int row);
    Object getValue(String fieldKey, int row);
    int getEntryRowCount(String entryKey);
    void deleteEntryRows(String entryKey, int[] rows);
    DynamicObjectCollection getEntryEntity(String entryKey);
    void beginInit();
    void endInit();
}
