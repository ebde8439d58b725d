// Host stand-in: the cache policy; the in-process cache needs neither flag.
package kd.bos.cache;

public class DistributeCacheHAPolicy {
    public DistributeCacheHAPolicy(boolean first, boolean second) {}
}
