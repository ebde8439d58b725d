/*
 * Lets a designer pick which properties of a referenced base-data entity a field exposes, using a
 * checkable field tree mirrored by an entry grid of chosen names. afterCreateNewData finds the
 * entity from the field passed in by the caller and builds the tree. It then checks and lists the
 * properties already saved, and caches the serialized tree and the checked ids in the page cache.
 * Each later request rebuilds from that cache. Tree checks, grid row removal and search must keep
 * tree, grid and cached id list in step. The OK button returns the list to the parent view.
 */
package kd.bos.designer.property;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.dao.FormTemplateFactory;
import kd.bos.designer.dao.IFormTemplate;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.BasedataPropField;
import kd.bos.metadata.entity.businessfield.IBasedataField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.businessfield.ParentBasedataField;
import kd.bos.metadata.filter.CustomBaseDataFilterColumnAp;
import kd.bos.metadata.treebuilder.EntityFieldTreeBuildOption;
import kd.bos.metadata.treebuilder.FormTreeBuilder;

public class RefPropsEdit extends AbstractFormPlugin implements RowClickEventListener, TreeNodeCheckListener, SearchEnterListener {

    private static final String F_TARGET_PROPS = "ftargetprops";
    /**
     * Page-cache key for the JSON of the full reference tree; search always starts from this copy,
     * so earlier filtering never piles up.
     */
    private static final String FIELD_TREE = "FieldTree";
    /**
     * Page-cache key for the JSON list of checked node ids, the shared record that every handler
     * reads and rewrites.
     */
    private static final String CHECK_NODES = "checkNodes";
    private static final String FTNAME = "ftname";
    private static final String SEARCH_AP = "searchap";
    private static final String FIELDTREE = "fieldtree";
    /**
     * Page-cache key for a flag; holding "false" turns off the count limit for the whole page
     * session.
     */
    private static final String VERIFY_REF_QUANTITY = "verifyRefQuantity";
    private static final String REF_MAX_QUANTITY = "refMaxQuantity";

