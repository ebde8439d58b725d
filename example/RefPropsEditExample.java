// The start, doing the designer's part: opens the dialog with the show parameters in args[0], then acts and prints.
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;

public class RefPropsEditExample {
    /**
     * Prints the opened state once, then handles one console line at a time until standard input
     * ends.
     */
    public static void main(String[] args) throws IOException {
        // args[0] names a JSON file holding one object; its keys become the form's custom
        // parameters, which the form's plugins read while FormView.show runs, so they must be set
        // before open returns.
        FormView view = open(SerializationUtils.fromJsonString(Files.readString(Path.of(args[0])), Map.class));
        print(view);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // The loop's update step prints after every line, known or not; lines are trimmed first so
        // a leading space cannot leave the verb empty.
        for (String line; (line = in.readLine()) != null; print(view)) {
            act(view, line.trim());
        }
    }

    /**
     * The form id picks the layout that FormView.show loads, and show runs the plugins before it
     * returns.
     */
    static FormView open(Map<String, Object> params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("refpropsedit");
        parameter.getCustomParams().putAll(params);
        return FormView.show(parameter);
    }

    static void act(FormView view, String line) {
        // The first word is the verb and the trimmed remainder is its argument: for "select 0 2",
        // words is [select, 0, 2] and text is "0 2"; a bare "search" gives empty text, and an
        // empty line gives the verb "" and falls to default.
        String[] words = line.split(" +");
        String text = line.substring(words[0].length()).trim();
        TreeView tree = view.getControl("fieldtree");
        EntryGrid grid = view.getControl("ftargetprops");
        switch (words[0]) {
            case "check", "uncheck" -> tree.check(text, words[0].equals("check"));
            case "search" -> view.<Search>getControl("searchap").enter(text);
            // Every word after the verb must be an integer, or parseInt throws and ends the run;
            // the indexes are only recorded as the selection for a later remove.
            case "select" -> grid.selectRows(Arrays.stream(words).skip(1).mapToInt(Integer::parseInt).toArray());
            // A double-click first makes that one row the selection, then fires the grid's
            // double-click listeners.
            case "dblclick" -> grid.doubleClick(Integer.parseInt(text));
            // The button key is built from the verb, so remove clicks btnremove and ok clicks
            // btnok, firing every click listener on that button.
            case "remove", "ok" -> view.getControl("btn" + words[0]).click();
            default -> System.out.println("unknown action: " + line);
        }
    }

    static void print(FormView view) {
        TreeView tree = view.getControl("fieldtree");
        // LinkedHashMap keeps the printed keys in this order.
        Map<String, Object> shown = new LinkedHashMap<>();
        shown.put("tree", tree.getNodes());
        shown.put("ticked", tree.getChecked());
        shown.put("rows", view.getModel().getEntryEntity("ftargetprops"));
        shown.put("notifications", view.getNotifications());
        // Return data is shown only once the form has closed.
        shown.put("returned", view.isClosed() ? view.getReturnData() : null);
        System.out.println(SerializationUtils.toJsonString(shown));
        // Clearing after each print means every printed list holds only the messages raised since
        // the previous print.
        view.getNotifications().clear();
    }
}
