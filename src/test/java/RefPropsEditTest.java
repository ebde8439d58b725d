import static java.util.stream.Collectors.joining;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormView;
import kd.bos.form.control.TreeView;

public class RefPropsEditTest {
    private static final String LIMIT_ERROR = "当前选择的引用属性数量超过%s个，请减少引用字段后重试。";
    private static final List<String> SAVED_ROWS = List.of("name/Name", "tags.name/Tags.Name");
    private static final Map<String, Object> LIMITS = CacheFactory.getCommonCacheFactory()
            .getDistributeSessionlessCache("BASEDATA_REFERENCING_PROPERTY ", null);
    private static final String LIMIT_KEY = CacheKeyUtil.getAcctId() + ".refMaxQuantity";

    static {
        System.setProperty("metadata.dir", "example/metadata");
    }

    @After
    public void clearLimits() {
        LIMITS.clear();
    }

    private static Map<String, Object> json(String text) {
        return SerializationUtils.fromJsonString(text, Map.class);
    }

    // example/show.json with the parameters given in (lenient) JSON put over it
    private static FormView open(String params) throws Exception {
        Map<String, Object> show = json(Files.readString(Path.of("example/show.json")));
        show.putAll(json(params));
        return RefPropsEditExample.open(show);
    }

    private static TreeView tree(FormView view) {
        return view.getControl("fieldtree");
    }

    private static String outline(List<TreeNode> nodes) {
        return nodes.stream().map(node -> node.getId() + (node.getChildren() == null ? "" : "(" + outline(node.getChildren()) + ")"))
                .collect(joining(","));
    }

    private static List<String> rows(FormView view) {
        return view.getModel().getEntryEntity("ftargetprops").stream()
                .map(row -> row.get("ftname") + "/" + row.get("ftdisplayname")).collect(toList());
    }

    @Test
    public void opensTheFieldTreeWithTheSavedReferences() throws Exception {
        FormView view = open("{}");
        assertEquals("bd_material(number,name,unit(unit.id,unit.number,unit.name),tags)", outline(tree(view).getNodes()));
        assertEquals(Set.of("name"), tree(view).getChecked());
        assertEquals(SAVED_ROWS, rows(view));
    }

    @Test
    public void opensEachKindOfContext() throws Exception {
        for (String context : List.of("[{_Type_: MulBasedataField, BaseEntityId: bd_unit}]",
                "[{_Type_: CustomBaseDataFilterColumnAp, BaseEntityId: bd_unit}]",
                "[[{_Type_: ParentBasedataField, BaseEntityId: bd_material}], [{_Type_: Form, Id: x}, {_Type_: BaseEntity, Id: bd_unit}]]")) {
            assertEquals("bd_unit(number,name)", outline(tree(open("{context: " + context + "}")).getNodes()));
        }
        for (String params : List.of("{context: []}", "{context: [{_Type_: TextField, Key: number}]}", "{value: ''}", "{value: null}")) {
            FormView view = open(params);
            assertEquals(List.of(), rows(view));
            assertEquals(Set.of(), tree(view).getChecked());
        }
    }
}
