// Host stand-in: designer templates; the class by _Type_, its fields by the map's keys.
package kd.bos.designer.dao;

import java.util.Map;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import kd.bos.metadata.entity.BaseEntity;
import kd.bos.metadata.entity.Field;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.BasedataPropField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.businessfield.ParentBasedataField;
import kd.bos.metadata.filter.CustomBaseDataFilterColumnAp;

public class FormTemplateFactory {
    private static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
    private static final Map<String, Class<?>> TYPES = Map.of("BaseEntity", BaseEntity.class,
            "BasedataField", BasedataField.class, "MulBasedataField", MulBasedataField.class,
            "ParentBasedataField", ParentBasedataField.class, "BasedataPropField", BasedataPropField.class,
            "CustomBaseDataFilterColumnAp", CustomBaseDataFilterColumnAp.class);

    public static IFormTemplate createTemplate(String modelType) {
        return (map, option) -> GSON.fromJson(GSON.toJsonTree(map),
                TYPES.getOrDefault(map.get("_Type_"), Field.class));
    }
}