    @Override
    public void initialize() {
        // Without this registration, click never receives the OK and remove buttons.
        this.addClickListeners("btnok", "btnremove");
        EntryGrid grid = this.getControl(F_TARGET_PROPS);
        grid.addRowClickListener(this);
        TreeView fieldtree = this.getView().getControl(FIELDTREE);
        fieldtree.addTreeNodeCheckListener(this);
        Search searchEdit = this.getControl(SEARCH_AP);
        searchEdit.addEnterListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // The context list either wraps the field's serialized maps as its first element or is
        // that list itself; both shapes are handled below.
        List<Map<String, Object>> item = (List<Map<String, Object>>) this.getView().getFormShowParameter().getCustomParam("context");
        if (item == null || item.isEmpty()) {
            return;
        }
        List<Map<String, Object>> fldlist;
        Object obj = item.get(0);
        if (obj instanceof List) {
            fldlist = (List<Map<String, Object>>) obj;
        } else {
            fldlist = item;
        }

        String modelType = getModelType();
        IFormTemplate template = FormTemplateFactory.createTemplate(modelType);
        Object ctrl = template.deserializeFromMap(fldlist.get(0), null);
        String entityId = "";
        // The specific types are tested before the general IBasedataField branch, so an object
        // matching several takes the first branch that fits.
        if (ctrl instanceof CustomBaseDataFilterColumnAp) {
            entityId = ((CustomBaseDataFilterColumnAp) ctrl).getBaseEntityId();
        } else if (ctrl instanceof MulBasedataField) {
            entityId = ((MulBasedataField) ctrl).getBaseEntityId();
        } else if (ctrl instanceof ParentBasedataField) {
            // For a parent base-data field, the entity id comes from the second element of the
            // context, taking the first map whose _Type_ is BaseEntity.
            List<Map<String, Object>> listCustData = (List<Map<String, Object>>) item.get(1);
            for (Map<String, Object> map : listCustData) {
                String type = (String) map.get("_Type_");
                if ("BaseEntity".equals(type)) {
                    entityId = (String) map.get("Id");
                    break;
                }
            }
        } else if (ctrl instanceof IBasedataField) {
            entityId = ((IBasedataField) ctrl).getBaseEntityId();
        }
        if (StringUtils.isBlank(entityId)) {
            return;
        }
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(entityId, MetaCategory.Entity);
        EntityFieldTreeBuildOption option = new EntityFieldTreeBuildOption();
        option.setIncludeAllMasterProps(true);
        option.addInvalidClassTypes(BasedataPropField.class);
        // fullTree is built before the extra options below are set, and is only a fallback for
        // saved names the reference tree lacks.
        TreeNode fullTree = FormTreeBuilder.buildEntityFieldsTree(entityMetadata, option);

        option.setIncludeBDPropPK(true);
        option.setSpecialTreatmentMulBDProp(true);
        option.setTestIncludeFiledNumber(true);
        TreeNode root = FormTreeBuilder.buildRefEntityTree(entityMetadata.getRootEntity().getKey(), option);
        // Gives each top-level child the root's id as its parent id.
        for (TreeNode node : root.getChildren()) {
            node.setParentid(root.getId());
        }
        TreeView tree = this.getView().getControl(FIELDTREE);
        tree.addNode(root);
        Object value = this.getView().getFormShowParameter().getCustomParams().get("value");
        // A missing or blank saved value is treated as an empty list, so nothing is checked and
        // the grid starts empty.
        if (value == null || StringUtils.isBlank(value)) value = new ArrayList<>();
        List<Map<String, Object>> refProps = (List<Map<String, Object>>) value;
        List<String> checkNodeIds = new ArrayList<>();
        List<TreeNode> checkNodes = new ArrayList<>();
        for (Map<String, Object> refprop : refProps) {
            String nodeId = (String) refprop.get("Name");
            if (nodeId != null) {
                checkNodeIds.add(nodeId);
                checkNodes.add(root.getTreeNode(nodeId, 16));
            }
        }
        tree.checkNodes(checkNodes);
        this.getPageCache().put(FIELD_TREE, SerializationUtils.toJsonString(root));
        this.getPageCache().put(CHECK_NODES, SerializationUtils.toJsonString(checkNodeIds));
        IDataModel model = this.getModel();
        // Clearing first means the grid holds exactly the saved properties, in saved order, even
        // if the model had default rows.
        model.deleteEntryData(F_TARGET_PROPS);
        for (Map<String, Object> refProp : refProps) {
            String name = (String) refProp.get("Name");
            TreeNode node = root.getTreeNode(name, 16);
            if (node == null) {
                node = fullTree.getTreeNode(name, 16);
            }
            if (node != null) {
                int rowindex = model.createNewEntryRow(F_TARGET_PROPS);
                model.setValue(FTNAME, node.getId(), rowindex);
                model.setValue("ftdisplayname", node.getText(), rowindex);
            }
        }

        int refMaxQuantity = getRefMaxQuantity();
        // Example: with a limit of 30 and 35 saved properties, the flag is set to "false" and
        // neither treeNodeCheck nor returnData enforces the limit, so the existing list can still
        // be opened and saved.
        if (refProps.size() > refMaxQuantity) {
            this.getPageCache().put(VERIFY_REF_QUANTITY, "false");
        }
        this.getPageCache().put(REF_MAX_QUANTITY, String.valueOf(refMaxQuantity));

        Map<String, Object> prop = new HashMap<>(1);
        prop.put("disableBatchCheck", true);
        // Turns off batch checking on the tree, so each check arrives as one node in
        // treeNodeCheck.
        this.getView().updateControlMetadata(FIELDTREE, prop);
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
    }

