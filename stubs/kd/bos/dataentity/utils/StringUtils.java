// Host stand-in.
package kd.bos.dataentity.utils;

import java.util.Objects;

public class StringUtils {
    public static boolean isBlank(Object value) { return value == null || value.toString().isBlank(); }
    public static boolean isNotBlank(Object value) { return !isBlank(value); }
    public static boolean equals(String first, String second) { return Objects.equals(first, second); }
}
