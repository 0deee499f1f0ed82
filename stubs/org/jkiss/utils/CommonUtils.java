/* Host workbench stand-in. */
package org.jkiss.utils;

import java.util.Objects;

public class CommonUtils {
    public static boolean isEmpty(String value) { return value == null || value.isEmpty(); }
    public static boolean isEmptyTrimmed(String value) { return value == null || value.isBlank(); }
    public static String notEmpty(String value) { return value == null ? "" : value; }
    public static boolean equalObjects(Object o1, Object o2) { return Objects.equals(o1, o2); }
    public static boolean toBoolean(String value) { return value != null && Boolean.parseBoolean(value.trim()); }
}
