// Host stand-in.
package kd.bos.cache;

import java.util.concurrent.ConcurrentHashMap;

public class DistributeSessionlessCache extends ConcurrentHashMap<String, Object> {
}
