/* Stand-in for the host workbench's CommonUtils: plain replacement so the plug-in runs outside the host. */
package org.jkiss.utils;

import java.util.Collection;
import java.util.Objects;

public class CommonUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isEmpty(Collection<?> value) {
        return value == null || value.isEmpty();
    }

    public static boolean isEmptyTrimmed(String value) {
        return value == null || value.isBlank();
    }

    public static String notEmpty(String value) {
        return value == null ? "" : value;
    }

    public static boolean equalObjects(Object o1, Object o2) {
        return Objects.equals(o1, o2);
    }

    public static boolean toBoolean(String value) {
        return value != null && Boolean.parseBoolean(value.trim());
    }

    public static int toInt(Object value, int def) {
        if (value instanceof Number number) {
            return number.intValue();
        }
        if (value == null) {
            return def;
        }
        try {
            return Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
