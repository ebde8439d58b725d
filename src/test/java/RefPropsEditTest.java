/*
 * Drives the refpropsedit form through RefPropsEditExample.open and act, then checks the tree
 * outline, the ticked ids, the grid rows, the notifications and the returned data. Each test
 * starts from example/show.json with its own parameters laid over it, then replays the same verb
 * lines the console example reads. Field metadata comes from example/metadata, which is set as a
 * system property before any form opens. The reference limit comes from a shared cache region that
 * clearLimits empties after every test, so a limit put by one test never reaches the next. Nothing
 * here clears notifications, so they pile up across run calls on one view.
 */
import static java.util.stream.Collectors.joining;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormView;
import kd.bos.form.control.TreeView;

public class RefPropsEditTest {
    /**
     * Format string whose %s takes the limit; tests compare notifications with it filled in, for
     * example String.format(LIMIT_ERROR, 30).
     */
    private static final String LIMIT_ERROR = "当前选择的引用属性数量超过%s个，请减少引用字段后重试。";
    /**
     * Rows a form opened from show.json alone is expected to hold, each written as
     * ftname/ftdisplayname in grid order.
     */
    private static final List<String> SAVED_ROWS = List.of("name/Name", "tags.name/Tags.Name");
    /**
     * The cache factory hands back one map per region name, so entries put here are the ones the
     * form reads; the name must match the form's region character for character, trailing space
     * included.
     */
    private static final Map<String, Object> LIMITS = CacheFactory.getCommonCacheFactory()
            .getDistributeSessionlessCache("BASEDATA_REFERENCING_PROPERTY ", null);
    /**
     * The account id is the acctId system property, or "default" when it is unset, so the key is
     * normally default.refMaxQuantity.
     */
    private static final String LIMIT_KEY = CacheKeyUtil.getAcctId() + ".refMaxQuantity";

    static {
        // This runs when the class loads, before any test opens a form, and metadata files are
        // looked up under this folder on every read.
        System.setProperty("metadata.dir", "example/metadata");
    }

    @After
    public void clearLimits() {
        // Removes any limit a test put in the shared region, so the next test falls back to the
        // default limit.
        LIMITS.clear();
    }

    private static Map<String, Object> json(String text) {
        return SerializationUtils.fromJsonString(text, Map.class);
    }

    // example/show.json with the parameters given in (lenient) JSON put over it
    private static FormView open(String params, String... actions) throws Exception {
        Map<String, Object> show = json(Files.readString(Path.of("example/show.json")));
        show.putAll(json(params));
        return run(RefPropsEditExample.open(show), actions);
    }

    /**
     * Applies each verb line in order to the same view and returns that view, so calls can be
     * chained and state carries over between them.
     */
    private static FormView run(FormView view, String... actions) {
        for (String action : actions) {
            RefPropsEditExample.act(view, action);
        }
        return view;
    }

    private static TreeView tree(FormView view) {
        return view.getControl("fieldtree");
    }

    /**
     * Writes each node's id, with its children in parentheses when the children list is not null,
     * so a branch with no children appears as a bare id: for example
     * bd_material(number,unit(unit.id),tags).
     */
    private static String outline(List<TreeNode> nodes) {
        return nodes.stream().map(node -> node.getId() + (node.getChildren() == null ? "" : "(" + outline(node.getChildren()) + ")"))
                .collect(joining(","));
    }

    /**
     * Reads the grid's backing entry directly, so the result reflects removals and additions made
     * by the form's handlers.
     */
    private static List<String> rows(FormView view) {
        return view.getModel().getEntryEntity("ftargetprops").stream()
                .map(row -> row.get("ftname") + "/" + row.get("ftdisplayname")).collect(toList());
    }

    @Test
    public void opensTheFieldTreeWithTheSavedReferences() throws Exception {
        FormView view = open("{}");
        // tags appears without children, yet its saved row tags.name is still in the grid.
        assertEquals("bd_material(number,name,unit(unit.id,unit.number,unit.name),tags)", outline(tree(view).getNodes()));
        // Only name is ticked because tags.name has no node in the tree to tick, although both
        // saved rows are present.
        assertEquals(Set.of("name"), tree(view).getChecked());
        assertEquals(SAVED_ROWS, rows(view));
    }

    @Test
    public void opensEachKindOfContext() throws Exception {
        // Each context shape (a multi base-data field, a filter column, and a nested list whose
        // last inner list ends with a BaseEntity) must lead to the bd_unit tree instead of the
        // entity named in show.json.
        for (String context : List.of("[{_Type_: MulBasedataField, BaseEntityId: bd_unit}]",
                "[{_Type_: CustomBaseDataFilterColumnAp, BaseEntityId: bd_unit}]",
                "[[{_Type_: ParentBasedataField, BaseEntityId: bd_material}], [{_Type_: Form, Id: x}, {_Type_: BaseEntity, Id: bd_unit}]]")) {
            assertEquals("bd_unit(number,name)", outline(tree(open("{context: " + context + "}")).getNodes()));
        }
        // Contexts that name no base-data entity, and a blank or null saved value, must each open
        // with an empty grid and nothing ticked.
        for (String params : List.of("{context: []}", "{context: [{_Type_: TextField, Key: number}]}", "{value: ''}", "{value: null}")) {
            FormView view = open(params);
            assertEquals(List.of(), rows(view));
            assertEquals(Set.of(), tree(view).getChecked());
        }
    }

