// Host stand-in.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class FormShowParameter {
    private String formId;
    private final Map<String, Object> customParams = new HashMap<>();

    public String getFormId() { return formId; }
    public void setFormId(String formId) { this.formId = formId; }
    public Map<String, Object> getCustomParams() { return customParams; }
    public Object getCustomParam(String key) { return customParams.get(key); }
}
