/* Stand-in for the host workbench's DBNUtils: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.model.navigator;

import org.jkiss.dbeaver.runtime.DBWorkbench;

public class DBNUtils {

    public static DBNDatabaseNode getNodeByObject(Object object) {
        return DBWorkbench.getPlatform().getNavigatorModel().getNodeByObject(object);
    }
}