    @Test
    public void tickingALeafAddsItsRowAndClearingRemovesIt() throws Exception {
        // Ticking the branch unit adds no row; only the leaf unit.name adds one, and it goes after
        // the saved rows.
        FormView view = open("{}", "check unit.name", "check unit");
        assertEquals(List.of("name/Name", "tags.name/Tags.Name", "unit.name/Unit.Name"), rows(view));
        assertEquals(SAVED_ROWS, rows(run(view, "uncheck unit.name")));
    }

    @Test
    public void removeAndDoubleClickDropRowsAndTheirTicks() throws Exception {
        // remove with no row selected leaves the grid unchanged and raises a prompt asking for
        // rows to be selected.
        FormView view = open("{}", "check unit.name", "check unit.number", "remove");
        assertEquals(List.of("请选择移除的行"), view.getNotifications());
        // Rows were [name, tags.name, unit.name, unit.number], so selecting 0 and 2 removes name
        // and unit.name, and their ticks go with them.
        assertEquals(List.of("tags.name/Tags.Name", "unit.number/Unit.Code"), rows(run(view, "select 0 2", "remove")));
        assertEquals(Set.of("unit.number"), tree(view).getChecked());
        // After the removal, row 1 is unit.number; a double-click removes that row and clears its
        // tick, leaving nothing ticked.
        assertEquals(List.of("tags.name/Tags.Name"), rows(run(view, "dblclick 1")));
        assertEquals(Set.of(), tree(view).getChecked());
    }

    @Test
    public void searchShowsTheMatchingBranchesAndABlankSearchTheWholeTree() throws Exception {
        FormView view = open("{}", "check unit.number", "search Code");
        // Code matches number and unit.number (shown as Unit.Code), but neither id contains Code,
        // so the search does not match on ids; branches with no match are left out.
        assertEquals("bd_material(number,unit(unit.number))", outline(tree(view).getNodes()));
        // Gson writes the field isOpened under its own name, so this checks that the branch
        // holding a match is sent opened.
        assertTrue(SerializationUtils.toJsonString(tree(view).getNodes()).contains("\"id\":\"unit\",\"text\":\"Unit\",\"isOpened\":true"));
        // The name node is hidden by the search and its tick goes with it, while unit.number is
        // still shown and stays ticked.
        assertEquals(Set.of("unit.number"), tree(view).getChecked());
        // The verb alone gives empty text, and a blank search must restore the outline of a
        // freshly opened form.
        assertEquals(outline(tree(open("{}")).getNodes()), outline(tree(run(view, "search")).getNodes()));
        // name is ticked again once its node is back in the tree.
        assertEquals(Set.of("name", "unit.number"), tree(view).getChecked());
    }

    @Test
    public void okReturnsTheReferencesAndCloses() throws Exception {
        FormView view = open("{}", "check unit.name", "ok");
        assertTrue(view.isClosed());
        // The return data is a list whose first map describes the edited property.
        Map<String, Object> returned = ((List<Map<String, Object>>) view.getReturnData()).get(0);
        Map<String, Object> expected = json("{itemId: material, metaType: BasedataField, propertyName: RefProps, value: "
                + "[{_Type_: RefProp, Name: name}, {_Type_: RefProp, Name: tags.name}, {_Type_: RefProp, Name: unit.name}]}");
        // RefProps arrives as a JSON string, so it is parsed before it is compared; remove also
        // takes it out of the map, which the whole-map comparison on the next line relies on.
        assertEquals(expected.get("value"), SerializationUtils.fromJsonString((String) returned.remove("RefProps"), List.class));
        assertEquals(expected, returned);
    }

    @Test
    public void theLimitRejectsOneTickPastItAndAnOkOverIt() throws Exception {
        // Builds {value: [{Name: saved0}, ..., {Name: saved29}]}, thirty saved references with the
        // cache empty.
        FormView view = open(IntStream.range(0, 30).mapToObj(i -> "{Name: saved" + i + "}").collect(joining(",", "{value: [", "]}")),
                "check unit.name");
        // With no cached limit, the message names 30, and the unit.name tick is refused.
        assertEquals(List.of(String.format(LIMIT_ERROR, 30)), view.getNotifications());
        // The refused tick is undone and no row is added for it.
        assertEquals(Set.of(), tree(view).getChecked());
        assertEquals(List.of(), rows(view));

        // The limit is stored as a string under the account key; at 2, the two saved rows already
        // fill it, so the third tick is refused while name stays ticked.
        LIMITS.put(LIMIT_KEY, "2");
        view = open("{}", "check unit.name");
        assertEquals(List.of(String.format(LIMIT_ERROR, 2)), view.getNotifications());
        assertEquals(Set.of("name"), tree(view).getChecked());
        // The page keeps the limit it opened with; lowered here, the grid holds more rows than it.
        view.getPageCache().put("refMaxQuantity", "1");
        // Index 1 because the refused tick from open is still at index 0; run does not clear
        // notifications, so the ok refusal comes after it.
        assertEquals(String.format(LIMIT_ERROR, 1), run(view, "ok").getNotifications().get(1));
        assertFalse(view.isClosed());

        // Unlike the page-cache case above, a cached limit of 1 read at open leads to no refusal
        // here, even though the two saved rows plus the new tick exceed it.
        LIMITS.put(LIMIT_KEY, "1");
        view = open("{}", "check unit.name", "ok");
        assertEquals(List.of(), view.getNotifications());
        assertTrue(view.isClosed());
    }
}
