// Host stand-in: language packs; none is installed, so the source text is given.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resId, String project, Object... args) { return text; }
}
