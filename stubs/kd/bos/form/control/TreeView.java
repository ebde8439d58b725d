// Host stand-in: the tree control; the user ticks or clears a box.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;

public class TreeView extends Control {
    private final List<TreeNode> nodes = new ArrayList<>();
    private final Set<String> checked = new TreeSet<>();
    private final List<TreeNodeCheckListener> checkListeners = new ArrayList<>();

    public List<TreeNode> getNodes() { return nodes; }
    public Set<String> getChecked() { return checked; }
    public void addNode(TreeNode node) { nodes.add(node); }
    public void uncheckNodes(List<String> ids) { checked.removeAll(ids); }
    public void addTreeNodeCheckListener(TreeNodeCheckListener listener) { checkListeners.add(listener); }

    public void updateNode(TreeNode node) {
        nodes.replaceAll(shown -> {
            if (!shown.getId().equals(node.getId())) {
                return shown;
            }
            checked.removeIf(id -> shown.getTreeNode(id, Integer.MAX_VALUE) != null);
            return node;
        });
    }

    public void checkNodes(List<TreeNode> checkNodes) {
        checkNodes.stream().filter(node -> node != null).forEach(node -> checked.add(node.getId()));
    }

    public void check(String id, boolean check) {
        if (check) {
            checked.add(id);
        } else {
            checked.remove(id);
        }
        checkListeners.forEach(listener -> listener.treeNodeCheck(new TreeNodeCheckEvent(this, id, check)));
    }
}
