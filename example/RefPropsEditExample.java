// The start, doing the designer's part: opens the dialog with the show parameters in args[0] and prints it.
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.control.TreeView;

public class RefPropsEditExample {
    public static void main(String[] args) throws IOException {
        FormView view = open(SerializationUtils.fromJsonString(Files.readString(Path.of(args[0])), Map.class));
        print(view);
    }

    static FormView open(Map<String, Object> params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("refpropsedit");
        parameter.getCustomParams().putAll(params);
        return FormView.show(parameter);
    }

    static void print(FormView view) {
        TreeView tree = view.getControl("fieldtree");
        Map<String, Object> shown = new LinkedHashMap<>();
        shown.put("tree", tree.getNodes());
        shown.put("ticked", tree.getChecked());
        shown.put("rows", view.getModel().getEntryEntity("ftargetprops"));
        shown.put("notifications", view.getNotifications());
        shown.put("returned", view.isClosed() ? view.getReturnData() : null);
        System.out.println(SerializationUtils.toJsonString(shown));
        view.getNotifications().clear();
    }
}
