// Host stand-in: the form runtime; opens a form from its layout, forms/<formId>.json.
package kd.bos.form;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

public class FormView {
    private final FormShowParameter formShowParameter;
    private final DataModel model;
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> pageCache = new HashMap<>();
    private final List<String> notifications = new ArrayList<>();
    private Object returnData;
    private boolean closed;

    private FormView(FormShowParameter formShowParameter, DataModel model) {
        this.formShowParameter = formShowParameter;
        this.model = model;
    }

    public static FormView show(FormShowParameter parameter) {
        try {
            byte[] json = FormView.class.getResourceAsStream("/forms/" + parameter.getFormId() + ".json").readAllBytes();
            Map<String, Object> layout = SerializationUtils.fromJsonString(new String(json, StandardCharsets.UTF_8), Map.class);
            FormView view = new FormView(parameter, new DataModel((Map<String, List<String>>) layout.get("entries")));
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) layout.get("controls")).entrySet()) {
                Control control = (Control) Class.forName("kd.bos.form.control." + entry.getValue()).getConstructor().newInstance();
                control.setKey(entry.getKey());
                view.controls.put(entry.getKey().toLowerCase(), control);
            }
            for (Object name : (List<Object>) layout.get("plugins")) {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName((String) name).getConstructor().newInstance();
                plugin.setView(view);
                plugin.initialize();
                plugin.afterCreateNewData(new EventObject(view.model));
            }
            return view;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public <T extends Control> T getControl(String key) { return (T) controls.get(key.toLowerCase()); }
    public FormShowParameter getFormShowParameter() { return formShowParameter; }
    public DataModel getModel() { return model; }
    public Map<String, String> getPageCache() { return pageCache; }
    /**
     * Both methods do nothing in this stub, unlike the form runtime, which sends the changed
     * control metadata or current control data to the client page.
     */
    public void updateControlMetadata(String key, Map<String, Object> metadata) {}
    public void updateView(String key) {}
    public void showErrorNotification(String message) { notifications.add(message); }
    public void showTipNotification(String message) { notifications.add(message); }
    public List<String> getNotifications() { return notifications; }
    public void returnDataToParent(Object data) { returnData = data; }
    public Object getReturnData() { return returnData; }
    public void close() { closed = true; }
    public boolean isClosed() { return closed; }
}
