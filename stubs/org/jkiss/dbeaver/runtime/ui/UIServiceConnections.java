/* Stand-in for the host workbench's connection UI service: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.runtime.ui;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.runtime.DBRProgressListener;

public interface UIServiceConnections {

    /** Connects in the background, then tells the listener (may be null) the status. */
    void connectDataSource(DBPDataSourceContainer dataSource, DBRProgressListener onFinish);

    /** Opens the connection's settings dialog on the page with the given id (null: the first page). */
    void openConnectionEditor(DBPDataSourceContainer dataSource, String defaultPageId);
}
