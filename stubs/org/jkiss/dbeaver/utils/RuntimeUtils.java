/* Stand-in for the host workbench's RuntimeUtils: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.utils;

import org.eclipse.core.internal.runtime.AdapterManager;
import org.eclipse.core.runtime.IAdaptable;

public class RuntimeUtils {

    public static <T> T getObjectAdapter(Object adapter, Class<T> type) {
        if (adapter == null) {
            return null;
        }
        if (type.isInstance(adapter)) {
            return type.cast(adapter);
        }
        if (adapter instanceof IAdaptable adaptable) {
            T result = adaptable.getAdapter(type);
            if (result != null) {
                return result;
            }
        }
        // Platform.getAdapterManager() needs a running OSGi platform; the equinox default works without.
        return AdapterManager.getDefault().getAdapter(adapter, type);
    }
}
