// Host stand-in: the form's entries, in memory.
package kd.bos.entity.datamodel;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DataModel implements IDataModel {
    private final Map<String, DynamicObjectCollection> data = new HashMap<>();
    private final Map<String, String> entryOfField = new HashMap<>();

    public DataModel(Map<String, List<String>> entries) {
        entries.forEach((entryKey, fieldKeys) -> {
            data.put(entryKey, new DynamicObjectCollection());
            fieldKeys.forEach(fieldKey -> entryOfField.put(fieldKey, entryKey));
        });
    }

    public void deleteEntryData(String entryKey) { data.get(entryKey).clear(); }
    public int getEntryRowCount(String entryKey) { return data.get(entryKey).size(); }
    public DynamicObjectCollection getEntryEntity(String entryKey) { return data.get(entryKey); }
    /**
     * Empty, because this stub raises no value-change events; in the platform, values set between
     * beginInit and endInit do not fire those events.
     */
    public void beginInit() {}
    public void endInit() {}

    public int createNewEntryRow(String entryKey) {
        data.get(entryKey).add(new DynamicObject());
        return data.get(entryKey).size() - 1;
    }

    public void setValue(String fieldKey, Object value, int row) {
        data.get(entryOfField.get(fieldKey)).get(row).put(fieldKey, value);
    }

    public Object getValue(String fieldKey, int row) {
        return data.get(entryOfField.get(fieldKey)).get(row).get(fieldKey);
    }

    public void deleteEntryRows(String entryKey, int[] rows) {
        DynamicObjectCollection entry = data.get(entryKey);
        IntStream.of(rows).boxed().distinct().sorted(Comparator.reverseOrder())
                .filter(row -> row >= 0 && row < entry.size()).forEach(row -> entry.remove((int) row));
    }
}
