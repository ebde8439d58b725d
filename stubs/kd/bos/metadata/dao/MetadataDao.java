// Host stand-in: the metadata store, <id>.json in the folder named by metadata.dir.
package kd.bos.metadata.dao;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.designer.dao.FormTemplateFactory;
import kd.bos.designer.dao.IFormTemplate;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.Field;

public class MetadataDao {
    public static EntityMetadata readRuntimeMeta(String id, MetaCategory category) {
        try {
            List<Map<String, Object>> maps = SerializationUtils.fromJsonString(
                    Files.readString(Path.of(System.getProperty("metadata.dir"), id + ".json")), List.class);
            IFormTemplate template = FormTemplateFactory.createTemplate(null);
            List<Field> elements = new ArrayList<>();
            for (Map<String, Object> map : maps) {
                elements.add((Field) template.deserializeFromMap(map, null));
            }
            return new EntityMetadata(elements);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
