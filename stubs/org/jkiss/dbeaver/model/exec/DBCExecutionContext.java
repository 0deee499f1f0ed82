/* Stand-in for the host workbench's DBCExecutionContext: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.model.DBPDataSource;

public interface DBCExecutionContext {

    DBPDataSource getDataSource();
}
