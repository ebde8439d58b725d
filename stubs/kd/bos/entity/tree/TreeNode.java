// Host stand-in: a tree node; children is null for a leaf.
package kd.bos.entity.tree;

import java.util.List;

public class TreeNode {
    private String parentid;
    private String id;
    private String text;
    private boolean isOpened;
    private List<TreeNode> children;

    public TreeNode(String parentid, String id, String text) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
    }

    public String getId() { return id; }
    public String getText() { return text; }
    public List<TreeNode> getChildren() { return children; }
    public void setChildren(List<TreeNode> children) { this.children = children; }
    public void setParentid(String parentid) { this.parentid = parentid; }
    public void setIsOpened(boolean isOpened) { this.isOpened = isOpened; }

    public TreeNode getTreeNode(String id, int depth) {
        if (id.equals(this.id)) {
            return this;
        }
        for (int i = 0; children != null && depth > 0 && i < children.size(); i++) {
            TreeNode node = children.get(i).getTreeNode(id, depth - 1);
            if (node != null) {
                return node;
            }
        }
        return null;
    }
}
