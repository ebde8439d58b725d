// Host stand-in.
package kd.bos.form.plugin;

import java.util.EventObject;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;

public abstract class AbstractFormPlugin implements ClickListener {
    private FormView view;

    public void setView(FormView view) { this.view = view; }
    public FormView getView() { return view; }
    public IDataModel getModel() { return view.getModel(); }
    public Map<String, String> getPageCache() { return view.getPageCache(); }
    public <T extends Control> T getControl(String key) { return view.getControl(key); }
    public void initialize() {}
    public void afterCreateNewData(EventObject e) {}
    public void click(EventObject evt) {}

    public void addClickListeners(String... keys) {
        for (String key : keys) {
            getControl(key).addClickListener(this);
        }
    }
}