    @Override
    public void entryRowDoubleClick(RowClickEvent evt) {
        Control source = (Control) evt.getSource();
        if (F_TARGET_PROPS.equals(source.getKey())) {
            this.delete();
        }
    }


    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        if ("btnremove".equals(key)) {
            this.delete();
        } else if ("btnok".equals(key)) {
            this.returnData();
        }
    }

    @Override
    public void treeNodeCheck(TreeNodeCheckEvent evt) {
        TreeNode root = SerializationUtils.fromJsonString(this.getPageCache().get(FIELD_TREE), TreeNode.class);
        TreeView tree = this.getView().getControl(FIELDTREE);
        List<String> checkNodes = SerializationUtils.fromJsonString(this.getPageCache().get(CHECK_NODES),
                List.class);
        Object nodeId = evt.getNodeId();
        if (nodeId == null || StringUtils.isBlank(nodeId.toString())) return;
        IDataModel model = this.getModel();
        // Model changes go between beginInit and endInit, and every return after this point calls
        // endInit first.
        model.beginInit();
        if (evt.getChecked()) {
            List<TreeNode> currCheckNodes = new ArrayList<>(2);
            TreeNode node = root.getTreeNode(nodeId.toString(), 16);
            // Only leaf nodes become rows; checking a node with children, or one not in the cached
            // tree, changes nothing.
            if (node == null || node.getChildren() != null) {
                model.endInit();
                return;
            }
            currCheckNodes.add(node);

            boolean verifyRefQuantity = !StringUtils.equals("false", this.getPageCache().get(VERIFY_REF_QUANTITY));
            if (verifyRefQuantity) {
                int refMaxQuantity = getRefMaxQuantity();
                // Example: with 30 ids already checked and a limit of 30, 1 + 30 = 31 exceeds it,
                // so an error is shown and the new node is unchecked again.
                if ((currCheckNodes.size() + checkNodes.size()) > refMaxQuantity) {
                    this.getView().showErrorNotification(String.format(ResManager.loadKDString("当前选择的引用属性数量超过%s个，请减少引用字段后重试。", "RefPropsEdit_1", "bos-designer-plugin", new Object[0]), refMaxQuantity));
                    List<String> currCheckNodeIds = currCheckNodes.stream().map(TreeNode::getId).collect(Collectors.toList());
                    tree.uncheckNodes(currCheckNodeIds);
                    model.endInit();
                    return;
                }
            }
            for (TreeNode checkNode : currCheckNodes) {
                int row = model.createNewEntryRow(F_TARGET_PROPS);
                model.setValue(FTNAME, checkNode.getId(), row);
                model.setValue("ftdisplayname", checkNode.getText(), row);
            }
            checkNodes.add(nodeId.toString());
        } else {
            // Walks backwards so that deleting a row does not shift rows not yet visited; every
            // row holding the unchecked id is removed.
            for (int i = model.getEntryRowCount(F_TARGET_PROPS) - 1; i >= 0; --i) {
                if (nodeId.toString().equals(model.getValue(FTNAME, i))) {
                    model.deleteEntryRows(F_TARGET_PROPS, new int[]{i});
                }
            }
            checkNodes.remove(nodeId.toString());
        }
        model.endInit();
        // Refreshes the grid once after all changes, then saves the new checked-id list for the
        // next request.
        this.getView().updateView(F_TARGET_PROPS);
        this.getPageCache().put(CHECK_NODES, SerializationUtils.toJsonString(checkNodes));
    }


    protected void returnData() {
        // The grid rows, not the cached ids, decide what is returned.
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(F_TARGET_PROPS);

        boolean verifyRefQuantity = !StringUtils.equals("false", this.getPageCache().get(VERIFY_REF_QUANTITY));
        if (verifyRefQuantity) {
            int refMaxQuantity = getRefMaxQuantity();
            if (entryEntity.size() > refMaxQuantity) {
                this.getView().showErrorNotification(String.format(ResManager.loadKDString("当前选择的引用属性数量超过%s个，请减少引用字段后重试。", "RefPropsEdit_1", "bos-designer-plugin", new Object[0]), refMaxQuantity));
                return;
            }
        }

        // RefProps holds the list as a JSON string and value holds the same list as objects;
        // itemId, metaType and propertyName are copied from the show parameters so the parent
        // knows which property changed.
        Map<String, Object> para = new HashMap<>();
        List<Map<String, Object>> fieldList = new ArrayList<>();
        for (DynamicObject field : entryEntity) {
            Map<String, Object> fMap = new HashMap<>();
            fMap.put("_Type_", "RefProp");
            fMap.put("Name", field.get(FTNAME));
            fieldList.add(fMap);
        }
        para.put("RefProps", SerializationUtils.toJsonString(fieldList));

        List<Map<String, Object>> paras = new ArrayList<>();
        para.put("itemId", this.getView().getFormShowParameter().getCustomParams().get("itemId"));
        para.put("metaType", this.getView().getFormShowParameter().getCustomParams().get("metaType"));
        para.put("propertyName", this.getView().getFormShowParameter().getCustomParams().get("propertyName"));
        para.put("value", fieldList);
        paras.add(para);
        // The parent receives a one-element list holding this map, and the form then closes.
        this.getView().returnDataToParent(paras);
        this.getView().close();
    }

    private void delete() {
        AbstractGrid grid = this.getView().getControl(F_TARGET_PROPS);
        int[] rows = grid.getEntryState().getSelectedRows();
        // With no selection, only a tip is shown and nothing changes.
        if (rows != null && rows.length != 0) {
            IDataModel model = this.getModel();
            List<String> nodeIds = new ArrayList<>();
            for (int row : rows) {
                // Negative indexes are skipped when names are collected, but the whole array still
                // goes to deleteEntryRows.
                if (row >= 0) {
                    nodeIds.add((String) model.getValue(FTNAME, row));
                }
            }
            model.deleteEntryRows(F_TARGET_PROPS, rows);
            TreeView tree = this.getView().getControl(FIELDTREE);
            tree.uncheckNodes(nodeIds);
            List<String> checkNodes = SerializationUtils.fromJsonString(this.getPageCache().get(CHECK_NODES),
                    List.class);
            // removeAll drops every copy of each removed name from the cached list, keeping it in
            // step with the tree's unchecked nodes.
            checkNodes.removeAll(nodeIds);
            this.getPageCache().put(CHECK_NODES, SerializationUtils.toJsonString(checkNodes));
        } else {
            this.getView().showTipNotification(ResManager.loadKDString("请选择移除的行", "RefPropsEdit_0", "bos-designer-plugin", new Object[0]));
        }
    }

    private String getModelType() {
        String modelType = (String) this.getView().getFormShowParameter().getCustomParams().get("modelType");
        // A blank modelType falls back to DynamicFormModel, and that value chooses the template
        // used to read the field.
        if (StringUtils.isBlank(modelType)) modelType = "DynamicFormModel";
        return modelType;
    }

    @Override
    public void search(SearchEnterEvent evt) {
        Search source = (Search) evt.getSource();
        // Only the search box registered in initialize triggers a search.
        if (StringUtils.equals(SEARCH_AP, source.getKey())) {
            String searchText = evt.getText();
            this.doSearch(searchText);
        }
    }

    private void doSearch(String searchText) {
        TreeNode root = SerializationUtils.fromJsonString(this.getPageCache().get(FIELD_TREE), TreeNode.class);
        TreeView treeView = this.getView().getControl(FIELDTREE);

        // Blank text leaves the cached tree whole, so clearing the search restores every node.
        if (StringUtils.isNotBlank(searchText)) {
            List<TreeNode> childrenNode = getChildrenNode(searchText, root);
            root.setChildren(childrenNode);
        }

        List<TreeNode> checkNodes = new ArrayList<>();
        List<String> checkNodesId = SerializationUtils.fromJsonString(this.getPageCache().get(CHECK_NODES), List.class);
        // Checked ids missing from the filtered tree are skipped here but stay in the cache, so
        // they come back when the search is cleared.
        for (String str : checkNodesId) {
            TreeNode treeNode = root.getTreeNode(str, 16);
            if (treeNode != null) {
                checkNodes.add(treeNode);
            }
        }

        // The nodes are replaced first and checked afterwards, so the check marks apply to the new
        // nodes.
        treeView.updateNode(root);
        treeView.checkNodes(checkNodes);
    }

    /**
     * Prunes the tree depth first: a child stays if any descendant matches, with its children cut
     * to the matches and the node opened. Otherwise it stays only if its own text contains the
     * search text (case-sensitive). Example: for Name, a parent with children Name and Code keeps
     * only Name and opens. A matching node with no matching descendants keeps all its original
     * children.
     */
    private List<TreeNode> getChildrenNode(String searchText, TreeNode parentNode) {
        List<TreeNode> childrenNodes = new ArrayList<>();
        if (parentNode != null && parentNode.getChildren() != null) {
            for (TreeNode childNode : parentNode.getChildren()) {
                List<TreeNode> subChildrenNodes = getChildrenNode(searchText, childNode);
                if (!subChildrenNodes.isEmpty()) {
                    childNode.setChildren(subChildrenNodes);
                    childNode.setIsOpened(true);
                    childrenNodes.add(childNode);
                } else if (childNode.getText().contains(searchText)) {
                    childrenNodes.add(childNode);
                }
            }
        }
        return childrenNodes;
    }

    private int getRefMaxQuantity() {
        // The limit is read once per page and then served from the page cache, where
        // afterCreateNewData stores it.
        String refMaxQuantity = this.getPageCache().get(REF_MAX_QUANTITY);
        if (StringUtils.isBlank(refMaxQuantity)) {
            //分布式缓存中设置的最大引用数量，未设置时默认值30
            DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("BASEDATA_REFERENCING_PROPERTY ", new DistributeCacheHAPolicy(true, true));
            // The distributed cache key is the current account id plus .refMaxQuantity, so each
            // account can set its own limit.
            refMaxQuantity = (String) cache.get(CacheKeyUtil.getAcctId() + "." + REF_MAX_QUANTITY);
        }
        if (StringUtils.isNotBlank(refMaxQuantity)) {
            return Integer.parseInt(refMaxQuantity);
        }
        return 30;
    }
}
