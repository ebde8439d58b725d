// Host stand-in.
package kd.bos.metadata.treebuilder;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.BaseEntity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.Field;
import kd.bos.metadata.entity.businessfield.IBasedataField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;

public class FormTreeBuilder {
    public static TreeNode buildEntityFieldsTree(EntityMetadata metadata, EntityFieldTreeBuildOption option) {
        TreeNode root = new TreeNode(null, metadata.getRootEntity().getKey(), metadata.getRootEntity().getName());
        root.setChildren(new ArrayList<>());
        for (Field field : fields(metadata, option)) {
            TreeNode node = new TreeNode(root.getId(), field.getKey(), field.getName());
            if (field instanceof IBasedataField && !(option.specialTreatmentMulBDProp && field instanceof MulBasedataField)) {
                // A base-data field holds the fields of the entity that it refers to, one level deep.
                node.setChildren(new ArrayList<>());
                if (option.includeBDPropPK) {
                    node.getChildren().add(new TreeNode(node.getId(), node.getId() + ".id", node.getText() + ".Id"));
                }
                EntityMetadata refMetadata = MetadataDao.readRuntimeMeta(((IBasedataField) field).getBaseEntityId(), MetaCategory.Entity);
                for (Field refField : fields(refMetadata, option)) {
                    node.getChildren().add(new TreeNode(node.getId(), node.getId() + "." + refField.getKey(), node.getText() + "." + refField.getName()));
                }
            }
            root.getChildren().add(node);
        }
        return root;
    }

    public static TreeNode buildRefEntityTree(String entityKey, EntityFieldTreeBuildOption option) {
        return buildEntityFieldsTree(MetadataDao.readRuntimeMeta(entityKey, MetaCategory.Entity), option);
    }

    private static List<Field> fields(EntityMetadata metadata, EntityFieldTreeBuildOption option) {
        List<Field> fields = new ArrayList<>(metadata.getElements());
        fields.removeIf(field -> field instanceof BaseEntity || option.invalidClassTypes.contains(field.getClass()));
        return fields;
    }
}
