// Host stand-in: the signed-in account, system property acctId.
package kd.bos.entity.cache;

public class CacheKeyUtil {
    public static String getAcctId() {
        return System.getProperty("acctId", "default");
    }
}
