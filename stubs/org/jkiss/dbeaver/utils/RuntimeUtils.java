/* Host workbench stand-in. */
package org.jkiss.dbeaver.utils;

import org.eclipse.core.internal.runtime.AdapterManager;
import org.eclipse.core.runtime.IAdaptable;

public class RuntimeUtils {
    /** Falls back to the equinox adapter manager, which needs no running OSGi. */
    public static <T> T getObjectAdapter(Object adapter, Class<T> type) {
        if (adapter == null || type.isInstance(adapter)) return type.cast(adapter);
        T result = adapter instanceof IAdaptable adaptable ? adaptable.getAdapter(type) : null;
        return result != null ? result : AdapterManager.getDefault().getAdapter(adapter, type);
    }
}
