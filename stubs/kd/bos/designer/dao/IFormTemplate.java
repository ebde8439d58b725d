// Host stand-in.
package kd.bos.designer.dao;

import java.util.Map;

public interface IFormTemplate {
    Object deserializeFromMap(Map<String, Object> map, Object option);
}
